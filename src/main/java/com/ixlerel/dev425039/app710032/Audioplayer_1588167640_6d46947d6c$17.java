package com.ixlerel.dev425039.app710032;

/**
 * Track info callback. It closes dialog 3, fills the track info fields and shows dialog 2.
 */
final class Audioplayer_1588167640_6d46947d6c$17
    implements InfoCallback
{

    final Audioplayer_1588167640_6d46947d6c this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        AudioItem audioitem = val$item;
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        // The title and description always come from the item. Artist, album and year come from
        // trackinfo, or are blank when it is null.
        this$0.trackInfoTitle = audioitem.title;
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioitem.description;
        this$0.loadDisplayTrackInfo();
        // showingTrackInfo is set before showDialog(2).
        this$0.showingTrackInfo = true;
        this$0.registerForTrackInfoUpdatedReceiver();
        this$0.showDialog(2);
    }

    Audioplayer_1588167640_6d46947d6c$17(Audioplayer_1588167640_6d46947d6c player, AudioItem audioitem)
    {
        this$0 = player;
        val$item = audioitem;
    }
}

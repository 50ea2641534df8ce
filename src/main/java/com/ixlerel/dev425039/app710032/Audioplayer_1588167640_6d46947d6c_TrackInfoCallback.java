/*
 * Fills the player's track-info fields when a metadata lookup finishes and shows dialog 2. Title
 * and description come from the captured item, artist, album and year come from the result, and
 * shoutcast is always blanked.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588167640_6d46947d6c_TrackInfoCallback
    implements InfoCallback
{

    final Audioplayer_1588167640_6d46947d6c outer;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        AudioItem audioitem = val$item;
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = audioitem.title;
        // A null result still shows the dialog, with artist, album and year set to empty strings.
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioitem.description;
        outer.loadDisplayTrackInfo();
        outer.showingTrackInfo = true;
        outer.registerForTrackInfoUpdatedReceiver();
        outer.showDialog(2);
    }

    Audioplayer_1588167640_6d46947d6c_TrackInfoCallback(Audioplayer_1588167640_6d46947d6c player, AudioItem audioitem)
    {
        outer = player;
        val$item = audioitem;
    }
}

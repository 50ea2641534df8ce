/*
 * Fills the player's track-info fields from one audio item plus optional TrackInfo, then shows
 * dialog 2. Dialog 3 is removed first and the old info cleared, so stale values from a previous
 * item never mix in.
 */
package com.ixlerel.dev425039.app710032;

final class AudioItemTrackInfoListener implements InfoCallback
{
    final Audioplayer_1588169827_df95285915 audioplayer;
    final AudioItem item;

    AudioItemTrackInfoListener(Audioplayer_1588169827_df95285915 audioplayer, AudioItem item)
    {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        // The title and description always come from the item, not from TrackInfo.
        audioplayer.trackInfoTitle = item.title;
        // A null info still opens the dialog, with blank artist, album and year.
        if(info != null)
        {
            audioplayer.trackInfoArtist = info.artist;
            audioplayer.trackInfoAlbum = info.album;
            audioplayer.trackInfoYear = info.year;
        } else
        {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        // All six trackInfo fields are assigned before loadDisplayTrackInfo runs, so it reads this
        // item's values.
        audioplayer.loadDisplayTrackInfo();
        audioplayer.showingTrackInfo = true;
        audioplayer.registerForTrackInfoUpdatedReceiver();
        audioplayer.showDialog(2);
    }
}

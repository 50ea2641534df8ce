package com.ixlerel.dev425039.app710032;

/**
 * Shows the info dialog with only the item's title and description. It mirrors the track-info
 * listener's null-info case, but calls registerForTrackInfoUpdatedReceiver earlier.
 */
final class AudioItemReloadRunnable implements Runnable
{
    final Audioplayer_1588169827_df95285915 audioplayer;
    final AudioItem item;

    AudioItemReloadRunnable(Audioplayer_1588169827_df95285915 audioplayer, AudioItem item)
    {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed first, as in the track-info listener.
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        audioplayer.registerForTrackInfoUpdatedReceiver();
        audioplayer.trackInfoTitle = item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        audioplayer.loadDisplayTrackInfo();
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}

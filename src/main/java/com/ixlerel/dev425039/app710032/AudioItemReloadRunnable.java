package com.ixlerel.dev425039.app710032;

/**
 * Shows the info dialog with only the item's title and location. It mirrors the track-info
 * listener's null-info case, but calls access$5500 earlier.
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
        Audioplayer_1588169827_df95285915.access$5300(audioplayer);
        Audioplayer_1588169827_df95285915.access$5500(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoYear = "";
        audioplayer.infoNotes = "";
        audioplayer.infoLocation = item.location;
        Audioplayer_1588169827_df95285915.access$5100(audioplayer);
        audioplayer.showTrackInfo = true;
        audioplayer.showDialog(2);
    }
}

package com.ixlerel.dev425039.app710032;

final class AudioItemTrackInfoListener implements TrackInfoListener
{
    final Audioplayer_1588169827_df95285915 audioplayer;
    final AudioItem item;

    AudioItemTrackInfoListener(Audioplayer_1588169827_df95285915 audioplayer, AudioItem item)
    {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }

    /**
     * When info is null, artist, album and year become empty strings rather than null. Notes are
     * always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        audioplayer.removeDialog(3);
        Audioplayer_1588169827_df95285915.access$5300(audioplayer);
        audioplayer.infoTitle = item.title;
        if(info != null)
        {
            audioplayer.infoArtist = info.artist;
            audioplayer.infoAlbum = info.album;
            audioplayer.infoYear = info.year;
        } else
        {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoYear = "";
        }
        audioplayer.infoNotes = "";
        audioplayer.infoLocation = item.location;
        Audioplayer_1588169827_df95285915.access$5100(audioplayer);
        // All info fields are filled before showDialog(2), so the dialog shows this item.
        audioplayer.showTrackInfo = true;
        Audioplayer_1588169827_df95285915.access$5500(audioplayer);
        audioplayer.showDialog(2);
    }
}

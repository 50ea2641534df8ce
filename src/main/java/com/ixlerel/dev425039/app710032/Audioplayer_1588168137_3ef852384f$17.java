package com.ixlerel.dev425039.app710032;

/**
 * Fills the track info fields for the captured item and shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1588168137_3ef852384f$17 implements InfoCallback {
    final Audioplayer_1588168137_3ef852384f this$0;
    final AudioItem val$item;

    Audioplayer_1588168137_3ef852384f$17(Audioplayer_1588168137_3ef852384f audioplayer,
            AudioItem item) {
        this$0 = audioplayer;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        // Title and description always come from the item. Artist, album and year come from
        // trackInfo, or are empty when it is null.
        this$0.trackInfoTitle = val$item.title;
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        // The info display starts at the top before showingTrackInfo is set and the dialog is shown.
        this$0.loadDisplayTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.registerForTrackInfoUpdatedReceiver();
        this$0.showDialog(2);
    }
}

package com.ixlerel.dev425039.app710032;

/**
 * Shows the item's own title and description with every other field empty, in place of dialog 3.
 */
final class Audioplayer_1588168137_3ef852384f$18 implements Runnable {
    final Audioplayer_1588168137_3ef852384f this$0;
    final AudioItem val$item;

    Audioplayer_1588168137_3ef852384f$18(Audioplayer_1588168137_3ef852384f audioplayer,
            AudioItem item) {
        this$0 = audioplayer;
        val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        // The old dialog is removed before the fields are refilled.
        this$0.registerForTrackInfoUpdatedReceiver();
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.loadDisplayTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}

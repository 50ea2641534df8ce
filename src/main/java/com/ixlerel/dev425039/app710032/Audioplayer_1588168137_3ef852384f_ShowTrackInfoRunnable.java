/*
 * Shows dialog 2 for the captured item when no metadata is used. It removes dialog 3, clears the
 * old info and registers for updates, then keeps only the item's title and description, blanks the
 * other four fields, loads the display and sets showingTrackInfo.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588168137_3ef852384f_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588168137_3ef852384f outer;
    final AudioItem val$item;

    Audioplayer_1588168137_3ef852384f_ShowTrackInfoRunnable(Audioplayer_1588168137_3ef852384f audioplayer,
            AudioItem item) {
        outer = audioplayer;
        val$item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        // The old dialog is removed before the fields are refilled.
        outer.registerForTrackInfoUpdatedReceiver();
        outer.trackInfoTitle = val$item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$item.description;
        outer.loadDisplayTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}

/*
 * Fills the player's track info fields for one item without any tag lookup, then shows dialog 2.
 * Artist, album, year and stream text are set empty, and title and description are copied from the
 * item.
 */
package com.ixlerel.dev425039.app710032;

/**
 * Shows the info dialog with only the item's title and description when no track info is available.
 */
final class Audioplayer_1588169490_1bf3b1c824_ShowTrackInfoRunnable implements Runnable {
    final /* synthetic */ Audioplayer_1588169490_1bf3b1c824 outer;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588169490_1bf3b1c824_ShowTrackInfoRunnable(Audioplayer_1588169490_1bf3b1c824 outer , AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        // The receiver is registered before the fields are filled and before showingTrackInfo is
        // set to true.
        this.outer.registerForTrackInfoUpdatedReceiver();
        this.outer.trackInfoTitle = val$item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = val$item.description;
        this.outer.loadDisplayTrackInfo();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}

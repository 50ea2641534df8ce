package com.ixlerel.dev425039.app710032;

/**
 * Shows the info dialog with only the item's title and description when no track info is available.
 */
final class Audioplayer_1588169490_1bf3b1c824$18 implements Runnable {
    final /* synthetic */ Audioplayer_1588169490_1bf3b1c824 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588169490_1bf3b1c824$18(Audioplayer_1588169490_1bf3b1c824 this$0 , AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.registerForTrackInfoUpdatedReceiver();
        this.this$0.trackInfoTitle = val$item.title;
        // These fields are cleared so that values from an earlier track do not appear in the
        // dialog.
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$item.description;
        this.this$0.loadDisplayTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}

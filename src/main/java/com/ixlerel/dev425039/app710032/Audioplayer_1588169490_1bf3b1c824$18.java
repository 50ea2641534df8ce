package com.ixlerel.dev425039.app710032;

/**
 * Shows the info dialog with only the item's title and location when no track info is available.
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
        Audioplayer_1588169490_1bf3b1c824.access$5300(this.this$0);
        Audioplayer_1588169490_1bf3b1c824.access$5500(this.this$0);
        this.this$0.infoTitle = val$item.title;
        // These fields are cleared so that values from an earlier track do not appear in the
        // dialog.
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = val$item.location;
        Audioplayer_1588169490_1bf3b1c824.access$5100(this.this$0);
        this.this$0.infoDialogShown = true;
        this.this$0.showDialog(2);
    }
}

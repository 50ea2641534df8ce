package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169490_1bf3b1c824$17 implements InfoCallback {
    final /* synthetic */ Audioplayer_1588169490_1bf3b1c824 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588169490_1bf3b1c824$17(Audioplayer_1588169490_1bf3b1c824 this$0 , AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The dialog is removed before the fields are filled so that showDialog builds it again
        // with the new values.
        this.this$0.removeDialog(3);
        Audioplayer_1588169490_1bf3b1c824.access$5300(this.this$0);
        this.this$0.infoTitle = val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The comment is always empty, whether or not track info was found.
        this.this$0.infoComment = "";
        this.this$0.infoLocation = val$item.location;
        Audioplayer_1588169490_1bf3b1c824.access$5100(this.this$0);
        this.this$0.infoDialogShown = true;
        Audioplayer_1588169490_1bf3b1c824.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}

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
        this.this$0.clearTrackInfo();
        this.this$0.trackInfoTitle = val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The stream status is always empty, whether or not track info was found.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$item.description;
        this.this$0.loadDisplayTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.registerForTrackInfoUpdatedReceiver();
        this.this$0.showDialog(2);
    }
}

package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169979_416f56edc8_ShowTrackInfoRunnable implements Runnable {
    
    Audioplayer_1588169979_416f56edc8_ShowTrackInfoRunnable(Audioplayer_1588169979_416f56edc8 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.registerForTrackInfoUpdatedReceiver();
        // Shows dialog 2 with only the item's title and description. Unlike the trackInfo
        // callback, this calls registerForTrackInfoUpdatedReceiver before the fields are filled.
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.loadDisplayTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1588169979_416f56edc8 outer;
}

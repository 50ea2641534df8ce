/*
 * Turns a track info result for one item into the activity's track info fields and replaces dialog
 * 3 with dialog 2, whether or not a result was found.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169979_416f56edc8_TrackInfoCallback implements InfoCallback {
    
    Audioplayer_1588169979_416f56edc8_TrackInfoCallback(Audioplayer_1588169979_416f56edc8 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the fields are cleared first, so neither the dialog nor values
        // from a previous lookup remain on screen.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null trackInfo still shows dialog 2, with artist, album and year blank. Title and
        // description always come from the item.
        if ( trackInfo != null ) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.loadDisplayTrackInfo();
        // The flag is set and the receiver is registered before showDialog(2), which is the last
        // step.
        outer.showingTrackInfo = true;
        outer.registerForTrackInfoUpdatedReceiver();
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1588169979_416f56edc8 outer;
}

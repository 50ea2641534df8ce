/*
 * Applies the tags read for one item to the player's track info fields and shows dialog 2. It
 * removes dialog 3, clears the old info, and takes title and description from the item and artist,
 * album and year from the tags. It then loads the display and registers for track info updates.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169490_1bf3b1c824_TrackInfoCallback implements InfoCallback {
    final /* synthetic */ Audioplayer_1588169490_1bf3b1c824 outer;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588169490_1bf3b1c824_TrackInfoCallback(Audioplayer_1588169490_1bf3b1c824 outer , AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackInfoTitle = val$item.title;
        // trackInfo is null when nothing could be read, and then artist, album and year are left
        // empty.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        // The stream status is always empty, whether or not track info was found.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = val$item.description;
        this.outer.loadDisplayTrackInfo();
        this.outer.showingTrackInfo = true;
        this.outer.registerForTrackInfoUpdatedReceiver();
        this.outer.showDialog(2);
    }
}

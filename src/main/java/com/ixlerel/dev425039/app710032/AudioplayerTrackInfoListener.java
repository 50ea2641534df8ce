/*
 * Receives fetched track info for one audio item and copies it into the owning player's track info
 * fields. The title and description always come from the item, while artist, album and year come
 * from the fetched info when present. It then makes the owner rebuild the display, marks track
 * info as showing, registers for later updates and opens the info dialog.
 */
package com.ixlerel.dev425039.app710032;

final class AudioplayerTrackInfoListener implements  com.ixlerel.dev425039.app710032.InfoCallback {

    final com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 owner;
    final com.ixlerel.dev425039.app710032.AudioItem item;

    AudioplayerTrackInfoListener(com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 audioplayerTemp, com.ixlerel.dev425039.app710032.AudioItem audioItem) {
        this.owner = audioplayerTemp;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(com.ixlerel.dev425039.app710032.TrackInfo trackInfo) {
        // Closes dialog 3 and resets the owner's previous track info before any field is written,
        // so no stale value survives.
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackInfoTitle = item.title;
        // When trackInfo is null, artist, album and year are blanked so that values from the
        // previous track are not shown. The stream info is always cleared.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The display is rebuilt only after every trackInfo field has been assigned above, so it
        // reads the complete new set.
        owner.loadDisplayTrackInfo();
        owner.showingTrackInfo = true;
        // Registration happens after showingTrackInfo is set, so updates that arrive later find
        // the flag already true.
        owner.registerForTrackInfoUpdatedReceiver();
        owner.showDialog(2);
    }
}

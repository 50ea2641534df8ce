/*
 * Fills the player's track-info fields when a metadata lookup returns and shows dialog 2. Title
 * and description come from the captured item, artist, album and year come from the result, and
 * shoutcast is blanked.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588168137_3ef852384f_TrackInfoCallback implements InfoCallback {
    final Audioplayer_1588168137_3ef852384f outer;
    final AudioItem val$item;

    Audioplayer_1588168137_3ef852384f_TrackInfoCallback(Audioplayer_1588168137_3ef852384f audioplayer,
            AudioItem item) {
        outer = audioplayer;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = val$item.title;
        // For a null result the dialog still opens, with artist, album and year set to empty
        // strings.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$item.description;
        // The info display starts at the top before showingTrackInfo is set and the dialog is shown.
        outer.loadDisplayTrackInfo();
        outer.showingTrackInfo = true;
        // Registration happens only after the fields are filled.
        outer.registerForTrackInfoUpdatedReceiver();
        outer.showDialog(2);
    }
}

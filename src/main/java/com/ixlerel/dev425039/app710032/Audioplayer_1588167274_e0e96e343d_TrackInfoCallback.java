/*
 * Fills the player's track-info fields from a metadata result and shows dialog 2. It removes
 * dialog 3 and clears the old info, takes the title from the captured item and artist, album and
 * year from the result, then loads the display, sets showingTrackInfo and registers for updates.
 */
package com.ixlerel.dev425039.app710032;

/**
 * Track metadata retrieval listener
 */
final class Audioplayer_1588167274_e0e96e343d_TrackInfoCallback implements InfoCallback {
    final Audioplayer_1588167274_e0e96e343d player;
    final AudioItem item;

    Audioplayer_1588167274_e0e96e343d_TrackInfoCallback (Audioplayer_1588167274_e0e96e343d audioplayer_1588167274_e0e96e343d, AudioItem audioitem) {
        player = audioplayer_1588167274_e0e96e343d;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo (TrackInfo trackinfo) {
        player.removeDialog (3);
        player.clearTrackInfo ();
        player.trackInfoTitle = item.title;
        // When trackinfo is null, the artist, album and year fields are blanked. Title and
        // description always come from the item.
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoYear = trackinfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The shoutcast field is blanked whether or not a result arrived.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.loadDisplayTrackInfo ();
        player.showingTrackInfo = true;
        player.registerForTrackInfoUpdatedReceiver ();
        player.showDialog (2);
    }
}

package com.ixlerel.dev425039.app710032;

/**
 * Track metadata retrieval listener
 */
final class Audioplayer_1588167274_e0e96e343d$17 implements TrackInfoListener {
    final Audioplayer_1588167274_e0e96e343d player;
    final AudioItem item;

    Audioplayer_1588167274_e0e96e343d$17 (Audioplayer_1588167274_e0e96e343d audioplayer_1588167274_e0e96e343d, AudioItem audioitem) {
        player = audioplayer_1588167274_e0e96e343d;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo (TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        player.removeDialog (3);
        Audioplayer_1588167274_e0e96e343d.access$5300 (player);
        player.infoTitle = item.title;
        // When trackinfo is null, the artist, album and genre fields are blanked. Title and
        // location always come from the item.
        if (trackinfo != null) {
            player.infoArtist = trackinfo.artist;
            player.infoAlbum = trackinfo.album;
            player.infoGenre = trackinfo.genre;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        player.infoComment = "";
        player.infoLocation = item.location;
        Audioplayer_1588167274_e0e96e343d.access$5100 (player);
        // All info fields and the pending flag are set before showDialog, so the dialog is built
        // from this track's values.
        player.infoDialogPending = true;
        Audioplayer_1588167274_e0e96e343d.access$5500 (player);
        player.showDialog (2);
    }
}

package com.ixlerel.dev425039.app710032;

/**
 * Shows the track info dialog without retrieved metadata
 */
final class Audioplayer_1588167274_e0e96e343d$18 implements Runnable {
    final Audioplayer_1588167274_e0e96e343d player;
    final AudioItem item;

    Audioplayer_1588167274_e0e96e343d$18 (Audioplayer_1588167274_e0e96e343d audioplayer_1588167274_e0e96e343d, AudioItem audioitem) {
        player = audioplayer_1588167274_e0e96e343d;
        item = audioitem;
    }

    @Override
    public final void run () {
        player.removeDialog (3);
        Audioplayer_1588167274_e0e96e343d.access$5300 (player);
        Audioplayer_1588167274_e0e96e343d.access$5500 (player);
        // These fill the same fields as the metadata listener does for a null result: only the
        // title and location are kept.
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoLocation = item.location;
        Audioplayer_1588167274_e0e96e343d.access$5100 (player);
        player.infoDialogPending = true;
        player.showDialog (2);
    }
}

package com.ixlerel.dev425039.app710032;

/**
 * Shows the track info dialog without retrieved metadata
 */
final class Audioplayer_1588167274_e0e96e343d_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588167274_e0e96e343d player;
    final AudioItem item;

    Audioplayer_1588167274_e0e96e343d_ShowTrackInfoRunnable (Audioplayer_1588167274_e0e96e343d audioplayer_1588167274_e0e96e343d, AudioItem audioitem) {
        player = audioplayer_1588167274_e0e96e343d;
        item = audioitem;
    }

    @Override
    public final void run () {
        player.removeDialog (3);
        player.clearTrackInfo ();
        player.registerForTrackInfoUpdatedReceiver ();
        // These fill the same fields as the metadata listener does for a null result: only the
        // title and description are kept.
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.loadDisplayTrackInfo ();
        player.showingTrackInfo = true;
        player.showDialog (2);
    }
}

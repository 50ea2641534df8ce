/*
 * Handles a failed track-info lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string, using the player as the Context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

/**
 * Reports that the track info could not be retrieved
 */
final class Audioplayer_1588167274_e0e96e343d_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588167274_e0e96e343d player;

    Audioplayer_1588167274_e0e96e343d_TrackInfoErrorRunnable (Audioplayer_1588167274_e0e96e343d audioplayer_1588167274_e0e96e343d) {
        player = audioplayer_1588167274_e0e96e343d;
    }

    @Override
    public final void run () {
        player.removeDialog (3);
        Toast.makeText (player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
    }
}

/*
 * Handles a failed track-info lookup: removes dialog 3 and shows a long toast with
 * unable_to_get_track_info, using the player as the Context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588168137_3ef852384f_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588168137_3ef852384f outer;

    Audioplayer_1588168137_3ef852384f_TrackInfoErrorRunnable(Audioplayer_1588168137_3ef852384f audioplayer) {
        outer = audioplayer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes dialog 3 on the player and tells the user, by a long toast with the player as its
 * context, that the track info could not be got.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588169490_1bf3b1c824_TrackInfoErrorRunnable implements Runnable {
    final /* synthetic */ Audioplayer_1588169490_1bf3b1c824 outer;

    Audioplayer_1588169490_1bf3b1c824_TrackInfoErrorRunnable(Audioplayer_1588169490_1bf3b1c824 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer , R.string.unable_to_get_track_info , Toast.LENGTH_LONG).show();
    }
}

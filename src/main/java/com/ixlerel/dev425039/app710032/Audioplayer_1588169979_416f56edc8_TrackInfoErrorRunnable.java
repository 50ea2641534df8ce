/*
 * Failure path for a track info lookup: closes dialog 3 and shows a long toast, leaving the track
 * info fields and dialog 2 untouched.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588169979_416f56edc8_TrackInfoErrorRunnable implements Runnable {
    
    Audioplayer_1588169979_416f56edc8_TrackInfoErrorRunnable(Audioplayer_1588169979_416f56edc8 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the message appears.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1588169979_416f56edc8 outer;
}

package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

/**
 * Used when track info cannot be obtained. It removes dialog 3 and shows a toast.
 */
final class Audioplayer_1588168137_3ef852384f$19 implements Runnable {
    final Audioplayer_1588168137_3ef852384f this$0;

    Audioplayer_1588168137_3ef852384f$19(Audioplayer_1588168137_3ef852384f audioplayer) {
        this$0 = audioplayer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // The enclosing instance serves as the Context for the toast.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

/**
 * Toast needs a thread with a Looper, so this must run on the UI thread.
 */
final class Audioplayer_1588169490_1bf3b1c824$19 implements Runnable {
    final /* synthetic */ Audioplayer_1588169490_1bf3b1c824 this$0;

    Audioplayer_1588169490_1bf3b1c824$19(Audioplayer_1588169490_1bf3b1c824 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0 , R.string.unable_to_get_track_info , Toast.LENGTH_LONG).show();
    }
}

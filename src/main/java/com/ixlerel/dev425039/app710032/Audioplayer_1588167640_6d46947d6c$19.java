package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info is unavailable.
 */
final class Audioplayer_1588167640_6d46947d6c$19
    implements Runnable
{

    final Audioplayer_1588167640_6d46947d6c this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1588167640_6d46947d6c$19(Audioplayer_1588167640_6d46947d6c player)
    {
        this$0 = player;
    }
}

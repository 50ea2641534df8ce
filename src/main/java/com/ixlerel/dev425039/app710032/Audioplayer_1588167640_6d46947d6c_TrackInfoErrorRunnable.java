/*
 * Runnable holding one player. When run, it removes dialog 3 first and then shows the
 * unable_to_get_track_info message as a long toast over that player.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info is unavailable.
 */
final class Audioplayer_1588167640_6d46947d6c_TrackInfoErrorRunnable
    implements Runnable
{

    final Audioplayer_1588167640_6d46947d6c outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1588167640_6d46947d6c_TrackInfoErrorRunnable(Audioplayer_1588167640_6d46947d6c player)
    {
        outer = player;
    }
}

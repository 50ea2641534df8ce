/*
 * Removes dialog 3 from the player and shows a long toast with the unable_to_get_track_info
 * string, using the player as the toast's context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588170228_77c1872474_TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1588170228_77c1872474 outer;

    Audioplayer_1588170228_77c1872474_TrackInfoErrorRunnable(Audioplayer_1588170228_77c1872474 audioplayer_1588170228_77c)
    {
        outer = audioplayer_1588170228_77c;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

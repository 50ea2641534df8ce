/*
 * Removes dialog 3 from the owning player and shows the unable_to_get_track_info message as a long
 * toast, with the player as its context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588169639_6ab27c0642_TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1588169639_6ab27c0642 owner;

    Audioplayer_1588169639_6ab27c0642_TrackInfoErrorRunnable(Audioplayer_1588169639_6ab27c0642 player)
    {
        super();
        owner = player;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

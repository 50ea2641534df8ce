/*
 * Handles a failed track info lookup on the player. Dialog 3 is removed, then a long toast shows
 * the unable_to_get_track_info string, using the player as the toast's context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588170087_2dd897e154_TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1588170087_2dd897e154 owner;

    Audioplayer_1588170087_2dd897e154_TrackInfoErrorRunnable(Audioplayer_1588170087_2dd897e154 audioplayer_1588170087_2dd897e154)
    {
        owner = audioplayer_1588170087_2dd897e154;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

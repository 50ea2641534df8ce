/*
 * Handles a failure to get track info: it removes dialog 3 from the player and shows a long toast
 * with the unable_to_get_track_info text.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable
{
    final Audioplayer_1588169827_df95285915 audioplayer;

    UnableToGetTrackInfoRunnable(Audioplayer_1588169827_df95285915 audioplayer)
    {
        super();
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

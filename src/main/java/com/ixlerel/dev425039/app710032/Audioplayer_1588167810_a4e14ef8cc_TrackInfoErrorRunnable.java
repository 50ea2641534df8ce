/*
 * Runnable that reports a failed track-info lookup for the player it holds, using that player both
 * for dialog removal and as the toast's Context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588167810_a4e14ef8cc_TrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1588167810_a4e14ef8cc player;

	Audioplayer_1588167810_a4e14ef8cc_TrackInfoErrorRunnable(Audioplayer_1588167810_a4e14ef8cc player) {
		this.player = player;
	}

	@Override
	public final void run() {
    	// Closes dialog 3, then reports the failure with a long toast.
    	player.removeDialog(3);
        // Toast.show needs a thread with a Looper, so this runnable belongs on the UI thread.
        Toast.makeText( player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}

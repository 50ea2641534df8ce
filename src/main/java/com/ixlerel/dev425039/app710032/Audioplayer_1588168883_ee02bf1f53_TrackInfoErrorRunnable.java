/*
 * Removes dialog 3 from the owning player and shows the unable_to_get_track_info string as a long
 * toast, using the player as the toast's context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588168883_ee02bf1f53_TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1588168883_ee02bf1f53 outer;

	Audioplayer_1588168883_ee02bf1f53_TrackInfoErrorRunnable(Audioplayer_1588168883_ee02bf1f53 parent) {
		super();
		this.outer = parent;
		return;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		return;
	}
}

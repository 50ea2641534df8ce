package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1588168883_ee02bf1f53$19 implements Runnable {
	final Audioplayer_1588168883_ee02bf1f53 this$0;

	Audioplayer_1588168883_ee02bf1f53$19(Audioplayer_1588168883_ee02bf1f53 parent) {
		super();
		this.this$0 = parent;
		return;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// The duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
		return;
	}
}

/*
 * Runnable that closes the fetching dialog and shows a long toast saying track info is
 * unavailable. The outer activity serves as the toast's Context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

	final Audioplayer_1588167108_64423ebdeb outer;

	UnableToGetInfoRunnable(Audioplayer_1588167108_64423ebdeb outer) {
		this.outer = outer;
	}

	@Override
	public final void run() { 
		// dialog 3: fetching track info
		outer.removeDialog(3);
		Toast toast = Toast.makeText(outer, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG);
		toast.show();
	}

}

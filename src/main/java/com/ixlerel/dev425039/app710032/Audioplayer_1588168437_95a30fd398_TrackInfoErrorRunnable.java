/*
 * Reports a failed track-info lookup by removing dialog 3 and showing a long toast with
 * unable_to_get_track_info, with the player serving as the Context.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class Audioplayer_1588168437_95a30fd398_TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1588168437_95a30fd398 audioplayer;

	Audioplayer_1588168437_95a30fd398_TrackInfoErrorRunnable(
			Audioplayer_1588168437_95a30fd398 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}

package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and reports that track info could not be fetched.
 */
final class TrackInfoErrorRunnable implements Runnable
{
	final AudioplayerActivity player;

	TrackInfoErrorRunnable(AudioplayerActivity player) {
		this.player = player;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

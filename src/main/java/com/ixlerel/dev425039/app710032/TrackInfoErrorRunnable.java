/*
 * Removes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final AndromoActivity player;

	TrackInfoErrorRunnable(AndromoActivity player) {
		this.player = player;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

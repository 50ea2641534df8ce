/*
 * Adapts a stream info load to the player. A successful result is passed on together with its
 * item, and on error the HTML is kept only for the codes -3 and -1.
 */
package com.ixlerel.dev425039.app710032;

final class TrackInfoLoadCallback implements StreamInfoTask.LoadCallback
{
	final AudioplayerActivity player;
	final AudioItem item;

	TrackInfoLoadCallback(AudioplayerActivity player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onLoaded(StreamInfo streamInfo)
	{
		this.player.onStreamInfoLoaded(this.item, streamInfo);
	}

	@Override
	public final void onError(String curHtml, int next)
	{
		// Any other code leaves lastBadHtml unchanged.
		if ((next == -3) || (next == -1)) {
			this.player.lastBadHtml = curHtml;
		}
	}
}

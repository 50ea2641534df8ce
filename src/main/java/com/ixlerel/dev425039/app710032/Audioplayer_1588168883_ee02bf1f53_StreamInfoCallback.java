/*
 * Hands a StreamInfoTask's outcome for one item back to the player. onLoaded passes the item and
 * result to showTrackInfo, and onError may store the message in lastBadHtml; any other status
 * leaves the player untouched.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588168883_ee02bf1f53_StreamInfoCallback implements StreamInfoTask.LoadCallback {
	final AudioItem val$ti;
	final Audioplayer_1588168883_ee02bf1f53 outer;

	Audioplayer_1588168883_ee02bf1f53_StreamInfoCallback(Audioplayer_1588168883_ee02bf1f53 parents, AudioItem item) {
		super();
		this.outer = parents;
		this.val$ti = item;
	}

	@Override
	public final void onLoaded(StreamInfo dr) {
		this.outer.showTrackInfo(this.val$ti, dr);
		return;
	}

	@Override
	public final void onError(String message, int status) {
		// Only the messages of the status codes -3 and -1 are kept.
		if ((status == -3) || (status == -1)) {
			this.outer.lastBadHtml = message;
		}
		return;
	}
}

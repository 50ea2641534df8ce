/*
 * Forwards stream-info results to the outer activity. On error codes -3 or -1 it keeps the
 * returned HTML in lastBadHtml; any other error code is ignored.
 */
package com.ixlerel.dev425039.app710032;

final class ItemLoadCallback implements StreamInfoTask.LoadCallback {

	final AudioItem item;
	final Audioplayer_1588167108_64423ebdeb outer;

	ItemLoadCallback(Audioplayer_1588167108_64423ebdeb outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(StreamInfo streamInfo) {
		outer.onStreamInfoLoaded(item, streamInfo);
	}

	@Override
	public final void onError(String html, int errorCode) {
		if (errorCode == -3 
				|| errorCode == -1) {
			outer.lastBadHtml = html;
		}
	}

}

/*
 * Forwards a loaded stream-info result with the captured item to onStreamInfoLoaded; on error,
 * codes -3 and -1 store the string in lastBadHtml and other codes are ignored.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588168437_95a30fd398_StreamInfoCallback implements StreamInfoTask.LoadCallback {
	final Audioplayer_1588168437_95a30fd398 audioplayer;
	final AudioItem item;

	Audioplayer_1588168437_95a30fd398_StreamInfoCallback(
			Audioplayer_1588168437_95a30fd398 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onLoaded(StreamInfo streamInfo) {
		audioplayer.onStreamInfoLoaded(item, streamInfo);
	}

	@Override
	public final void onError(String failingUrl, int errorCode) {
		if ((errorCode == -3) || (errorCode == -1)) {
			// The failingUrl string is stored as given, replacing any earlier value.
			audioplayer.lastBadHtml = failingUrl;
		}
	}
}

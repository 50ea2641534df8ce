/*
 * Passes a loaded stream-info result with the captured item to showTrackInfo; errors are dropped
 * unless the code is -3 or -1, in which case the string goes to lastBadHtml.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588167810_a4e14ef8cc_StreamInfoCallback implements StreamInfoTask.LoadCallback {
    
    final Audioplayer_1588167810_a4e14ef8cc player;
	final AudioItem item;

	Audioplayer_1588167810_a4e14ef8cc_StreamInfoCallback(Audioplayer_1588167810_a4e14ef8cc player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onLoaded(StreamInfo result) {
    	player.showTrackInfo(item, result);
	    }
	
	@Override
	public final void onError(String value, int progress) {
        if (progress == -3 || progress == -1)
         player. lastBadHtml = value;
	}
}

package com.ixlerel.dev425039.app710032;

/**
 * Shows the item's title and description with the other track-info fields blanked. Unlike the
 * result path, registerForTrackInfoUpdatedReceiver runs before the fields are set.
 */
final class Audioplayer_1588168437_95a30fd398_ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1588168437_95a30fd398 audioplayer;
	final AudioItem item;

	Audioplayer_1588168437_95a30fd398_ShowTrackInfoRunnable(
			Audioplayer_1588168437_95a30fd398 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown.
		audioplayer.removeDialog(3);
		audioplayer.clearTrackInfo();
		audioplayer.registerForTrackInfoUpdatedReceiver();
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";
		audioplayer.trackInfoAlbum = "";
		audioplayer.trackInfoYear = "";
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		audioplayer.loadDisplayTrackInfo();
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}

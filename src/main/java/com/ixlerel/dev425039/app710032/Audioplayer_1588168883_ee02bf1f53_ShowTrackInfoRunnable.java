package com.ixlerel.dev425039.app710032;

/**
 * Same display as the track info listener, but without a lookup result, so artist, album, year
 * and stream info stay empty.
 */
final class Audioplayer_1588168883_ee02bf1f53_ShowTrackInfoRunnable implements Runnable {
	final AudioItem val$ti;
	final Audioplayer_1588168883_ee02bf1f53 outer;

	Audioplayer_1588168883_ee02bf1f53_ShowTrackInfoRunnable(Audioplayer_1588168883_ee02bf1f53 parent, AudioItem item) {
		super();
		this.outer = parent;
		this.val$ti = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		this.outer.clearTrackInfo();
		// Here registerForTrackInfoUpdatedReceiver runs before the info fields are filled and
		// before showingTrackInfo is set, the reverse of the listener's order.
		this.outer.registerForTrackInfoUpdatedReceiver();
		this.outer.trackInfoTitle = this.val$ti.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.val$ti.description;
		this.outer.loadDisplayTrackInfo();
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
		return;
	}
}

package com.ixlerel.dev425039.app710032;

/**
 * Same display as the track info listener, but without a lookup result, so artist, album, year
 * and stream info stay empty.
 */
final class Audioplayer_1588168883_ee02bf1f53$18 implements Runnable {
	final AudioItem val$ti;
	final Audioplayer_1588168883_ee02bf1f53 this$0;

	Audioplayer_1588168883_ee02bf1f53$18(Audioplayer_1588168883_ee02bf1f53 parent, AudioItem item) {
		super();
		this.this$0 = parent;
		this.val$ti = item;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfo();
		// Here registerForTrackInfoUpdatedReceiver runs before the info fields are filled and
		// before showingTrackInfo is set, the reverse of the listener's order.
		this.this$0.registerForTrackInfoUpdatedReceiver();
		this.this$0.trackInfoTitle = this.val$ti.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$ti.description;
		this.this$0.loadDisplayTrackInfo();
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
		return;
	}
}

package com.ixlerel.dev425039.app710032;

/**
 * Same display as the track info listener, but without a lookup result, so artist, album, genre
 * and comment stay empty.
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
		Audioplayer_1588168883_ee02bf1f53.access$5300(this.this$0);
		// Here access$5500 runs before the info fields are filled and before trackInfoChanged is
		// set, the reverse of the listener's order.
		Audioplayer_1588168883_ee02bf1f53.access$5500(this.this$0);
		this.this$0.infoTitle = this.val$ti.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$ti.description;
		Audioplayer_1588168883_ee02bf1f53.access$5100(this.this$0);
		this.this$0.trackInfoChanged = true;
		this.this$0.showDialog(2);
		return;
	}
}

package com.ixlerel.dev425039.app710032;

/**
 * Fills the parent's track info fields for the captured item and shows dialog 2 in place of dialog
 * 3.
 */
final class Audioplayer_1588168883_ee02bf1f53$17 implements InfoCallback {
	final AudioItem val$ti;
	final Audioplayer_1588168883_ee02bf1f53 this$0;

	Audioplayer_1588168883_ee02bf1f53$17(Audioplayer_1588168883_ee02bf1f53 parent, AudioItem item) {
		super();
		this.this$0 = parent;
		this.val$ti = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo msg) {
		this.this$0.removeDialog(3);
		this.this$0.clearTrackInfo();
		this.this$0.trackInfoTitle = this.val$ti.title;
		// A null result blanks artist, album and year, so values from an earlier track are not
		// shown.
		if (msg != null) {
			this.this$0.trackInfoArtist = msg.artist;
			this.this$0.trackInfoAlbum = msg.album;
			this.this$0.trackInfoYear = msg.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		// The stream info is always cleared, and title and description always come from the item,
		// not from the lookup.
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$ti.description;
		this.this$0.loadDisplayTrackInfo();
		// Set before registerForTrackInfoUpdatedReceiver runs, unlike the runnable that fills the
		// same fields without a lookup result.
		this.this$0.showingTrackInfo = true;
		this.this$0.registerForTrackInfoUpdatedReceiver();
		this.this$0.showDialog(2);
		return;
	}
}

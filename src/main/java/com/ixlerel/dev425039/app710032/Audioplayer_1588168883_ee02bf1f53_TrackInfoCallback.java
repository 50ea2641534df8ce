package com.ixlerel.dev425039.app710032;

/**
 * Fills the parent's track info fields for the captured item and shows dialog 2 in place of dialog
 * 3.
 */
final class Audioplayer_1588168883_ee02bf1f53_TrackInfoCallback implements InfoCallback {
	final AudioItem val$ti;
	final Audioplayer_1588168883_ee02bf1f53 outer;

	Audioplayer_1588168883_ee02bf1f53_TrackInfoCallback(Audioplayer_1588168883_ee02bf1f53 parent, AudioItem item) {
		super();
		this.outer = parent;
		this.val$ti = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo msg) {
		this.outer.removeDialog(3);
		this.outer.clearTrackInfo();
		this.outer.trackInfoTitle = this.val$ti.title;
		// A null result blanks artist, album and year, so values from an earlier track are not
		// shown.
		if (msg != null) {
			this.outer.trackInfoArtist = msg.artist;
			this.outer.trackInfoAlbum = msg.album;
			this.outer.trackInfoYear = msg.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		// The stream info is always cleared, and title and description always come from the item,
		// not from the lookup.
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.val$ti.description;
		this.outer.loadDisplayTrackInfo();
		// Set before registerForTrackInfoUpdatedReceiver runs, unlike the runnable that fills the
		// same fields without a lookup result.
		this.outer.showingTrackInfo = true;
		this.outer.registerForTrackInfoUpdatedReceiver();
		this.outer.showDialog(2);
		return;
	}
}

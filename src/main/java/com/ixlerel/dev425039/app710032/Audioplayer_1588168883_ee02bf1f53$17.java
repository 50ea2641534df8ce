package com.ixlerel.dev425039.app710032;

/**
 * Fills the parent's track info fields for the captured item and shows dialog 2 in place of dialog
 * 3.
 */
final class Audioplayer_1588168883_ee02bf1f53$17 implements TrackInfoListener {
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
		Audioplayer_1588168883_ee02bf1f53.access$5300(this.this$0);
		this.this$0.infoTitle = this.val$ti.title;
		// A null result blanks artist, album and genre, so values from an earlier track are not
		// shown.
		if (msg != null) {
			this.this$0.infoArtist = msg.artist;
			this.this$0.infoAlbum = msg.album;
			this.this$0.infoGenre = msg.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		// The comment is always cleared, and title and description always come from the item, not
		// from the lookup.
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$ti.description;
		Audioplayer_1588168883_ee02bf1f53.access$5100(this.this$0);
		// Set before access$5500 runs, unlike the runnable that fills the same fields without a
		// lookup result.
		this.this$0.trackInfoChanged = true;
		Audioplayer_1588168883_ee02bf1f53.access$5500(this.this$0);
		this.this$0.showDialog(2);
		return;
	}
}

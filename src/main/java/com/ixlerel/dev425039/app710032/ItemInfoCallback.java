/*
 * Callback that fills the outer activity's track-info fields from the fetched TrackInfo and the
 * item, then opens the track-info dialog. Dialog 3 is removed first, so the progress dialog closes
 * before the result appears.
 */
package com.ixlerel.dev425039.app710032;

final class ItemInfoCallback implements InfoCallback {

	final AudioItem item;
	final Audioplayer_1588167108_64423ebdeb outer;

	ItemInfoCallback(Audioplayer_1588167108_64423ebdeb outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) { 
		// dialog 3: fetching track info, dialog 2: track info display
		outer.removeDialog(3);
		outer.clearTrackInfo();						
		outer.trackInfoTitle = item.title;
		
		final String blank = ""; 
		// A null TrackInfo still shows the item's title and description, with artist, album and
		// year left blank.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = blank;
			outer.trackInfoAlbum = blank;
			outer.trackInfoYear = blank;
		}
		outer.trackInfoShoutcast = blank; 
		outer.trackInfoDescription = item.description;
		
		outer.loadDisplayTrackInfo();
		outer.showingTrackInfo = true;
		outer.registerForTrackInfoUpdatedReceiver();
		outer.showDialog(2);
	}

}

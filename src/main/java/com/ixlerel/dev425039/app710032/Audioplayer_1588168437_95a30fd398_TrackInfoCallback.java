/*
 * Fills the player's track-info fields from a metadata result and shows dialog 2. It removes
 * dialog 3 and clears the old info, takes title and description from the captured item and artist,
 * album and year from the result, blanks shoutcast, then loads the display and sets
 * showingTrackInfo.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588168437_95a30fd398_TrackInfoCallback implements InfoCallback {
	final Audioplayer_1588168437_95a30fd398 audioplayer;
	final AudioItem item;

	Audioplayer_1588168437_95a30fd398_TrackInfoCallback(
			Audioplayer_1588168437_95a30fd398 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		audioplayer.removeDialog(3);
		audioplayer.clearTrackInfo();
		audioplayer.trackInfoTitle = item.title;
		// A null result gives empty artist, album and year.
		if (result != null) {
			audioplayer.trackInfoArtist = result.artist;
			audioplayer.trackInfoAlbum = result.album;
			audioplayer.trackInfoYear = result.year;
		} else {
			audioplayer.trackInfoArtist = "";
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.description;
		audioplayer.loadDisplayTrackInfo();
		audioplayer.showingTrackInfo = true;
		audioplayer.registerForTrackInfoUpdatedReceiver();
		audioplayer.showDialog(2);
	}
}

/*
 * Fills the player's track info fields from a lookup result, clearing them first and then showing
 * dialog 2. When the result is null, artist, album and year are blank and the item still supplies
 * the title and description. The receiver is registered after the fields are set and before the
 * dialog opens.
 */
package com.ixlerel.dev425039.app710032;

final class TrackInfoLoadedCallback implements InfoCallback
{
	final AudioplayerActivity player;
	final AudioItem item;

	TrackInfoLoadedCallback(AudioplayerActivity player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		this.player.removeDialog(3);
		this.player.clearTrackInfo();

		this.player.trackInfoTitle = this.item.title;
		// A null result is normal here and is not treated as an error.
		if (trackInfo != null)
		{
			this.player.trackInfoArtist = trackInfo.artist;
			this.player.trackInfoAlbum = trackInfo.album;
			this.player.trackInfoYear = trackInfo.year;
		}
		else
		{
			this.player.trackInfoArtist = "";
			this.player.trackInfoAlbum = "";
			this.player.trackInfoYear = "";
		}

		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.description;
		this.player.loadDisplayTrackInfo();

		this.player.showingTrackInfo = true;
		this.player.registerForTrackInfoUpdatedReceiver();

		this.player.showDialog(2);
	}
}

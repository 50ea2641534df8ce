/*
 * Fills the player's track info fields from the audio item alone, with artist, album, year and
 * shoutcast blank, and then shows the info dialog. Every field is set before loadDisplayTrackInfo
 * and showDialog run, so both read the new values.
 */
package com.ixlerel.dev425039.app710032;

final class ShowTrackInfoRunnable implements Runnable
{
	final AudioplayerActivity player;
	final AudioItem item;

	ShowTrackInfoRunnable(AudioplayerActivity player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.player.removeDialog(3);
		this.player.clearTrackInfo();
		this.player.registerForTrackInfoUpdatedReceiver();

		this.player.trackInfoTitle = this.item.title;

		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";

		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.description;
		this.player.loadDisplayTrackInfo();

		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}

/*
 * Shows dialog 2 for the captured item without metadata. After removing dialog 3 and calling
 * hidePrepareDialog and removeTrackInfoDialog, it sets title and description from the item, blanks
 * artist, album, year and shoutcast, then calls updateTrackInfo and sets showingTrackInfo.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588167810_a4e14ef8cc_ShowTrackInfoRunnable implements Runnable {

	final Audioplayer_1588167810_a4e14ef8cc player;
	final AudioItem item;

	Audioplayer_1588167810_a4e14ef8cc_ShowTrackInfoRunnable(Audioplayer_1588167810_a4e14ef8cc player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
    	player.removeDialog(3);
        player.hidePrepareDialog();
        player.removeTrackInfoDialog();
          player.trackInfoTitle = item.title;
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
            player.trackInfoShoutcast = "";
            player.trackInfoDescription = item.description;
         player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.showDialog(2);
	}
}

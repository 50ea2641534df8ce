/*
 * Fills the player's track-info fields from a metadata result and shows dialog 2. Title and
 * description come from the captured item, while artist, album and year come from the result, or
 * are empty strings when it is null.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588167810_a4e14ef8cc_TrackInfoCallback implements InfoCallback {

	final Audioplayer_1588167810_a4e14ef8cc player;
	final AudioItem item;

	Audioplayer_1588167810_a4e14ef8cc_TrackInfoCallback(Audioplayer_1588167810_a4e14ef8cc player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
    	player.removeDialog(3);
        player.hidePrepareDialog();
        player.trackInfoTitle = item.title ;
        if (info != null) {
         player. trackInfoArtist = info.artist;
         player. trackInfoAlbum = info.album;
         player. trackInfoYear = info.year;
        }
        else {
         player. trackInfoArtist = "";
         player. trackInfoAlbum = "";
         player. trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;

        player.updateTrackInfo();
       player.showingTrackInfo = true;
       // removeTrackInfoDialog runs here after the fields are filled, whereas the no-metadata
       // runnable calls it before filling them.
       player.removeTrackInfoDialog();
       player.showDialog(2);
	}
}

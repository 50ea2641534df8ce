/*
 * Fills the player's track info fields from the tags read for one item, then shows dialog 2. Title
 * and description always come from the item. Artist, album and year come from the tags, or are
 * left empty when none were read.
 */
package com.ixlerel.dev425039.app710032;

  final class Audioplayer_1588168665_8ae0a15734_TrackInfoCallback implements InfoCallback {
  final Audioplayer_1588168665_8ae0a15734 player;
  final AudioItem item;

  Audioplayer_1588168665_8ae0a15734_TrackInfoCallback(Audioplayer_1588168665_8ae0a15734 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    this.player.trackInfoTitle = this.item.title;
    // A null result blanks these three fields rather than keeping an earlier track's values.
    if(info != null) {
      this.player.trackInfoArtist = info.artist;
      this.player.trackInfoAlbum = info.album;
      this.player.trackInfoYear = info.year;
    } else {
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

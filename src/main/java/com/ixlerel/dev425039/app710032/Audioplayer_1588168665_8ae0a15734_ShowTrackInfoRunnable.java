/*
 * Runnable that rebuilds the player's track-info state for one item without any lookup result,
 * then opens dialog 2.
 */
package com.ixlerel.dev425039.app710032;

  /**
   * Fallback that shows dialog 2 with only the item's title and description. Unlike
   * Audioplayer_1588168665_8ae0a15734_TrackInfoCallback, registerForTrackInfoUpdatedReceiver runs
   * before the fields are set.
   */
  final class Audioplayer_1588168665_8ae0a15734_ShowTrackInfoRunnable implements Runnable {
  final Audioplayer_1588168665_8ae0a15734 player;
  final AudioItem item;

  Audioplayer_1588168665_8ae0a15734_ShowTrackInfoRunnable(Audioplayer_1588168665_8ae0a15734 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run() {
    // Removing dialog 3 first means the old dialog is gone before the fields are refilled and
    // dialog 2 is shown.
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    this.player.registerForTrackInfoUpdatedReceiver();
    this.player.trackInfoTitle = this.item.title;
    // Empty strings rather than null, so nothing from a previous item remains in these four
    // fields.
    this.player.trackInfoArtist = "";
    this.player.trackInfoAlbum = "";
    this.player.trackInfoYear = "";
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.description;
    // Runs only after all six fields are set, so it sees this item's values.
    this.player.loadDisplayTrackInfo();
    // Set just before showDialog(2), after the display is loaded.
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}

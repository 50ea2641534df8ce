/*
 * Relays a StreamInfoTask load for one item back to its player. A loaded result goes to
 * showTrackInfo along with that item, and an error keeps its text in lastBadHtml only for codes -3
 * and -1.
 */
package com.ixlerel.dev425039.app710032;

  final class Audioplayer_1588168665_8ae0a15734_StreamInfoCallback implements StreamInfoTask.LoadCallback {
  final Audioplayer_1588168665_8ae0a15734 player;
  final AudioItem item;

  Audioplayer_1588168665_8ae0a15734_StreamInfoCallback(Audioplayer_1588168665_8ae0a15734 player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(StreamInfo result) {
    this.player.showTrackInfo(this.item, result);
  }

  @Override
  public final void onError(String content, int code) {
    if(code == -3 || code == -1) {
      this.player.lastBadHtml = content;
    }
  }
}

/*
 * Ends a failed track info lookup by removing dialog 3 from the player and showing a long toast
 * saying the track info could not be got.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

  final class Audioplayer_1588168665_8ae0a15734_TrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1588168665_8ae0a15734 player;

  Audioplayer_1588168665_8ae0a15734_TrackInfoErrorRunnable(Audioplayer_1588168665_8ae0a15734 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

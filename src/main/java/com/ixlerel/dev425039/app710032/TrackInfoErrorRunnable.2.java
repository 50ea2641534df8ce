package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
   final Audioplayer_1588168280_6be976808e owner;

   TrackInfoErrorRunnable(Audioplayer_1588168280_6be976808e paramAudioplayer_1588168280_6be976808e)
  {
    owner = paramAudioplayer_1588168280_6be976808e;
  }

  /**
   * Removes dialog 3 and shows a toast. No track info fields change.
   */
  @Override
  public final void run() {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
  }
}

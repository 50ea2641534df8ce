/*
 * Shows the track info dialog for an audio item with no looked-up details. It removes dialog id 3
 * and any progress dialog, blanks artist, album, year and shoutcast text, and keeps only the
 * item's title and description before showing dialog id 2.
 */
package com.ixlerel.dev425039.app710032;

final class TrackInfoRunnable
  implements Runnable
{
   final Audioplayer_1588168280_6be976808e owner;
   final AudioItem item;

   TrackInfoRunnable(Audioplayer_1588168280_6be976808e paramAudioplayer_1588168280_6be976808e, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1588168280_6be976808e;
    item = paramAudioItem;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    owner.removeDialogProgressIfNessesary();
    owner.resetInfoUpdate();
    owner.trackInfoTitle = item.title;
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.description;
    // Runs after the fields are set so the dialog reflects this item.
    owner.onPrepareTrackInfoDialog();
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}

/*
 * Fills the owner's track info fields from an audio item and an optional TrackInfo result, then
 * shows dialog id 2 after removing dialog id 3 and any progress dialog. A null result blanks
 * artist, album and year rather than keeping values from an earlier track.
 */
package com.ixlerel.dev425039.app710032;

final class TrackInfoCallback
  implements InfoCallback
{
   final Audioplayer_1588168280_6be976808e owner;
   final AudioItem item;

   TrackInfoCallback(Audioplayer_1588168280_6be976808e paramAudioplayer_1588168280_6be976808e, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1588168280_6be976808e;
    item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo) {
    owner.removeDialog(3);
    owner.removeDialogProgressIfNessesary();
    owner.trackInfoTitle = item.title;
    if (paramTrackInfo != null)
    {
      owner.trackInfoArtist = paramTrackInfo.artist;
      owner.trackInfoAlbum = paramTrackInfo.album;
      owner.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.description;
    // Runs after every field is set, so the dialog is prepared from this track's values before
    // showDialog.
    owner.onPrepareTrackInfoDialog();
    owner.showingTrackInfo = true;
    owner.resetInfoUpdate();
    owner.showDialog(2);
  }
}

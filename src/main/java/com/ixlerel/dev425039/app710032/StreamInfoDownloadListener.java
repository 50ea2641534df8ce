/*
 * Receives the result of a stream info lookup for one audio item on behalf of the player screen
 * that created it. A successful result goes with the item to the owner's showTrackInfo; on error
 * the returned text may be kept in the owner's lastBadHtml.
 */
package com.ixlerel.dev425039.app710032;

final class StreamInfoDownloadListener implements StreamInfoTask.LoadCallback {

   final Audioplayer_1588168280_6be976808e owner;
   final AudioItem item;

   StreamInfoDownloadListener(Audioplayer_1588168280_6be976808e paramAudioplayer_1588168280_6be976808e, AudioItem paramAudioItem)
  {
    owner = paramAudioplayer_1588168280_6be976808e;
    item = paramAudioItem;
  }

  @Override
  public final void onLoaded(StreamInfo paramStreamInfo) {
    owner.showTrackInfo(item, paramStreamInfo);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only error codes -1 and -3 keep the returned text
    if ((paramInt != -1) && (paramInt != -3))
      return;
    // Overwrites any earlier text; other codes leave the owner untouched.
    owner.lastBadHtml = paramString;
  }}

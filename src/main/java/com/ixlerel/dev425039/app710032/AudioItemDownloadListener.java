/*
 * Connects a stream-info load for one audio item back to the player. A successful load passes the
 * item and the loaded info to showTrackInfo. A failure only stores its message in lastBad7Html.
 */
package com.ixlerel.dev425039.app710032;

final class AudioItemDownloadListener implements StreamInfoTask.LoadCallback
{
    final Audioplayer_1588169827_df95285915 audioplayer;
    final AudioItem item;

    AudioItemDownloadListener(Audioplayer_1588169827_df95285915 audioplayer, AudioItem item)
    {
        super();
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo dr)
    {
        audioplayer.showTrackInfo(item, dr);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 record the message; any other error code leaves the player
        // untouched.
        if(code == -3 || code == -1)
        {
            audioplayer.lastBad7Html = message;
        }
    }
}

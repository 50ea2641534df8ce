/*
 * Routes a stream-info load result with the captured item to showTrackInfo; on error it keeps the
 * message in lastBadHtml only for codes -3 and -1.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588167640_6d46947d6c_StreamInfoCallback
    implements StreamInfoTask.LoadCallback
{

    final Audioplayer_1588167640_6d46947d6c outer;
    final AudioItem val$item;

    @Override
    public final void onLoaded(StreamInfo downloadresult)
    {
        outer.showTrackInfo(val$item, downloadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Other codes, for example 0 or -2, are ignored.
        if (i == -3 || i == -1)
        {
            outer.lastBadHtml = s;
        }
    }

    Audioplayer_1588167640_6d46947d6c_StreamInfoCallback(Audioplayer_1588167640_6d46947d6c player, AudioItem audioitem)
    {
        outer = player;
        val$item = audioitem;
    }
}

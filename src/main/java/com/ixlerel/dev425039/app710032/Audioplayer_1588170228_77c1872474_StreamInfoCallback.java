/*
 * Hands a StreamInfoTask's outcome for one item to the player. onLoaded calls showStreamInfo with
 * the captured item, and onError records the message in lastBadHtml only for statuses -3 and -1.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588170228_77c1872474_StreamInfoCallback implements StreamInfoTask.LoadCallback
{
    final Audioplayer_1588170228_77c1872474 outer;
    final AudioItem item;

    Audioplayer_1588170228_77c1872474_StreamInfoCallback(Audioplayer_1588170228_77c1872474 audioplayer_1588170228_77c, AudioItem audioitem)
    {
        outer = audioplayer_1588170228_77c;
        item = audioitem;
    }

    @Override
    public final void onLoaded(StreamInfo streaminfo)
    {
        outer.showStreamInfo(item, streaminfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == -3 || i == -1)
            outer.lastBadHtml = s;
    }
}

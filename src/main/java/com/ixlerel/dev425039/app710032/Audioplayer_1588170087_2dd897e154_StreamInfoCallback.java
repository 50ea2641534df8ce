/*
 * Passes a StreamInfoTask's result for one item to the player's onStreamInfoLoaded. On error, the
 * message is kept in lastBadHtml only when the status is -3 or -1, and is ignored otherwise.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588170087_2dd897e154_StreamInfoCallback implements StreamInfoTask.LoadCallback
{
    final Audioplayer_1588170087_2dd897e154 owner;
    final AudioItem item;

    Audioplayer_1588170087_2dd897e154_StreamInfoCallback(Audioplayer_1588170087_2dd897e154 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(StreamInfo downloadresult)
    {
        owner.onStreamInfoLoaded(item, downloadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
            owner.lastBadHtml = s;
    }
}

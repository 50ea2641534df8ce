/*
 * Routes a StreamInfoTask's outcome for one item to the player. onLoaded calls onStreamInfoLoaded
 * with the captured item, and onError stores the message in lastBadHtml for statuses -3 and -1
 * only.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169639_6ab27c0642_StreamInfoCallback implements StreamInfoTask.LoadCallback
{
    final Audioplayer_1588169639_6ab27c0642 owner;
    final AudioItem audioItem;

    @Override
    public final void onLoaded(StreamInfo streamInfo)
    {
        owner.onStreamInfoLoaded(audioItem, streamInfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        switch (i)
        {
        case -3:
        case -1:
            owner.lastBadHtml = s;
            return;

        // Any other status is dropped without touching the player.
        default:
            return;
        }
    }

    Audioplayer_1588169639_6ab27c0642_StreamInfoCallback(Audioplayer_1588169639_6ab27c0642 player, AudioItem item)
    {
        super();
        owner = player;
        audioItem = item;
    }
}

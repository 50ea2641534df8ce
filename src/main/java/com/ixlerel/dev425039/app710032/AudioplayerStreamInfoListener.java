/*
 * Forwards the result of a stream info load to the player that asked for it: a successful load
 * hands the stream info and the track it belongs to back to the owner for display, and an error
 * keeps its text in the owner for the two matching codes.
 */
package com.ixlerel.dev425039.app710032;

final class AudioplayerStreamInfoListener implements  com.ixlerel.dev425039.app710032.StreamInfoTask.LoadCallback {

    final com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 owner;
    final com.ixlerel.dev425039.app710032.AudioItem item;

    AudioplayerStreamInfoListener(com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 audioplayerTemp, com.ixlerel.dev425039.app710032.AudioItem audioItem) {
        this.owner = audioplayerTemp;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(com.ixlerel.dev425039.app710032.StreamInfo streamInfo) {
        owner.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String str, int i) {
        // Only error codes -3 and -1 keep the error text in owner.lastBadHtml; any other code is
        // dropped with no effect on the owner.
        if (i == -3 || i == -1) {
            owner.lastBadHtml = str;
        }
    }
}

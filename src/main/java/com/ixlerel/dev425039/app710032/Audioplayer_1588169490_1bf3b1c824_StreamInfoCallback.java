/*
 * Forwards a StreamInfoTask's result for one item to the player. onLoaded passes the item and the
 * loaded info to onStreamInfoLoaded, while onError touches the player only for the two status
 * codes it checks.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169490_1bf3b1c824_StreamInfoCallback implements StreamInfoTask.LoadCallback {
    final /* synthetic */ Audioplayer_1588169490_1bf3b1c824 outer;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588169490_1bf3b1c824_StreamInfoCallback(Audioplayer_1588169490_1bf3b1c824 outer , AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        // The item is the one captured at construction, so the result stays tied to it.
        this.outer.onStreamInfoLoaded(val$item , streamInfo);
    }

    @Override
    public final void onError(String errorMessage , int statusCode) {
        // Only status codes -3 and -1 store the message in lastBadHtml. Any other error is
        // dropped.
        if (statusCode == -3 || statusCode == -1) {
            this.outer.lastBadHtml = errorMessage;
        }
    }
}

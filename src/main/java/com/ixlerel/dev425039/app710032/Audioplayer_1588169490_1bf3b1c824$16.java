package com.ixlerel.dev425039.app710032;

/**
 * Forwards loaded stream info for the captured item to the enclosing activity.
 */
final class Audioplayer_1588169490_1bf3b1c824$16 implements StreamInfoTask.LoadCallback {
    final /* synthetic */ Audioplayer_1588169490_1bf3b1c824 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588169490_1bf3b1c824$16(Audioplayer_1588169490_1bf3b1c824 this$0 , AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        this.this$0.onStreamInfoLoaded(val$item , streamInfo);
    }

    @Override
    public final void onError(String errorMessage , int statusCode) {
        // Only status codes -3 and -1 store the message in lastBadHtml. Any other error is
        // dropped.
        if (statusCode == -3 || statusCode == -1) {
            this.this$0.lastBadHtml = errorMessage;
        }
    }
}

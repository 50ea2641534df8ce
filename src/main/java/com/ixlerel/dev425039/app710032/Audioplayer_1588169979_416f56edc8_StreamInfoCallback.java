/*
 * Callback for one stream info load that holds the activity and the item it was created for,
 * passing a loaded result to showTrackInfo and storing the message of two error codes.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169979_416f56edc8_StreamInfoCallback implements StreamInfoTask.LoadCallback {
    
    Audioplayer_1588169979_416f56edc8_StreamInfoCallback(Audioplayer_1588169979_416f56edc8 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        // The captured item is passed along with the result, so the activity knows which track the
        // info belongs to.
        outer.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Codes -3 and -1 both record the text in lastBadHtml. Any other error code is ignored.
        if ( i == -3 ) {
            this.outer.lastBadHtml = s;
            return;
        }
        if ( i == -1 ) {
            this.outer.lastBadHtml = s;
        }
    }

    final AudioItem item;
    final Audioplayer_1588169979_416f56edc8 outer;
}

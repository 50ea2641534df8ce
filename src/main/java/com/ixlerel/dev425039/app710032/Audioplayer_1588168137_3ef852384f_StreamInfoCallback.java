/*
 * Forwards a loaded stream-info result with the captured item to onStreamInfoLoaded; an error
 * stores its html string in lastBadHtml only for codes -3 and -1.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588168137_3ef852384f_StreamInfoCallback implements StreamInfoTask.LoadCallback {
    final Audioplayer_1588168137_3ef852384f outer;
    final AudioItem val$item;

    Audioplayer_1588168137_3ef852384f_StreamInfoCallback(Audioplayer_1588168137_3ef852384f audioplayer,
            AudioItem item) {
        outer = audioplayer;
        val$item = item;
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Any other code, for example -2, leaves lastBadHtml as it was.
        if ((errorCode == -3) || (errorCode == -1)) {
            outer.lastBadHtml = html;
        }
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        outer.onStreamInfoLoaded(val$item, streamInfo);
    }
}

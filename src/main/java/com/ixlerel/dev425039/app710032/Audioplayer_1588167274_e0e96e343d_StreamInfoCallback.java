/*
 * Bridges a stream-info load back to the player: a successful result goes with the captured item
 * to onStreamInfoLoaded, while an error only stores its message in lastBadHtml when the code is -3
 * or -1.
 */
package com.ixlerel.dev425039.app710032;

/**
 * Listener that forwards the result to the player and keeps the message of status codes -3 and -1
 */
final class Audioplayer_1588167274_e0e96e343d_StreamInfoCallback implements StreamInfoTask.LoadCallback {
    final Audioplayer_1588167274_e0e96e343d player;
    final com.ixlerel.dev425039.app710032.AudioItem item;

    Audioplayer_1588167274_e0e96e343d_StreamInfoCallback (Audioplayer_1588167274_e0e96e343d audioplayer_1588167274_e0e96e343d, com.ixlerel.dev425039.app710032.AudioItem audioitem) {
        player = audioplayer_1588167274_e0e96e343d;
        item = audioitem;
    }

    @Override
    public final void onLoaded (StreamInfo downloadresult) {
        player.onStreamInfoLoaded (item, downloadresult);
    }

    @Override
    public final void onError (String s, int i) {
        // Any other code, for example -2, falls through the switch and leaves lastBadHtml
        // unchanged.
        switch (i) {
            case -3:
            case -1:
                player.lastBadHtml = s;
                return;
        }
    }
}

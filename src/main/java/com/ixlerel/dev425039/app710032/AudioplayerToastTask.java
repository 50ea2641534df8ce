/*
 * Runnable that closes the track info progress dialog and tells the user, through a long toast on
 * the owning player, that track info could not be fetched.
 */
package com.ixlerel.dev425039.app710032;

import android.widget.Toast;

final class AudioplayerToastTask implements  Runnable {

    final com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 owner;

    AudioplayerToastTask(com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 audioplayerTemp) {
        this.owner = audioplayerTemp;
    }

    @Override
    public final void run() {
        // The dialog is removed before the toast is shown, so the toast is not left behind an open
        // dialog with id 3.
        owner.removeDialog(3);
        Toast.makeText(owner, com.ixlerel.dev425039.app710032.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

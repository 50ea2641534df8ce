/*
 * Runnable bound to one player and one item that opens the track info dialog without fetched
 * metadata: it dismisses dialog 3, clears old info, fills the title and description from the item
 * and blanks the rest, then shows dialog 2.
 */
package com.ixlerel.dev425039.app710032;

final class AudioplayerResetTrackInfoTask implements  Runnable {

    final com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 owner;
    final com.ixlerel.dev425039.app710032.AudioItem item;

    AudioplayerResetTrackInfoTask(com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 audioplayerTemp, com.ixlerel.dev425039.app710032.AudioItem audioItem) {
        this.owner = audioplayerTemp;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        // This call comes before the fields are set, unlike in the track-info listener.
        owner.registerForTrackInfoUpdatedReceiver();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.loadDisplayTrackInfo();
        // The flag is raised only after the display data is loaded and before dialog 2 is
        // requested.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}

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
        com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.access$5300(owner);
        // This call comes before the fields are set, unlike in the track-info listener.
        com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.access$5500(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackLocation = item.location;
        com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.access$5100(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }

}

package com.ixlerel.dev425039.app710032;

final class AudioplayerTrackInfoListener implements  com.ixlerel.dev425039.app710032.InfoCallback {

    final com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 owner;
    final com.ixlerel.dev425039.app710032.AudioItem item;

    AudioplayerTrackInfoListener(com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295 audioplayerTemp, com.ixlerel.dev425039.app710032.AudioItem audioItem) {
        this.owner = audioplayerTemp;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(com.ixlerel.dev425039.app710032.TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        owner.removeDialog(3);
        com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.access$5300(owner);
        owner.trackTitle = item.title;
        // When trackInfo is null, artist, album and genre are blanked so that values from the
        // previous track are not shown. The comment is always cleared.
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackLocation = item.location;
        com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.access$5100(owner);
        // The flag is set before the call that follows, which may depend on it.
        owner.trackInfoShown = true;
        com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.access$5500(owner);
        owner.showDialog(2);
    }
}

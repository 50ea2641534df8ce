/*
 * Shows dialog 2 for one item without any tag lookup. Title and description come from the item,
 * and artist, album, year and stream text are set empty.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169639_6ab27c0642_ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer_1588169639_6ab27c0642 owner;
    final AudioItem audioItem;

    Audioplayer_1588169639_6ab27c0642_ShowTrackInfoRunnable(Audioplayer_1588169639_6ab27c0642 player, AudioItem item)
    {
        super();
        owner = player;
        audioItem = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        // Registered before the fields are set, unlike the track info callback, which registers
        // after showingTrackInfo is true.
        owner.registerForTrackInfoUpdatedReceiver();
        owner.trackInfoTitle = audioItem.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = audioItem.description;
        owner.loadDisplayTrackInfo();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}

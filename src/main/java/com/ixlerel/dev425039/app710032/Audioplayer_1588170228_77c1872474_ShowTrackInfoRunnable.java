/*
 * Shows dialog 2 for one item with no tag lookup. Title and description are copied from the item,
 * and artist, album, year and stream text are set empty.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588170228_77c1872474_ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer_1588170228_77c1872474 outer;
    final AudioItem item;

    Audioplayer_1588170228_77c1872474_ShowTrackInfoRunnable(Audioplayer_1588170228_77c1872474 audioplayer_1588170228_77c, AudioItem audioitem)
    {
        outer = audioplayer_1588170228_77c;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        // Runs before the fields are filled, whereas the track info callback registers last, after
        // setting showingTrackInfo.
        outer.registerForTrackInfoUpdatedReceiver();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.loadDisplayTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}

/*
 * Shows the track-info dialog for the captured item with no retrieved metadata. After removing
 * dialog 3 and clearing the old info, it keeps only the item's title and description, blanks
 * artist, album, year and shoutcast, loads the display, sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588167640_6d46947d6c_ShowTrackInfoRunnable
    implements Runnable
{

    /**
     * Player whose fields and dialogs this runnable drives; set once by the constructor.
     */
    final Audioplayer_1588167640_6d46947d6c outer;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        AudioItem audioitem = val$item;
        outer.removeDialog(3);
        outer.clearTrackInfo();
        // The old info dialog is dropped here, before the fields are filled, unlike in
        // Audioplayer_1588167640_6d46947d6c_TrackInfoCallback.
        outer.registerForTrackInfoUpdatedReceiver();
        outer.trackInfoTitle = audioitem.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioitem.description;
        outer.loadDisplayTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    Audioplayer_1588167640_6d46947d6c_ShowTrackInfoRunnable(Audioplayer_1588167640_6d46947d6c player, AudioItem audioitem)
    {
        outer = player;
        val$item = audioitem;
    }
}

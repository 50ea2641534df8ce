package com.ixlerel.dev425039.app710032;

/**
 * Shows track info with only the item's title and description. All the other fields are blank.
 */
final class Audioplayer_1588167640_6d46947d6c$18
    implements Runnable
{

    final Audioplayer_1588167640_6d46947d6c this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        AudioItem audioitem = val$item;
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        // The old info dialog is dropped here, before the fields are filled, unlike in $17.
        this$0.registerForTrackInfoUpdatedReceiver();
        this$0.trackInfoTitle = audioitem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioitem.description;
        this$0.loadDisplayTrackInfo();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1588167640_6d46947d6c$18(Audioplayer_1588167640_6d46947d6c player, AudioItem audioitem)
    {
        this$0 = player;
        val$item = audioitem;
    }
}

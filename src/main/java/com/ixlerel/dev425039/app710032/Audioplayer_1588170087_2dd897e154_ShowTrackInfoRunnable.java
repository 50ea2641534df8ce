/*
 * Shows dialog 2 for one item when no tags are available. After removing dialog 3 and clearing the
 * old info, it sets title and description from the item and blanks artist, album, year and stream
 * text.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588170087_2dd897e154_ShowTrackInfoRunnable
    implements Runnable
{
    final Audioplayer_1588170087_2dd897e154 owner;
    final AudioItem item;

    Audioplayer_1588170087_2dd897e154_ShowTrackInfoRunnable(Audioplayer_1588170087_2dd897e154 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        // Unlike the track info callback path, this call runs before the fields are filled.
        owner.registerForTrackInfoUpdatedReceiver();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.loadDisplayTrackInfo();
        // Set only after loadDisplayTrackInfo has run with the filled fields.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}

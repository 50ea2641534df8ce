/*
 * Fills the player's track info from the tags read for one item and shows dialog 2. Title and
 * description always come from the item, the stream text is always empty, and artist, album and
 * year come from the tags.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588170087_2dd897e154_TrackInfoCallback implements InfoCallback
{
    final Audioplayer_1588170087_2dd897e154 owner;
    final AudioItem item;

    Audioplayer_1588170087_2dd897e154_TrackInfoCallback(Audioplayer_1588170087_2dd897e154 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackInfoTitle = item.title;
        // When no tags were read, the three fields are blanked so that no earlier track's values
        // remain.
        if (trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.loadDisplayTrackInfo();
        owner.showingTrackInfo = true;
        owner.registerForTrackInfoUpdatedReceiver();
        owner.showDialog(2);
    }
}

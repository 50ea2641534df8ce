/*
 * Takes the tags read for one item and shows them in dialog 2 after removing dialog 3. The old
 * info is cleared first. Title and description come from the item, artist, album and year from the
 * tags, and the stream text is always empty.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588169639_6ab27c0642_TrackInfoCallback implements InfoCallback
{
    final Audioplayer_1588169639_6ab27c0642 owner;
    final AudioItem audioItem;

    Audioplayer_1588169639_6ab27c0642_TrackInfoCallback(Audioplayer_1588169639_6ab27c0642 player, AudioItem item)
    {
        super();
        owner = player;
        audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackInfoTitle = audioItem.title;
        // With no tags read, the three fields are set empty instead of being left from an earlier
        // track.
        if(trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = audioItem.description;
        owner.loadDisplayTrackInfo();
        owner.showingTrackInfo = true;
        owner.registerForTrackInfoUpdatedReceiver();
        owner.showDialog(2);
    }
}

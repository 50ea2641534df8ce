/*
 * Puts the tags read for one item into the player's track info fields and shows dialog 2, after
 * removing dialog 3 and clearing the old info. Title and description always come from the item,
 * and the stream text is always empty.
 */
package com.ixlerel.dev425039.app710032;

final class Audioplayer_1588170228_77c1872474_TrackInfoCallback implements InfoCallback
{
    final Audioplayer_1588170228_77c1872474 outer;
    final AudioItem item;

    Audioplayer_1588170228_77c1872474_TrackInfoCallback(Audioplayer_1588170228_77c1872474 audioplayer_1588170228_77c, AudioItem audioitem)
    {
        outer = audioplayer_1588170228_77c;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null result, which means nothing could be read, sets artist, album and year to empty
        // strings.
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.loadDisplayTrackInfo();
        outer.showingTrackInfo = true;
        outer.registerForTrackInfoUpdatedReceiver();
        outer.showDialog(2);
    }
}

package com.ixlerel.dev425039.app710032;

/**
 * Fills the owner's info fields for one item and shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1588169639_6ab27c0642$17 implements InfoCallback
{
    final Audioplayer_1588169639_6ab27c0642 owner;
    final AudioItem audioItem;

    Audioplayer_1588169639_6ab27c0642$17(Audioplayer_1588169639_6ab27c0642 player, AudioItem item)
    {
        super();
        owner = player;
        audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        Audioplayer_1588169639_6ab27c0642.access$5300(owner);
        // Title and description always come from the audio item, never from the track info.
        owner.infoTitle = audioItem.title;
        if(trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else
        {
            // Null track info clears these fields so values from a previous item are not shown.
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = audioItem.description;
        Audioplayer_1588169639_6ab27c0642.access$5100(owner);
        // Set before showDialog(2) so the flag is already true when the dialog is created.
        owner.infoDialogRequested = true;
        Audioplayer_1588169639_6ab27c0642.access$5500(owner);
        owner.showDialog(2);
    }
}

/*
 * Checks the movement rules of a Playlist on a three-item list built through the expander. The
 * tests cover what advance and previous return and where they leave the index under each repeat
 * mode and each advance reason. They also check that shuffle keeps the current item and every
 * item, and that isExpandable tells a resource pair naming a remote list from one that does not.
 */
package com.ixlerel.dev425039.app710032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shuffle and repeat rules that moving through a playlist follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Builds three ASSET items named a, b and c, with files a.wav, b.wav and c.wav, under the
     * given repeat mode, so the indices run 0 to 2.
     */
    private static Playlist threeTracks(Playlist.RepeatMode repeat) {
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander("owner", "list");
        for (String name : new String[]{"a", "b", "c"}) {
            builder.items.add(new AudioItem(name + ".wav", name, "", AudioItem.TrackType.ASSET, null, null, null));
        }
        builder.repeatMode = repeat;
        return builder.build();
    }

    @Test
    public void repeatModesDecideWhatFollowsTheLastTrack() {
        Playlist off = threeTracks(Playlist.RepeatMode.OFF);
        // Under OFF, two track-end advances move the index 0 to 1 to 2.
        assertTrue(off.advance(Playlist.AdvanceReason.TRACK_ENDED));
        assertTrue(off.advance(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(2, off.getCurrentIndex());
        // A track end on the last item returns false and sets the index back to 0.
        assertFalse(off.advance(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(0, off.getCurrentIndex());
        off.setCurrentIndex(2);
        // A manual advance from the last item still returns true under OFF.
        assertTrue(off.advance(Playlist.AdvanceReason.MANUAL));

        Playlist all = threeTracks(Playlist.RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        // ALL_TRACKS wraps a track end on index 2 round to index 0.
        assertTrue(all.advance(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(0, all.getCurrentIndex());

        Playlist one = threeTracks(Playlist.RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK keeps the same index on a track end, while a manual advance still moves on (1
        // to 2) and previous from index 0 wraps to the last index, 2.
        assertTrue(one.advance(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(1, one.getCurrentIndex());
        one.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(2, one.getCurrentIndex());
        one.setCurrentIndex(0);
        one.previous();
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndEveryItem() {
        Playlist list = threeTracks(Playlist.RepeatMode.ALL_TRACKS);
        // The shuffle mode is set on the field directly, before shuffle() is called.
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.setCurrentIndex(2);
        AudioItem current = list.getCurrentItem();
        // An unshuffled list with the same items, used to compare against.
        Playlist before = threeTracks(Playlist.RepeatMode.ALL_TRACKS);

        list.shuffle();

        assertSame(current, list.getCurrentItem());
        // After shuffling, the current item (c, from index 2) is expected at index 0.
        assertEquals(0, list.getCurrentIndex());
        // isSameAs is expected to hold although the order differs.
        assertTrue(list.isSameAs(before));
        for (int i = 0; i < before.size(); i++) {
            assertTrue(list.indexOf(before.getItem(i)) >= 0);
        }
        list.setCurrentIndex(2);
        // With ALL_TRACKS a track end on the last shuffled index still succeeds, and the size
        // stays 3.
        assertTrue(list.advance(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(3, list.size());
    }

    @Test
    public void expandableOnlyWithARemoteList() {
        // The screen's types array is expected to mark a remote list; the titles array passed in
        // the types slot is expected to give false.
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Audioplayer_1588170228_77c1872474_track_types,
                R.array.Audioplayer_1588170228_77c1872474_track_files));
        assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Audioplayer_1588170228_77c1872474_track_titles,
                R.array.Audioplayer_1588170228_77c1872474_track_files));
    }
}

/*
 * Drives every screen listed in screens() through its own ScreenHost, one parameterized run per
 * screen. setUp starts the screen from its launcher entry and takes its RecyclerView, and tearDown
 * closes the host. Each test acts on the UI the way a user would: it taps rows, buttons and menu
 * entries, or calls a listener. It then calls host.run() or runUntil so the main looper and the
 * started services catch up before the asserts. Helpers find rows by asset and live flags, open a
 * row's context menu and pick an entry by group id, and wait for the track-info dialog.
 */
package com.ixlerel.dev425039.app710032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collection;

/**
 * Each screen, started from its launcher entry, does the jobs of a player screen: lists its
 * tracks, plays them, keeps shuffle and repeat, shows track info, sets a sound as ringtone,
 * shares and refreshes its playlist. Screens join by adding their class name to screens().
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

    /**
     * The name pattern {0} labels each run with its screen's class name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each name must match a launcher activity class under the app package, or host.start
        // throws IllegalArgumentException in setUp.
        return Arrays.asList(new Object[][]{
                {"Audioplayer_1588170228_77c1872474"},
                {"Audioplayer_1588167810_a4e14ef8cc"},
                {"Audioplayer_1588168564_486fea6295"},
                {"Audioplayer_1588168665_8ae0a15734"},
                {"Audioplayer_1588169827_df95285915"},
                {"Audioplayer_1588169979_416f56edc8"},
                {"Audioplayer_1588166779_43e6aa5b91"},
                {"Audioplayer_1588167499_d25e2354ff"},
                {"Audioplayer_1588167640_6d46947d6c"},
                {"Audioplayer_1588168280_6be976808e"},
                {"Audioplayer_1588168883_ee02bf1f53"},
                {"Audioplayer_1588167108_64423ebdeb"},
                {"Audioplayer_1588167274_e0e96e343d"},
                {"Audioplayer_1588168137_3ef852384f"},
                {"Audioplayer_1588168437_95a30fd398"},
                {"Audioplayer_1588169490_1bf3b1c824"},
                {"Audioplayer_1588169639_6ab27c0642"},
                {"Audioplayer_1588170087_2dd897e154"},
        });
    }

    private final String screen;
    private ScreenHost host;
    private Activity activity;
    private RecyclerView list;

    public ScreenTest(String screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws Exception {
        // A fresh host per test gives a new server, new services and a new remote base URL
        // property; tearDown's close() undoes them.
        host = new ScreenHost();
        activity = host.start(screen);
        // Every screen's layout is expected to hold a RecyclerView with the id recycler.
        list = (RecyclerView) activity.findViewById(R.id.recycler);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Looks up the screen's own resources by a name built from the screen prefix; getIdentifier
     * returns 0 when no resource has that name.
     */
    private int resource(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private AudioListAdapter adapter() {
        return (AudioListAdapter) list.getAdapter();
    }

    /** Index of the first listed track that the test accepts. */
    private int indexOf(boolean asset, boolean live) {
        // Both flags must match: (true, false) finds the first asset track that is not live, and
        // (false, true) finds the first live stream that is not an asset; a screen without such a
        // row fails the test.
        for (int i = 0; i < adapter().getItemCount(); i++) {
            AudioItem item = adapter().getItem(i);
            if (item.isAsset() == asset && item.type.isLive() == live) {
                return i;
            }
        }
        throw new AssertionError("no such track in " + screen);
    }

    private View row(int position) {
        // The row is scrolled to and laid out first; findViewHolderForAdapterPosition gives null
        // for a row that is not laid out.
        list.scrollToPosition(position);
        host.run();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Long-presses the row's context menu open and picks the entry of the given group. */
    private void pickFromContextMenu(int position, int group) {
        // createContextMenu fills the builder as a long-press would, so the screen's own menu code
        // picks the entries.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Takes the first entry of the group; the tests use group 1 for ringtone, 4 for share
            // and 6 for track info.
            if (item.getGroupId() == group) {
                activity.onContextItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no context menu entry of group " + group);
    }

    private View infoDialog() throws Exception {
        // Waits up to runUntil's limit of five seconds; a showing dialog without title_text does
        // not end the wait, and the assertNotNull below fails if none ever shows.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.title_text));
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void listShowsTheTracksUnderTheTitle() {
        // The title comes from the string named after the screen with the _activity_title suffix.
        assertEquals(activity.getString(resource(screen + "_activity_title", "string")), activity.getTitle().toString());

        // Every entry that is not a remote list is a row, in the arrays' order.
        String[] titles = activity.getResources().getStringArray(resource(screen + "_track_titles", "array"));
        String[] types = activity.getResources().getStringArray(resource(screen + "_track_types", "array"));
        // row is never reset, so each title must be found at or after the previous title's row,
        // which checks the order; the type match ignores case.
        int row = 0;
        for (int i = 0; i < titles.length; i++) {
            if (!types[i].equalsIgnoreCase("feed") && !types[i].equalsIgnoreCase("playlist")) {
                while (row < adapter().getItemCount() && !adapter().getItem(row).title.equals(titles[i])) {
                    row++;
                }
                assertTrue(titles[i] + " is listed", row < adapter().getItemCount());
            }
        }
        assertEquals(adapter().getItem(0).title, text(row(0), R.id.track_row_title));
    }

    @Test
    public void tappingATrackPlaysItWithTheControlsFollowing() {
        int track = indexOf(true, false);
        row(track).performClick();
        host.run();

        assertTrue(shown(activity.getWindow().getDecorView(), R.id.pause));
        assertTrue(!shown(activity.getWindow().getDecorView(), R.id.play));
        // The maximum equals the host's 5000 ms track length, which is shown as 0:05.
        assertEquals(ScreenHost.TRACK_MILLIS, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
        assertEquals("0:05", text(activity.getWindow().getDecorView(), R.id.time_total));
        assertTrue(shown(row(track), R.id.track_row_now_playing));
        assertEquals(adapter().getItem(track).title, text(activity.getWindow().getDecorView(), R.id.track_title));

        activity.findViewById(R.id.pause).performClick();
        host.run();
        assertTrue(shown(activity.getWindow().getDecorView(), R.id.play));
        // Paused: the current time blinks.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());

        // Next and then prev are compared with the neighbouring adapter items, so a row must
        // follow the chosen track.
        activity.findViewById(R.id.next).performClick();
        host.run();
        assertTrue(host.audioService.getCurrentItem().isSameAs(adapter().getItem(track + 1)));
        activity.findViewById(R.id.prev).performClick();
        host.run();
        assertTrue(host.audioService.getCurrentItem().isSameAs(adapter().getItem(track)));
    }

    @Test
    public void draggingTheSeekBarMovesThePlayPosition() {
        row(indexOf(true, false)).performClick();
        host.run();
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag does; 3000 ms should seek the
        // service and show as 0:03.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        host.run();

        assertEquals(3000, host.audioService.getCurrentPosition());
        assertEquals("0:03", text(activity.getWindow().getDecorView(), R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatToggleAndAreKept() throws Exception {
        // On a new screen the first taps are expected to give repeat-current and shuffle-on.
        activity.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());

        // A second screen instance picks up the kept state: its next taps are expected to give
        // repeat-all and shuffle-off.
        Activity again = host.start(screen);
        again.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(activity.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoDialogShowsAnAssetTracksTags() throws Exception {
        // Maps every file-descriptor data source to the key asset, so the artist and year added
        // below apply to whichever asset is opened; no album is added, so the album view is
        // expected hidden.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        int track = indexOf(true, false);
        pickFromContextMenu(track, 6);
        host.run();

        View dialog = infoDialog();
        assertEquals(adapter().getItem(track).title, text(dialog, R.id.title_text));
        assertEquals("Band", text(dialog, R.id.artist_text));
        assertEquals("1999", text(dialog, R.id.year_text));
        assertTrue(!shown(dialog, R.id.album_text));
    }

    @Test
    public void infoDialogShowsALiveStreamsStatus() throws Exception {
        int track = indexOf(false, true);
        pickFromContextMenu(track, 6);
        host.run();

        View dialog = infoDialog();
        // The host's default status page is expected to give a title ending in Band - Song, 5 and
        // 4 in the listeners line and 128 in the bitrate line.
        assertTrue(text(dialog, R.id.title_text).endsWith("Band - Song"));
        assertTrue(text(dialog, R.id.shoutcast_text).contains(activity.getString(R.string.metadata_current_listeners, 5, 4)));
        assertTrue(text(dialog, R.id.shoutcast_text).contains(activity.getString(R.string.metadata_bitrate, 128)));
    }

    @Test
    public void turningTheScreenWhileAnAssetsInfoIsFetchedKeepsTheDialog() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        // The fetch is still under way when the screen turns.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // The paused executor holds the info fetch, so it has not run when the screen is
        // recreated.
        int track = indexOf(true, false);
        String title = adapter().getItem(track).title;
        pickFromContextMenu(track, 6);

        // recreate() rebuilds the last screen started, so the activity field must take the new
        // instance.
        activity = host.recreate();
        // The thread pool is restored so that fetches started after this point run.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The system shows the restored progress dialog again before the playlist is back; the
        // test host keeps no dialogs over a recreation.
        activity.showDialog(3);
        host.run();

        // The recreated screen should still show the fetched title and artist.
        View dialog = infoDialog();
        assertEquals(title, text(dialog, R.id.title_text));
        assertEquals("Band", text(dialog, R.id.artist_text));
    }

    @Test
    public void aStreamWithoutAStatusPageShowsItsTitleAndIsNotAskedAgain() throws Exception {
        // A body without the status fields is expected to fall back to the track's own title and
        // hide shoutcast_text.
        host.statusPage = "<html><body>Not a status page</body></html>";
        int track = indexOf(false, true);
        pickFromContextMenu(track, 6);
        host.run();

        View dialog = infoDialog();
        assertEquals(adapter().getItem(track).title, text(dialog, R.id.title_text));
        assertTrue(!shown(dialog, R.id.shoutcast_text));
        ShadowDialog.getLatestDialog().dismiss();
        // The request count is noted so the second info request can be shown to reach the server
        // no more.
        int asked = host.requests.size();

        pickFromContextMenu(track, 6);
        host.run();
        infoDialog();
        assertEquals(asked, host.requests.size());
    }

    @Test
    public void infoWithoutATrackEndsInTheFailureToast() {
        // Asks for the info dialog while no track is chosen.
        activity.showDialog(3);
        host.run();

        assertEquals(noTrackToast(), ShadowToast.getTextOfLatestToast());
    }

    /** The toast a screen shows when its info dialog has no track (166779 only closes the dialog). */
    private String noTrackToast() {
        // null matches the screen that shows no toast here; one screen uses its own message and
        // the rest share unable_to_get_track_info.
        switch (screen) {
            case "Audioplayer_1588166779_43e6aa5b91":
                return null;
            case "Audioplayer_1588167499_d25e2354ff":
                return activity.getString(R.string.error_could_not_get_selected_item);
            default:
                return activity.getString(R.string.unable_to_get_track_info);
        }
    }

    @Test
    public void setAsRingtoneMakesTheTrackTheRingtone() {
        // Mounted storage and the write permission are set up before the ringtone entry is picked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int track = indexOf(true, false);
        pickFromContextMenu(track, 1);

        // peekNextStartedService leaves the intent queued, so host.run() below still delivers it
        // to the ringtone service.
        Intent request = shadowOf(activity.getApplication()).peekNextStartedService();
        AudioItem item = request.getParcelableExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM");
        assertTrue(item.isSameAs(adapter().getItem(track)));
        host.run();
        // After delivery a default ringtone URI is expected to be set.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareSendsTheTrackFromTheActionBarAndTheContextMenu() {
        // The action-bar share is compared against the format filled with an empty title.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.listening_to, "")));

        int track = indexOf(true, false);
        // The context-menu share is expected to carry the chosen track's title.
        pickFromContextMenu(track, 4);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                activity.getString(R.string.listening_to, adapter().getItem(track).title)));
    }

    @Test
    public void refreshExpandsThePlaylistThroughTheManager() {
        int before = adapter().getItemCount();
        // Adds an entry to the M3U answer and an item to the feed, so a refresh that reads the
        // remote lists again must grow the adapter past its earlier count.
        host.m3u += "#EXTINF:5,Remote tone\n/remote/tone.wav\n";
        host.feed = host.feed.replace("</channel>", "<item><title>Second</title>"
                + "<enclosure url=\"/remote/second.wav\" /></item></channel>");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        host.run();

        assertTrue(adapter().getItemCount() > before);
    }
}

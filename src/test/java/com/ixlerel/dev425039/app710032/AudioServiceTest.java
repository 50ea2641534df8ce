/*
 * Drives the playback service under Robolectric with start intents like the ones its notification
 * and screens send, then checks the local broadcasts it sends back, its getters and its foreground
 * notification. ShadowMediaPlayer gets a media-info provider that gives every track a length of
 * TRACK_MILLIS and records each data source the player opens, so advancing the main looper's clock
 * drives preparation, playback position and track completion. Before each test, setUp binds the
 * cache service, creates the service and gives it a two-track asset playlist. tearDown destroys
 * both services and clears the static playlist so no test sees another's state.
 */
package com.ixlerel.dev425039.app710032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * The common start of the service's action, broadcast and extra names; the helpers build full
     * names as PREFIX plus "audio.action.", "broadcast." or "extra." and the short name.
     */
    private static final String PREFIX = "com.ixlerel.dev425039.app710032.";
    /**
     * Every track the shadow player prepares reports this length in milliseconds; endTrack idles
     * just past it so the completion fires.
     */
    private static final int TRACK_MILLIS = 1000;

    /**
     * Every broadcast received since setUp or the last clear, in arrival order; last() and
     * states() read from it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    /**
     * Data sources in the order the shadow player opened them, so a test can tell whether the
     * service played a local file or a URL.
     */
    private final List<DataSource> dataSources = new ArrayList<>();

    private Application app;
    private ServiceController<AudioCacheService> cacheController;
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;
    /**
     * Gives each startCommand a new start id, as the system would.
     */
    private int startId;

    @Before
    public void setUp() {
        // MediaInfo takes the duration and the preparation delay, so a delay of 0 lets each track
        // finish preparing as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            dataSources.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0);
        });
        app = RuntimeEnvironment.getApplication();

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ "STATE_CHANGED", "POSITION_CHANGED",
                "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR" }) {
            filter.addAction(PREFIX + "broadcast." + action);
        }
        // An intent's categories must all appear in the filter, so the filter carries
        // CATEGORY_DEFAULT to match broadcasts that are sent with it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        // The service binds the audio cache as the screens do.
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        // Registers the cache service's own binder for its component, so a bindService from the
        // service under test connects to the same cache instance that tests reach through
        // cacheController.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cacheController.get().onBind(new Intent()));
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
        playlist = twoTracks("tone_low.wav", "tone_high.wav");
        service.setPlaylist(playlist);
    }

    @After
    public void tearDown() {
        controller.destroy();
        cacheController.destroy();
        // The field is static and outlives the destroyed service, so it is cleared to keep one
        // test's playlist out of the next.
        AudioService.playlist = null;
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void playStartsTheTrackInTheForeground() {
        // Index 0 selects the first track; send idles the looper, so preparation and the
        // broadcasts are finished before the checks run.
        send("PLAY", 0);

        assertEquals(0, last("TRACK_CHANGED").getIntExtra(PREFIX + "extra.TRACK_INDEX", -1));
        assertEquals("Low tone", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(PREFIX + "extra.NOW_PLAYING_TEXT"));
        // Because the preparation delay is zero, exactly two state broadcasts come out: Preparing,
        // then Playing.
        assertEquals(List.of("Preparing", "Playing"), states());
        assertEquals(0, last("STATE_CHANGED").getIntExtra(PREFIX + "extra.PLAYER_TYPE", -1));
        assertTrue(service.isPlaying());
        assertTrue(service.hasTrack());
        assertEquals(TRACK_MILLIS, service.getDuration());
        assertSame(AudioService.PlaybackState.Playing, playlist.playbackState);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Low tone", notification.extras.getString(Notification.EXTRA_TITLE));
        List<String> buttons = new ArrayList<>();
        // Each button's PendingIntent is unwrapped to the Intent it saved, so the buttons can be
        // compared by action; while a track plays the order is previous, pause, next, stop.
        for (Notification.Action action : notification.actions) {
            buttons.add(shadowOf(action.actionIntent).getSavedIntent().getAction());
        }
        assertEquals(List.of(service.getPreviousAction(), service.getPauseAction(),
                service.getNextAction(), service.getStopAction()), buttons);
    }

    @Test
    public void pauseAndPlayResumeTheSameTrack() {
        send("PLAY", 0);
        // 400 ms of playback pass before the pause, so the later check of a position of at least
        // 400 shows that resuming did not restart the track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        send("PAUSE", -1);

        assertEquals("Paused", states().get(states().size() - 1));
        assertTrue(service.isPaused());

        // Cleared so that only the broadcasts from the second PLAY are checked: a resume sends one
        // Playing state and no TRACK_CHANGED.
        broadcasts.clear();
        send("PLAY", 0);

        assertEquals(List.of("Playing"), states());
        assertNull(last("TRACK_CHANGED"));
        assertTrue(service.getCurrentPosition() >= 400);
    }

    @Test
    public void trackPausedWhilePreparingStaysPausedUntilPlay() {
        // Preparation now takes 200 ms, so the PAUSE arrives while the track is still preparing;
        // idling for 300 ms lets preparation finish, and the state must stay Paused instead of
        // becoming Playing.
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 200));
        send("PLAY", 0);
        send("PAUSE", -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(List.of("Preparing", "Paused"), states());
        assertTrue(service.hasTrack());

        send("PLAY", 0);

        assertTrue(service.isPlaying());
    }

    @Test
    public void nextAndPreviousChangeTrack() {
        send("PLAY", 0);
        // An index of -1 makes send leave out TRACK_INDEX, so the service moves on from the
        // current track.
        send("NEXT", -1);

        assertEquals(1, last("TRACK_CHANGED").getIntExtra(PREFIX + "extra.TRACK_INDEX", -1));
        assertEquals("High tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());

        send("PREVIOUS", -1);

        assertEquals(0, last("TRACK_CHANGED").getIntExtra(PREFIX + "extra.TRACK_INDEX", -1));
    }

    @Test
    public void stopReleasesTheTrackAndTheNotification() {
        send("PLAY", 0);
        send("STOP", -1);

        assertEquals("Stopped", states().get(states().size() - 1));
        assertTrue(service.isStopped());
        assertFalse(service.hasTrack());
        // With no track loaded, the position reads -1.
        assertEquals(-1, service.getCurrentPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void seekingMovesThePositionAndTellsTheScreens() {
        send("PLAY", 0);
        // The seek is a direct call, not an intent; LocalBroadcastManager delivers on the main
        // looper, so the POSITION_CHANGED broadcast shows up only after idle().
        service.seekTo(600);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(600, last("POSITION_CHANGED").getIntExtra(PREFIX + "extra.SEEK_POSITION", -1));
        assertEquals(600, service.getCurrentPosition());
    }

    @Test
    public void bindingReturnsTheRunningService() {
        Intent start = new Intent(PREFIX + "audio.action.START", null, app, AudioService.class);
        start.putExtra(PREFIX + "extra.PLAYER_TYPE", 0);

        // The binder's serviceRef must point back at the running instance.
        ServiceBinder<?> binder = (ServiceBinder<?>) service.onBind(start);

        assertSame(service, binder.serviceRef.get());
    }

    @Test
    public void remoteTrackPlaysItsCachedCopyWhenThereIsOne() throws Exception {
        // External storage is marked as mounted before the cache is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioCacheService cache = cacheController.get();
        String cachedUri = "http://localhost/tracks/cached.wav";
        // A finished download: the file in the cache and its item pinned.
        cache.downloadFile(cachedUri);
        File copy = new File(cache.getFilePath(cachedUri));
        Files.write(copy.toPath(), new byte[]{ 1, 2, 3 });
        cache.setItemPinned(cachedUri, true);
        // A remote playlist: the first URL has a pinned cached copy and the second has none.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(PREFIX + "Audioplayer_test", "remote");
        builder.items.add(new AudioItem(cachedUri, "Cached", "", AudioItem.TrackType.REMOTE, null, null, null));
        builder.items.add(new AudioItem("http://localhost/tracks/other.wav", "Other", "",
                AudioItem.TrackType.REMOTE, null, null, null));
        service.setPlaylist(builder.build());

        send("PLAY", 0);

        // The cached track must be opened from the local copy's path and is not counted as
        // streaming; after NEXT, the uncached URL is opened directly and counts as streaming.
        assertEquals(DataSource.toDataSource(copy.getPath()), dataSources.get(dataSources.size() - 1));
        assertFalse(service.isStreaming());

        send("NEXT", -1);

        assertEquals(DataSource.toDataSource("http://localhost/tracks/other.wav"),
                dataSources.get(dataSources.size() - 1));
        assertTrue(service.isStreaming());
    }

    // A track that ends moves on by the playlist's repeat and shuffle modes.

    @Test
    public void endedTrackAdvancesAndTheLastOneStopsWithRepeatOff() {
        send("PLAY", 0);
        // The first end moves to track 1; the second end passes the last track, and with repeat
        // off the service stops.
        endTrack();

        assertEquals("High tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());

        endTrack();

        assertTrue(service.isStopped());
    }

    @Test
    public void repeatAllStartsOverAndRepeatOneKeepsTheTrack() {
        // Starting on track 1, the last of two, means the first end wraps to track 0 under repeat
        // all; under repeat one, the next end replays track 0.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send("PLAY", 1);
        endTrack();

        assertEquals("Low tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        endTrack();

        assertEquals("Low tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void shuffleWithRepeatAllPlaysOnFromTheReshuffledStart() {
        // Shuffle is set on the playlist itself; after the end of track 1, repeat all restarts at
        // index 0 of the playlist's order, and the service still reports shuffle.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send("PLAY", 1);
        endTrack();

        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());
        assertSame(playlist.getItem(0), service.getCurrentItem());
        assertSame(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
    }

    // Errors and requests for a playlist the service does not hold.

    @Test
    public void unplayableTrackStopsAndReportsTheError() {
        // The first track's asset cannot be played, so the service must stop, report an error that
        // names the track's title, and broadcast Stopped before ERROR.
        service.setPlaylist(twoTracks("missing.wav", "tone_high.wav"));
        send("PLAY", 0);

        assertEquals("Stopped", states().get(states().size() - 1));
        assertEquals("Unable to play Low tone",
                last("ERROR").getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
        // Intent does not override equals, so indexOf finds these exact broadcasts and their
        // positions give the order in which they arrived.
        int stopped = broadcasts.indexOf(last("STATE_CHANGED"));
        assertTrue(stopped < broadcasts.indexOf(last("ERROR")));
    }

    @Test
    public void playForAnotherPlaylistLoadsItThenPlays() {
        Intent load = new Intent("load-test-playlist");
        // A PLAY for a playlist id the service does not hold, with a PendingIntent the service
        // fires to have that playlist loaded.
        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class);
        play.putExtra(PREFIX + "extra.TRACK_INDEX", 1);
        play.putExtra(PREFIX + "extra.PLAYLIST_ID", "OtherScreen");
        play.putExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getBroadcast(app, 0, load, PendingIntent.FLAG_IMMUTABLE));
        controller.withIntent(play).startCommand(0, ++startId);

        // The shadow application records the PendingIntent's broadcast; the service stays stopped
        // until the playlist arrives.
        assertEquals("load-test-playlist", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(service.isStopped());

        Playlist other = twoTracks("tone_low.wav", "tone_high.wav");
        other.id = "OtherScreen";
        // onPlaylistLoaded is static; once the looper idles, the service holds the new playlist
        // and plays the index that was asked for, 1.
        AudioService.onPlaylistLoaded(other);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(other, service.getPlaylist());
        assertEquals("High tone", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    /**
     * Both tracks are assets with fixed titles, so tests check which track is current by its
     * title.
     */
    private Playlist twoTracks(String firstAsset, String secondAsset) {
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(
                PREFIX + "Audioplayer_test", "Audioplayer_test/playlist_1");
        builder.items.add(new AudioItem(firstAsset, "Low tone", "", AudioItem.TrackType.ASSET, null, null, null));
        builder.items.add(new AudioItem(secondAsset, "High tone", "", AudioItem.TrackType.ASSET, null, null, null));
        return builder.build();
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(PREFIX + "audio.action." + action, null, app, AudioService.class);
        // A negative index leaves the extra out, for actions such as PAUSE, NEXT and STOP.
        if (trackIndex >= 0) {
            intent.putExtra(PREFIX + "extra.TRACK_INDEX", trackIndex);
        }
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", 0);
        controller.withIntent(intent).startCommand(0, ++startId);
        // Local broadcasts and player callbacks run on the main looper, so it is idled before any
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void endTrack() {
        // The extra 10 ms makes sure the looper's clock passes the track's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MILLIS + 10));
    }

    /**
     * Scans the whole list so the latest matching broadcast wins; returns null if none arrived.
     */
    private Intent last(String broadcast) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if ((PREFIX + "broadcast." + broadcast).equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * The STATE extra of each STATE_CHANGED broadcast, in arrival order.
     */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if ((PREFIX + "broadcast.STATE_CHANGED").equals(intent.getAction())) {
                states.add(intent.getStringExtra(PREFIX + "extra.STATE"));
            }
        }
        return states;
    }
}

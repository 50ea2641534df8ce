/*
 * Starts an HTTP server that serves an RSS feed whose two items enclose mp3 URLs and an M3U list
 * with one live entry, points Playlist's remote base URL property at it, and collects every
 * broadcast the manager sends. The manager's static loaded playlist and AudioService's static
 * playlist are reset in setUp, because both outlive any single service instance. handle creates a
 * new intent service for each intent, runs it on the test thread and idles the main looper so the
 * broadcasts arrive. The cancel tests instead keep one instance, so a cancel can reach it while an
 * expansion is running or still queued.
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Drives one playlist manager the way its screen does: intents to the service, answers by local
 * broadcast. Remote entries come from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    private static final String SCREEN = "Audioplayer_1588170228_77c1872474";
    /**
     * Actions and broadcasts use the prefix the manager reports, while extras use the fixed EXTRA
     * prefix.
     */
    private static final String PREFIX = Audioplayer_1588170228_77c1872474_PlaylistManager.getActionPrefix();
    private static final String EXTRA = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.";
    /**
     * The manager saves this file into the app's files directory and loads it from there.
     */
    private static final String FILENAME = SCREEN + "_playlist.json";
    /**
     * One day in milliseconds, used as the load's maximum age; a file back-dated by two days
     * exceeds it.
     */
    private static final long ONE_DAY = 86400000L;

    private HttpServer server;
    private String base;
    /**
     * When true, the feed endpoint answers 404.
     */
    private boolean feedMissing;
    /**
     * Set from the test thread and read on the server's thread, so it is volatile; when set, the
     * feed handler sends CANCEL to this instance while the fetch is still open.
     */
    private volatile Audioplayer_1588170228_77c1872474_PlaylistManager cancelDuringFetch;
    /**
     * When set, the feed handler waits on this latch before it answers, which keeps the manager's
     * worker thread busy with the expansion.
     */
    private volatile CountDownLatch feedHeld;
    private Application app;
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feeds/news.xml", exchange -> {
            if (cancelDuringFetch != null) {
                // The screen's cancel reaches the manager while it waits for the feed.
                cancelDuringFetch.onStartCommand(intent("action.CANCEL"), 0, 2);
            }
            if (feedHeld != null) {
                try {
                    feedHeld.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, since the wait cannot pass the exception on.
                    Thread.currentThread().interrupt();
                }
            }
            String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
                    + "<item><title>Monday</title><description>First</description>"
                    + "<enclosure url=\"" + base + "/audio/monday.mp3\" type=\"audio/mpeg\"/></item>"
                    + "<item><title>Tuesday</title><description>Second</description>"
                    + "<enclosure url=\"" + base + "/audio/tuesday.mp3\" type=\"audio/mpeg\"/></item>"
                    + "</channel></rss>";
            send(exchange, feedMissing ? 404 : 200, feed);
        });
        server.createContext("/lists/radio.m3u", exchange ->
                send(exchange, 200, "#EXTM3U\n#EXTINF:-1,Live radio\n/live\n"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Remote entries are resolved against this property; tearDown clears it so it does not
        // leak into other tests.
        System.setProperty(Playlist.REMOTE_BASE_URL_PROPERTY, base);

        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        Audioplayer_1588170228_77c1872474_PlaylistManager.setLoadedPlaylist(null);
        AudioService.playlist = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(Playlist.REMOTE_BASE_URL_PROPERTY);
    }

    @Test
    public void expandsSavesAndLoadsFresh() {
        // Expanding clears the playlist the audio service held; the later load puts the loaded
        // playlist back there.
        AudioService.playlist = screenPlaylist();
        handle(expandIntent());
        assertNull(AudioService.playlist);

        assertEquals(PlaylistStatus.SAVED, Audioplayer_1588170228_77c1872474_PlaylistManager.readStatus(app));
        assertTrue(received("PLAYLIST_EXPANDED") != null && received("PLAYLIST_SAVED") != null);
        Playlist expanded = Audioplayer_1588170228_77c1872474_PlaylistManager.getLoadedPlaylist();
        // Four entries: index 0 is an asset, index 2 is the feed's second item and can be cached,
        // and index 3 is the M3U live entry, whose path /live is resolved against the server base.
        assertEquals(4, expanded.size());
        assertEquals("tone_high.wav", expanded.getItem(0).uri);
        assertTrue(expanded.getItem(0).isAsset());
        assertEquals("Tuesday", expanded.getItem(2).title);
        assertTrue(expanded.getItem(2).isCacheable());
        assertEquals(base + "/live", expanded.getItem(3).uri);
        assertTrue(expanded.getItem(3).type.isLive());

        // Clearing the static copy makes the load read the saved file instead of reusing the
        // expanded playlist.
        Audioplayer_1588170228_77c1872474_PlaylistManager.setLoadedPlaylist(null);
        broadcasts.clear();
        // The file was just written, so a one-day maximum age finds it FRESH; the loaded playlist
        // must match the expanded one in items and order.
        handle(loadIntent(ONE_DAY));

        assertEquals(PlaylistStatus.FRESH, Audioplayer_1588170228_77c1872474_PlaylistManager.readStatus(app));
        assertNotNull(received("PLAYLIST_LOADED"));
        Playlist loaded = Audioplayer_1588170228_77c1872474_PlaylistManager.getLoadedPlaylist();
        assertTrue(loaded.isSameAs(expanded) && loaded.hasSameOrder(expanded));
        assertSame(loaded, AudioService.playlist);
    }

    @Test
    public void staleOrMissingFileIsNotLoaded() throws Exception {
        // No file exists yet, so the status carried is NOT_FOUND.
        handle(loadIntent(ONE_DAY));
        assertEquals(PlaylistStatus.NOT_FOUND.name(), received("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        // Saves the screen playlist and then back-dates the file by two days, so a one-day maximum
        // age gives STALE and nothing is loaded.
        new Playlist.PlaylistLoader(screenPlaylist()).save(app, FILENAME);
        File file = new File(app.getFilesDir(), FILENAME);
        assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * ONE_DAY));
        broadcasts.clear();
        handle(loadIntent(ONE_DAY));

        assertEquals(PlaylistStatus.STALE.name(), received("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
        assertNull(Audioplayer_1588170228_77c1872474_PlaylistManager.getLoadedPlaylist());
    }

    @Test
    public void failedFetchIsAnExpandError() {
        feedMissing = true;
        // A 404 for the feed gives an ERROR broadcast with ERROR_EXPANDING, and the loaded
        // playlist is left empty.
        handle(expandIntent());

        assertEquals(PlaylistStatus.ERROR_EXPANDING.name(), received("ERROR").getStringExtra(EXTRA + "STATUS"));
        assertEquals(0, Audioplayer_1588170228_77c1872474_PlaylistManager.getLoadedPlaylist().size());
    }

    @Test
    public void cancelStopsARunningExpansion() {
        IntentServiceController<Audioplayer_1588170228_77c1872474_PlaylistManager> controller =
                Robolectric.buildIntentService(Audioplayer_1588170228_77c1872474_PlaylistManager.class, expandIntent()).create();
        // handleIntent runs on the test thread, and the feed handler delivers the cancel from the
        // server thread while the fetch is open.
        cancelDuringFetch = controller.get();
        controller.handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // The cancel must be written as the status and broadcast as an ERROR, and the save asked
        // for by SAVE_AFTER_EXPANDING must not happen.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1588170228_77c1872474_PlaylistManager.readStatus(app));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), received("ERROR").getStringExtra(EXTRA + "STATUS"));
        assertNull(received("PLAYLIST_SAVED"));
    }

    @Test
    public void cancelBeforeAQueuedExpansionIsReportedOnce() {
        IntentServiceController<Audioplayer_1588170228_77c1872474_PlaylistManager> controller =
                Robolectric.buildIntentService(Audioplayer_1588170228_77c1872474_PlaylistManager.class, expandIntent()).create();
        // The cancel reaches the instance before its queued expansion is handled; the check allows
        // exactly one ERROR broadcast for the two.
        controller.get().onStartCommand(intent("action.CANCEL"), 0, 1);
        controller.handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1588170228_77c1872474_PlaylistManager.readStatus(app));
        assertEquals(1, broadcasts.stream().filter(b -> b.getAction().endsWith("broadcast.ERROR")).count());
    }

    @Test
    public void cancelLeavesAQueuedSaveToRun() throws Exception {
        // The held feed keeps the expansion running on the worker thread while the save and the
        // cancel queue up behind it.
        feedHeld = new CountDownLatch(1);
        Audioplayer_1588170228_77c1872474_PlaylistManager service =
                Robolectric.buildIntentService(Audioplayer_1588170228_77c1872474_PlaylistManager.class).create().get();
        service.onStartCommand(expandIntent(), 0, 1);
        Intent save = intent("action.SAVE");
        save.putExtra(EXTRA + "FILENAME", FILENAME);
        service.onStartCommand(save, 0, 2);
        service.onStartCommand(intent("action.CANCEL"), 0, 3);

        // Stopping now would quit the worker with the save still queued behind the expansion.
        assertFalse(shadowOf(service).isStoppedBySelf());
        feedHeld.countDown();
        // Polls for up to 100 × 100 ms for the queued save to write the file once the feed is
        // released.
        for (int i = 0; i < 100 && !new File(app.getFilesDir(), FILENAME).exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(app.getFilesDir(), FILENAME).exists());
    }

    /**
     * What the screen hands over before asking for an expansion.
     */
    private Playlist screenPlaylist() {
        // An AUTOMATIC, shuffled playlist whose id and name tie it to this screen.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(app);
        builder.id = "com.ixlerel.dev425039.app710032." + SCREEN;
        builder.name = SCREEN + "/playlist_17";
        builder.type = Playlist.PlaylistType.AUTOMATIC;
        builder.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        return builder.build();
    }

    private Intent expandIntent() {
        // Each call replaces the manager's static loaded playlist with a new screen playlist,
        // which is the one the expansion works on.
        Audioplayer_1588170228_77c1872474_PlaylistManager.setLoadedPlaylist(screenPlaylist());
        Intent intent = intent("action.EXPAND");
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1588170228_77c1872474_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1588170228_77c1872474_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588170228_77c1872474_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1588170228_77c1872474_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        // Makes the expansion save to FILENAME when it finishes.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    private Intent loadIntent(long maxAge) {
        Intent intent = intent("action.LOAD");
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    private Intent intent(String action) {
        return new Intent(PREFIX + action, null, app, Audioplayer_1588170228_77c1872474_PlaylistManager.class);
    }

    private void handle(Intent intent) {
        // A new service instance for each intent, run to completion on the test thread.
        Robolectric.buildIntentService(Audioplayer_1588170228_77c1872474_PlaylistManager.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent received(String name) {
        // Returns the earliest broadcast with that name, or null if none arrived.
        for (Intent intent : broadcasts) {
            if ((PREFIX + "broadcast." + name).equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // If the manager has already hung up, the IOException is dropped and the exchange is still
        // closed.
        try {
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (IOException e) {
            // the manager hung up after a cancel
        }
        exchange.close();
    }
}

/*
 * The test starts a loopback HTTP server serving TRACK and listens for AudioCache local
 * broadcasts. bindAsScreen binds a created service and selects an index file, as a screen would,
 * before any call is made on it. runStartedServices then runs, one at a time, the intent services
 * that calls such as downloadFile start, idling the main looper after each. idleUntil polls for
 * work done on background threads. tearDown destroys every bound service and clears the static
 * maps, so no state leaks into the next test.
 */
package com.ixlerel.dev425039.app710032;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives AudioCacheService the way a screen does: binds it, selects the shared index file, merges
 * its own one, and downloads, deletes and saves through it. The services it starts run in turn,
 * FileDownloader fetching from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final String SHARED_INDEX = "audio_cache.dat";
    /**
     * This per-screen index is merged into SHARED_INDEX and then deleted in one test.
     */
    private static final String SCREEN_INDEX = "Audioplayer_1588167640_6d46947d6c_cache.dat";
    /**
     * These are the bytes the server sends, compared byte for byte with the cached file.
     */
    private static final byte[] TRACK = "RIFF fake wave bytes".getBytes();

    private Application app;
    private HttpServer server;
    private String trackUri;
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * The ERROR_MESSAGE extras of the ERROR broadcasts, which carry the downloader's message.
     */
    private final List<String> errors = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the last segment of the action is kept, so "...AudioCache.broadcast.DOWNLOADED"
            // is stored as "DOWNLOADED".
            broadcasts.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            if (intent.getAction().endsWith("ERROR")) {
                errors.add(intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE"));
            }
        }
    };
    /**
     * Services bound so far; LocalBroadcastManager is a singleton, so every one is destroyed
     * before the next test.
     */
    private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which is read back when building the URLs;
        // binding to loopback keeps the server local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/track.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The exact Content-Length is sent, so the downloader receives a complete body of
            // TRACK.length bytes.
            exchange.sendResponseHeaders(200, TRACK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(TRACK);
            }
        });
        server.start();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        trackUri = base + "/track.wav";

        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOADED", "DELETED", "ERROR", "LOADED"}) {
            filter.addAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast." + action);
        }
        // The broadcasts carry CATEGORY_DEFAULT, so the filter must list it or none of the four
        // actions would match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        server.stop(0);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        for (ServiceController<AudioCacheService> service : services) {
            service.destroy();
        }
        // The maps are static, so they would outlive the test.
        AudioCacheService.putMap(SHARED_INDEX, null);
        AudioCacheService.putMap(SCREEN_INDEX, null);
    }

    @Test
    public void downloadsTrackIntoTheSelectedIndex() throws Exception {
        AudioCacheService cache = bindAsScreen(SHARED_INDEX);

        // runStartedServices is needed because downloadFile only starts the downloader; without it
        // the item would not be DOWNLOADED yet.
        assertTrue(cache.downloadFile(trackUri));
        runStartedServices();

        CacheItem item = cache.getCacheItem(trackUri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.pinned);
        assertArrayEquals(TRACK, Files.readAllBytes(new File(cache.getFilePath(trackUri)).toPath()));
        assertTrue(broadcasts.contains("DOWNLOADED"));

        // A track already in the cache is not downloaded again, nor kept in the foreground.
        assertTrue(cache.downloadFile(trackUri));
        // The second downloadFile finds the track cached and leaves the foreground stopped.
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void savedIndexLoadsBackInANewService() {
        AudioCacheService cache = bindAsScreen(SHARED_INDEX);
        cache.downloadFile(trackUri);
        // The finished download saves the index.
        runStartedServices();
        String path = cache.getFilePath(trackUri);
        // Removing the controller from services keeps tearDown from destroying it a second time.
        services.remove(0).destroy();
        // A new process starts without the maps of the old one.
        AudioCacheService.putMap(SHARED_INDEX, null);

        AudioCacheService reloaded = bindAsScreen(SHARED_INDEX);
        // Whatever the new binding started is run, so the index is read back from its file before
        // the asserts.
        runStartedServices();

        assertEquals(CacheItem.CacheState.DOWNLOADED, reloaded.getCacheItem(trackUri).state);
        assertEquals(path, reloaded.getFilePath(trackUri));
        assertTrue(broadcasts.contains("LOADED"));
    }

    @Test
    public void deletesCachedFile() {
        AudioCacheService cache = bindAsScreen(SHARED_INDEX);
        cache.downloadFile(trackUri);
        runStartedServices();
        File file = new File(cache.getFilePath(trackUri));

        assertTrue(cache.deleteCachedFile(trackUri));
        // The file is deleted on AsyncFileDeleter's background thread, so the test waits for the
        // DELETED broadcast rather than running services.
        idleUntil(() -> broadcasts.contains("DELETED"));

        assertFalse(file.exists());
        CacheItem item = cache.getCacheItem(trackUri);
        // After deletion the item stays in the index, back in READY and unpinned.
        assertEquals(CacheItem.CacheState.READY, item.state);
        assertFalse(item.pinned);
    }

    @Test
    public void failedDownloadSetsErrorState() {
        AudioCacheService cache = bindAsScreen(SHARED_INDEX);
        // No server context matches "/missing.wav", so the server answers 404.
        String missing = trackUri.replace("track.wav", "missing.wav");

        cache.downloadFile(missing);
        runStartedServices();

        assertEquals(CacheItem.CacheState.ERROR, cache.getCacheItem(missing).state);
        assertTrue(errors.contains("HTTP 404 for " + missing));
    }

    @Test
    public void screenIndexIsMergedIntoTheSharedOneAndDeleted() {
        AudioCacheService screen = bindAsScreen(SCREEN_INDEX);
        screen.downloadFile(trackUri);
        runStartedServices();
        services.remove(0).destroy();
        // Dropping the in-memory map leaves the index file on disk as the only record of the item,
        // which the merge must read.
        AudioCacheService.putMap(SCREEN_INDEX, null);
        File screenIndex = app.getFileStreamPath(SCREEN_INDEX);
        assertTrue(screenIndex.exists());

        AudioCacheService cache = bindAsScreen(SHARED_INDEX);
        cache.mergeAndDelete(SCREEN_INDEX);
        runStartedServices();
        // The screen's index file is deleted on a background thread, so the test polls until it is
        // gone.
        idleUntil(() -> !screenIndex.exists());

        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getCacheItem(trackUri).state);
        assertNull(AudioCacheService.getMap(SCREEN_INDEX));
        // A merged file is not asked for again.
        cache.mergeAndDelete(SCREEN_INDEX);
        // A merge the service has already done starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadFinishedAfterSwitchingFilesUpdatesItsOwnIndex() throws Exception {
        AudioCacheService cache = bindAsScreen(SCREEN_INDEX);
        cache.downloadFile(trackUri);
        // The download was started under SCREEN_INDEX; the switch happens before the downloader
        // runs.
        cache.selectFile(SHARED_INDEX);

        runStartedServices();

        // The finished download is recorded in the index it started under, so the now-selected
        // shared map does not get the item.
        assertFalse(cache.hasItem(trackUri));
        CacheItem saved = AudioCacheMap.read(app.getFileStreamPath(SCREEN_INDEX)).getItem(trackUri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, saved.state);
        assertTrue(broadcasts.contains("DOWNLOADED"));
    }

    @Test
    public void nothingIsDownloadedWhileStorageIsNotWritable() {
        AudioCacheService cache = bindAsScreen(SHARED_INDEX);
        // Storage is switched to read-only after binding, which refuses downloads but still counts
        // as available storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);

        assertFalse(cache.downloadFile(trackUri));
        assertFalse(CachePolicy.canDownload());
        assertTrue(CachePolicy.isStorageAvailable());
    }

    @Test
    public void mapOverCapacityDropsLeastRecentlyUsedUnpinnedItemAndItsFile() throws Exception {
        List<String> deleted = new ArrayList<>();
        // The capacity is 2, and the listener records each eviction as the key plus whether its
        // file was deleted.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, result) -> deleted.add(key + (result ? " deleted" : " kept")));
        new File(map.getDirectory()).mkdirs();
        String path = map.newFilePath("a");
        Files.write(new File(path).toPath(), TRACK);
        // Item "a" gets a real file so its eviction has something to delete; "p" is pinned and
        // cannot be evicted.
        map.setFilePath("a", path);
        map.setPinned("p", true);

        // The third item goes over capacity 2, so the least recently used unpinned item, "a", is
        // dropped; its file is deleted asynchronously, hence the wait.
        map.setState("b", CacheItem.CacheState.QUEUED);
        idleUntil(() -> !deleted.isEmpty());

        assertFalse(map.contains("a"));
        assertTrue(map.contains("p") && map.contains("b"));
        assertEquals("a deleted", deleted.get(0));
        assertFalse(new File(path).exists());
    }

    /**
     * Binds the service as the screens do and selects the index file in onServiceConnected.
     */
    private AudioCacheService bindAsScreen(String indexFile) {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.add(controller);
        AudioCacheService created = controller.get();
        // The shadow application hands this service's binder to bindService, so the client gets
        // the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), created.onBind(null));
        AudioCacheService[] bound = new AudioCacheService[1];
        app.bindService(new Intent(app, AudioCacheService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
                bound[0].selectFile(indexFile);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling runs onServiceConnected; without it bound[0] would still be null on return.
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    /**
     * Runs the intent services started so far, and those they lead to, in order.
     */
    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                // A started service that is not an IntentService is taken off the queue without
                // being run.
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    // handleIntent runs onHandleIntent synchronously on the test thread.
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Idling after each service delivers its broadcasts and posted work, and the loop also
            // picks up services that this one started.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets AsyncFileDeleter finish on its background thread and post its result.
     */
    private static void idleUntil(BooleanSupplier condition) {
        // The loop polls up to 500 times, 10 ms apart (about 5 s), before the final assert fails.
        for (int i = 0; (i < 500) && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

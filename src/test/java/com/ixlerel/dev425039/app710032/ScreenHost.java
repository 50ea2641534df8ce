package com.ixlerel.dev425039.app710032;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Does the host's part for a screen under Robolectric: starts the screen from its launcher entry,
 * binds it to the app's services, and hands each intent the app starts to its service, as the
 * system would. A local HTTP server, which the remote base address setting points at, plays the
 * remote servers: it answers a live stream's status page, M3U playlists and RSS feeds.
 */
final class ScreenHost {

    /** Length of every track, as the media player reports it. */
    static final int TRACK_MILLIS = 5000;

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService;
    final AudioCacheService cacheService;
    final HttpServer server;
    /** What the server answers: the status page, then the playlist's and the feed's entries. */
    String statusPage = "<html><body>5,1,12,100,4,128,Band - Song</body></html>";
    String m3u = "#EXTM3U\n#EXTINF:-1,Live radio\n/live\n";
    String feed = "<rss><channel><title>Feed</title><item><title>Episode</title>"
            + "<enclosure url=\"/remote/episode.wav\" /></item></channel></rss>";
    /** The audio service's bind intent for the cache service. */
    private final Intent cacheIntent;
    /** The screens started, stopped again by close() as the system would. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Paths the server was asked for, in order. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private int startId;

    ScreenHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String body = path.endsWith("/7.html") ? statusPage : path.endsWith(".m3u") ? m3u
                    : path.endsWith(".xml") || path.endsWith(".rss") ? feed : null;
            byte[] bytes = (body != null ? body : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(Playlist.REMOTE_BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // The audio service binds the cache service when it is created; the screens bind the
        // audio service.
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(cacheIntent));
        ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class);
        audioService = audio.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(app, AudioService.class)));
        audio.create();
    }

    /** Starts the screen the launcher lists under the given class name, and lets it settle. */
    Activity start(String screen) throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());

        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(app.getPackageName() + "." + screen)) {
                Intent launch = new Intent(main).setClassName(app, info.activityInfo.name);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup();
                screens.add(controller);
                run();
                return controller.get();
            }
        }

        throw new IllegalArgumentException("No launcher entry for " + screen);
    }

    /** Recreates the screen started last, as a rotation does. */
    Activity recreate() {
        ActivityController<? extends Activity> screen = screens.get(screens.size() - 1);
        screen.recreate();
        return screen.get();
    }

    /** Runs what is due on the main thread and hands started intents to their services until none is left. */
    void run() {
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric lists bind intents with the started ones; the cache service's is only a bind.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!intent.filterEquals(cacheIntent)) {
                deliver(intent);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Runs the host until the condition holds (for work on background threads), at most five seconds. */
    void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            run();
        }
    }

    /**
     * Stops and destroys the screens it started, so their receivers do not outlive the test, stops
     * the server and drops the setting that points at it.
     */
    void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop(0);
        System.clearProperty(Playlist.REMOTE_BASE_URL_PROPERTY);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) {
        String name = intent.getComponent().getClassName();

        if (name.equals(AudioService.class.getName())) {
            audioService.onStartCommand(intent, 0, ++startId);
        } else if (name.equals(AudioCacheService.class.getName())) {
            cacheService.onStartCommand(intent, 0, ++startId);
        } else {
            try {
                Class<?> service = Class.forName(name);

                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

package com.ixlerel.dev425039.app710032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    /**
     * Bytes in one mebibyte, 1,048,576.
     */
    private static final int MB = 1024 * 1024;

    private HttpServer server;
    private String base;
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * The slow endpoint opens midway once it has flushed its first 3 MB; resume lets it write the
     * rest.
     */
    private final CountDownLatch midway = new CountDownLatch(1);
    private final CountDownLatch resume = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port; base is built from the actual port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The length is declared up front, so the downloader knows the 5 MB total it reports
            // in EXTRA_TOTAL_BYTES.
            exchange.sendResponseHeaders(200, 5 * MB);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[5 * MB]);
            }
        });
        server.createContext("/page", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            byte[] body = "<html></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Declares 6 MB but sends only 3 MB, then waits up to 10 s for resume, so the download
            // is still open when the cancel arrives.
            exchange.sendResponseHeaders(200, 6 * MB);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[3 * MB]);
                out.flush();
                midway.countDown();
                resume.await(10, TimeUnit.SECONDS);
                out.write(new byte[3 * MB]);
            } catch (Exception ignored) {
                // the client went away after the cancel
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        IntentFilter filter = new IntentFilter();
        filter.addAction(FileDownloader.BROADCAST_PROGRESS);
        filter.addAction(FileDownloader.BROADCAST_DOWNLOADING);
        filter.addAction(FileDownloader.BROADCAST_DOWNLOADED);
        filter.addAction(FileDownloader.BROADCAST_CANCELLED);
        filter.addAction(FileDownloader.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Releases resume in case a handler is still waiting on it; stop(0) shuts the server
        // without waiting for open exchanges to finish.
        resume.countDown();
        server.stop(0);
    }

    private Intent request(String path, File to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, base + path);
        intent.putExtra(FileDownloader.EXTRA_TO_PATH, to.getAbsolutePath());
        intent.putExtra(FileDownloader.EXTRA_ACCEPT_HEADER, "audio/*");
        intent.putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, new ArrayList<>(Collections.singletonList("text/html")));
        return intent;
    }

    private List<String> actions() {
        // Local broadcasts are delivered on the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Keeps the text after the last dot, so an action reads as PROGRESS, ERROR and so on.
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    @Test
    public void downloadsWithProgressAndWritesTheFile() throws Exception {
        File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "track.mp3");
        // handleIntent runs the whole download on the test thread, so every broadcast has been
        // sent when it returns.
        Robolectric.buildIntentService(FileDownloader.class, request("/track.mp3", to)).create().handleIntent();

        assertEquals(List.of("DOWNLOADING", "PROGRESS", "PROGRESS", "PROGRESS", "DOWNLOADED"), actions());
        Intent progress = broadcasts.get(1);
        // Reported once another 2 MB (the least buffer size) has arrived, whatever the read sizes.
        long firstReport = progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0);
        assertTrue(firstReport >= 2 * MB && firstReport < 3 * MB);
        assertEquals(5 * MB, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
        // The fifth broadcast, DOWNLOADED, names the file that was written.
        assertEquals(to.getAbsolutePath(), broadcasts.get(4).getStringExtra(FileDownloader.EXTRA_TO_PATH));
        assertEquals(5 * MB, Files.size(to.toPath()));
    }

    @Test
    public void unacceptableMimeTypeAndMissingParametersGiveErrors() {
        File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.mp3");
        // The page's text/html type is on the unacceptable list: the result is DOWNLOADING then
        // ERROR, the message names the type, and no file is left.
        Robolectric.buildIntentService(FileDownloader.class, request("/page", to)).create().handleIntent();
        assertEquals(List.of("DOWNLOADING", "ERROR"), actions());
        assertTrue(broadcasts.get(1).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE).contains("text/html"));
        assertFalse(to.exists());

        broadcasts.clear();
        // With no destination path, the only broadcast is ERROR, and no DOWNLOADING comes before
        // it.
        Intent noTarget = request("/track.mp3", to).putExtra(FileDownloader.EXTRA_TO_PATH, (String) null);
        Robolectric.buildIntentService(FileDownloader.class, noTarget).create().handleIntent();
        assertEquals(List.of("ERROR"), actions());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File to = new File(app.getCacheDir(), "slow.mp3");
        // Started through startCommand rather than handleIntent, so the download runs on the
        // service's worker thread while the test thread stays free to send the cancel.
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class, request("/slow.mp3", to)).create();
        controller.startCommand(0, 1);
        assertTrue(midway.await(10, TimeUnit.SECONDS));

        Intent cancel = new Intent(app, FileDownloader.class).setAction(FileDownloader.ACTION_CANCEL);
        cancel.putExtra(FileDownloader.EXTRA_FROM_URI, base + "/slow.mp3");
        // The cancel names the same source URI and goes straight to onStartCommand; resume then
        // lets the server write again so the blocked read can return.
        controller.get().onStartCommand(cancel, 0, 2);
        resume.countDown();

        // Polls for up to 10 s, idling the looper on each pass through actions(), until two
        // CANCELLED broadcasts have arrived.
        long end = System.currentTimeMillis() + 10000;
        while (actions().stream().filter("CANCELLED"::equals).count() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<String> actions = actions();
        assertEquals(2, actions.stream().filter("CANCELLED"::equals).count());
        assertFalse(actions.contains("DOWNLOADED"));
        assertFalse(actions.contains("ERROR"));
        assertFalse(to.exists());
    }
}

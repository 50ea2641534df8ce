/*
 * Each test sets what the local server returns, runs one task whose callback adds whatever it
 * receives to results, and waits for those results to reach the main thread. The server records
 * the path of each request, so a test can check which page the stream task asked for. The tag
 * tests load ShadowMediaMetadataRetriever with values or exceptions keyed by a path or a data
 * source before the task runs.
 */
package com.ixlerel.dev425039.app710032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The info tasks: a live stream's status page from a local server, and the tags of a file and an
 * asset.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTasksTest {

    private HttpServer server;
    /**
     * The handler reads page and pageStatus on each request, so a test sets them before it runs a
     * task.
     */
    private String page;
    private int pageStatus;
    private final List<String> requests = new ArrayList<>();
    /**
     * Holds StreamInfo or TrackInfo objects, "url code" error strings, or nulls, in callback
     * order.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // The length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(pageStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String streamUrl() {
        // The stream URL's path is "/;stream.mp3"; the status page is expected to be requested at
        // "/7.html" on the same host and port.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private final StreamInfoTask.LoadCallback streamCallback = new StreamInfoTask.LoadCallback() {
        @Override
        public void onLoaded(StreamInfo streamInfo) {
            results.add(streamInfo);
        }

        @Override
        public void onError(String url, int errorCode) {
            // An error is recorded as the URL and the code joined by a space, so it can be
            // compared as one string.
            results.add(url + " " + errorCode);
        }
    };

    private final InfoCallback infoCallback = new InfoCallback() {
        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            results.add(trackInfo);
        }
    };

    /** Waits until count results have reached the main thread. */
    private void awaitResults(int count) throws InterruptedException {
        // Waits at most 1000 passes of 10 ms, idling the main looper each time so results the
        // tasks post there are delivered; a timeout shows up as a failed size check.
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void streamStatusPageIsReadFromTheStreamServer() throws Exception {
        // The body is a list of comma-separated fields; the checks map them in order to 5 current,
        // status 1, 12 peak, 100 max, 4 unique and 128 bitrate, and the rest, commas included, is
        // the song title with &amp; turned into &.
        page = "<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>5,1,12,100,4,128,Band - Song, Part 2 &amp; more</body></html>";
        pageStatus = 200;
        new StreamInfoTask(streamCallback).execute(new String[]{streamUrl()});
        awaitResults(1);

        assertEquals("[/7.html]", requests.toString());
        assertEquals(1, results.size());
        StreamInfo info = (StreamInfo) results.get(0);
        assertEquals(5, info.currentListeners);
        assertEquals(1, info.status);
        assertEquals(12, info.peakListeners);
        assertEquals(100, info.maxListeners);
        assertEquals(4, info.uniqueListeners);
        assertEquals(128, info.bitrate);
        assertEquals("Band - Song, Part 2 & more", info.getSongTitle());
    }

    @Test
    public void unusableStatusPageReportsTheStreamUrlThenNull() throws Exception {
        page = "<html><body>Not a status page</body></html>";
        pageStatus = 200;
        new StreamInfoTask(streamCallback).execute(new String[]{streamUrl()});
        // Each failing task gives two results, an error string and then onLoaded(null), so the
        // test waits for 2 and then for 4.
        awaitResults(2);
        // A 404 is reported as ERROR_UNREACHABLE, while a readable page that is not a status page
        // gives ERROR_BAD_PAGE.
        pageStatus = 404;
        new StreamInfoTask(streamCallback).execute(new String[]{streamUrl()});
        awaitResults(4);

        assertEquals(4, results.size());
        assertEquals(streamUrl() + " " + StreamInfoTask.ERROR_BAD_PAGE, results.get(0));
        assertNull(results.get(1));
        assertEquals(streamUrl() + " " + StreamInfoTask.ERROR_UNREACHABLE, results.get(2));
        assertNull(results.get(3));
    }

    @Test
    public void fileTagsAreReadAndMissingTagsAreBlank() throws Exception {
        String path = "/sdcard/Music/track.mp3";
        // Only the title, artist and year are set; the check requires the missing album and genre
        // to come back as empty strings.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        new FileInfoTask(infoCallback).execute(new String[]{path});
        awaitResults(1);

        TrackInfo info = (TrackInfo) results.get(0);
        assertEquals("Song", info.title);
        assertEquals("Band", info.artist);
        assertEquals("", info.album);
        assertEquals("1999", info.year);
        assertEquals("", info.genre);
    }

    @Test
    public void unreadableFileGivesNull() throws Exception {
        String path = "/sdcard/Music/broken.mp3";
        // The retriever throws for this path, and the task must pass null to onTrackInfo instead.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("unreadable"));
        new FileInfoTask(infoCallback).execute(new String[]{path});
        awaitResults(1);

        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void assetTagsAreReadThroughItsFileDescriptor() throws Exception {
        // A 64-byte temporary file backs a real AssetFileDescriptor; the tags are keyed by its
        // FileDescriptor with offset 0 and length 64, so the task finds them only by setting
        // exactly that source.
        File file = File.createTempFile("asset", ".wav");
        Files.write(file.toPath(), new byte[64]);
        AssetFileDescriptor descriptor = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
        DataSource source = DataSource.toDataSource(descriptor.getFileDescriptor(), 0, 64);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Jazz");
        new AssetInfoTask(infoCallback).execute(new AssetFileDescriptor[]{descriptor});
        awaitResults(1);

        TrackInfo info = (TrackInfo) results.get(0);
        assertEquals("Album", info.album);
        assertEquals("Jazz", info.genre);
        assertEquals("", info.title);
        file.delete();
    }
}

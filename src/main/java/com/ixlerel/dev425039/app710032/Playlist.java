package com.ixlerel.dev425039.app710032;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A screen's list of tracks with its play position, shuffle and repeat modes. Built from a
 * screen's resource arrays by {@link PlaylistExpander}, saved to and read from the app's files
 * folder by {@link PlaylistLoader}.
 */
public class Playlist {

    public enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    public enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    /**
     * Why the playlist moves on: the user asked for the next track, or the current one ended.
     */
    public enum AdvanceReason {
        MANUAL,
        TRACK_ENDED
    }

    /**
     * How a playlist came about. AUTOMATIC lists are made from a screen's resource arrays.
     */
    public enum PlaylistType {
        AUTOMATIC
    }

    /**
     * System property holding the address that relative remote entries of the resource arrays are
     * resolved against.
     */
    public static final String REMOTE_BASE_URL_PROPERTY = "com.ixlerel.dev425039.app710032.remote_base_url";

    private static final String DEFAULT_REMOTE_BASE_URL = "http://localhost";

    private static Random random;

    /**
     * The owner of the list (the screen's class name). With name, it tells lists apart.
     */
    public String id;
    public String name;
    public String title;
    public String description;
    public String artwork;
    public String author;
    public String genre;
    /**
     * Asset folder that the items' asset paths are relative to; null or empty for the assets root.
     */
    public String folder;
    public PlaylistType type;
    public List<AudioItem> items = new ArrayList<AudioItem>();
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private int currentIndex = -1;

    Playlist() {
    }

    /**
     * Creates the random generator that shuffling uses, once.
     */
    public static synchronized void ensureInitialized() {
        if (random == null) {
            random = new Random();
        }
    }

    /**
     * True when an entry of the arrays is a remote feed or playlist, which expanding replaces by
     * the tracks it lists.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            AudioItem.TrackType type = parseType(types[i]);
            if ((type == AudioItem.TrackType.FEED || type == AudioItem.TrackType.PLAYLIST)
                    && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Moves the play position; an index outside the list leaves no current track (-1).
     */
    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when other is the same list (same owner and name), whatever its order or position.
     */
    public boolean isSameAs(Playlist other) {
        return other != null && equal(id, other.id) && equal(name, other.name);
    }

    /**
     * True when other holds the same items in the same order.
     */
    public boolean hasSameOrder(Playlist other) {
        return other != null && items.equals(other.items);
    }

    /**
     * True when o is this list or the same list with the same items in the same order.
     */
    public boolean matches(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Playlist)) {
            return false;
        }
        Playlist other = (Playlist) o;
        return isSameAs(other) && hasSameOrder(other);
    }

    /**
     * Puts the items in a random order. The current track stays current and moves to the front,
     * so advancing plays every other track once.
     */
    public void shuffle() {
        ensureInitialized();
        AudioItem current = getCurrentItem();
        if (current != null) {
            items.remove(currentIndex);
        }
        Collections.shuffle(items, random);
        if (current != null) {
            items.add(0, current);
            currentIndex = 0;
        }
    }

    /**
     * Moves to the next track and returns true when there is one to play. A track that ended is
     * played again in ONE_TRACK mode. After the last track the list starts over (reshuffled in
     * SHUFFLE mode); playback goes on only when the user asked or a repeat mode is on.
     */
    public boolean advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            currentIndex = -1;
            return false;
        }
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
            return true;
        }
        currentIndex = -1;
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            shuffle();
        }
        currentIndex = 0;
        return reason == AdvanceReason.MANUAL || repeatMode != RepeatMode.OFF;
    }

    /**
     * Moves to the previous track, from the first to the last one.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            currentIndex = -1;
            return false;
        }
        currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
        return true;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static AudioItem.TrackType parseType(String type) {
        if (type == null || type.length() == 0) {
            return AudioItem.TrackType.ASSET;
        }
        try {
            return AudioItem.TrackType.valueOf(type.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return AudioItem.TrackType.ASSET;
        }
    }

    /**
     * Turns a resource entry into an address: remote entries without a scheme are resolved
     * against the remote base URL setting, asset entries stay as they are.
     */
    static String resolve(String file, AudioItem.TrackType type) {
        if (type == AudioItem.TrackType.ASSET || file.contains("://")) {
            return file;
        }
        String base = System.getProperty(REMOTE_BASE_URL_PROPERTY, DEFAULT_REMOTE_BASE_URL);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (file.startsWith("/") ? file : "/" + file);
    }

    /**
     * Reads and writes a playlist file in the app's files folder. The file is read and written
     * whole; its age is the file's modification time.
     */
    public static class PlaylistLoader {

        public enum LoaderState {
            PENDING,
            RUNNING,
            DONE,
            FAILED,
            CANCELLED
        }

        /**
         * Set to CANCELLED from another thread to stop a load or save.
         */
        public volatile LoaderState state = LoaderState.PENDING;

        /**
         * When the opened file was written, in milliseconds since the epoch.
         */
        public long timestamp;

        private final Playlist playlist;
        private String content;

        public PlaylistLoader() {
            this(null);
        }

        /**
         * A loader that saves the given playlist.
         */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }

        /**
         * Reads the whole file and its time. Throws FileNotFoundException when there is no file.
         */
        public void load(Context context, String filename) throws IOException {
            if (!start()) {
                return;
            }
            File file = new File(context.getFilesDir(), filename);
            FileInputStream in;
            try {
                in = context.openFileInput(filename);
            } catch (IOException e) {
                fail();
                throw e;
            }
            try {
                timestamp = file.lastModified();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return;
                    }
                    bytes.write(buffer, 0, count);
                }
                content = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                fail();
                throw e;
            } finally {
                in.close();
            }
        }

        /**
         * Makes the playlist from the file that load read.
         */
        public Playlist readPlaylist(Context context) throws IOException {
            if (content == null) {
                fail();
                throw new IOException("No playlist file read");
            }
            try {
                JSONObject json = new JSONObject(content);
                Playlist result = new Playlist();
                result.id = json.optString("id", null);
                result.name = json.optString("name", null);
                result.title = json.optString("title", null);
                result.description = json.optString("description", null);
                result.artwork = json.optString("artwork", null);
                result.author = json.optString("author", null);
                result.genre = json.optString("genre", null);
                result.folder = json.optString("folder", null);
                String type = json.optString("type", null);
                result.type = type != null ? PlaylistType.valueOf(type) : null;
                result.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                JSONArray array = json.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    result.items.add(new AudioItem(item.getString("uri"), item.optString("title"),
                            item.optString("description"), AudioItem.TrackType.valueOf(item.getString("type")),
                            item.optString("artist"), item.optString("album"), item.optString("year")));
                }
                result.setCurrentIndex(json.optInt("currentIndex", -1));
                finish();
                return result;
            } catch (JSONException | IllegalArgumentException e) {
                fail();
                throw new IOException("Bad playlist file", e);
            }
        }

        /**
         * Writes the playlist given to the constructor, replacing the file only once it is
         * written whole.
         */
        public void save(Context context, String filename) throws IOException {
            if (!start()) {
                return;
            }
            File file = new File(context.getFilesDir(), filename);
            File temp = new File(context.getFilesDir(), filename + ".tmp");
            try {
                byte[] bytes = toJson(playlist).toString().getBytes(StandardCharsets.UTF_8);
                FileOutputStream out = new FileOutputStream(temp);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                if (isCancelled()) {
                    temp.delete();
                    return;
                }
                if (!temp.renameTo(file)) {
                    throw new IOException("Cannot write " + file);
                }
                finish();
            } catch (JSONException e) {
                temp.delete();
                fail();
                throw new IOException("Cannot write playlist", e);
            } catch (IOException e) {
                temp.delete();
                fail();
                throw e;
            }
        }

        private static JSONObject toJson(Playlist playlist) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", playlist.id);
            json.put("name", playlist.name);
            json.put("title", playlist.title);
            json.put("description", playlist.description);
            json.put("artwork", playlist.artwork);
            json.put("author", playlist.author);
            json.put("genre", playlist.genre);
            json.put("folder", playlist.folder);
            json.put("type", playlist.type != null ? playlist.type.name() : null);
            json.put("shuffleMode", playlist.shuffleMode.name());
            json.put("repeatMode", playlist.repeatMode.name());
            json.put("currentIndex", playlist.currentIndex);
            JSONArray array = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject entry = new JSONObject();
                entry.put("uri", item.uri);
                entry.put("title", item.title);
                entry.put("description", item.description);
                entry.put("type", item.type.name());
                entry.put("artist", item.artist);
                entry.put("album", item.album);
                entry.put("year", item.year);
                array.put(entry);
            }
            json.put("items", array);
            return json;
        }

        private synchronized boolean start() {
            if (state == LoaderState.CANCELLED) {
                return false;
            }
            state = LoaderState.RUNNING;
            return true;
        }

        private synchronized void finish() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.DONE;
            }
        }

        private synchronized void fail() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.FAILED;
            }
        }
    }

    /**
     * Builds a playlist. Screens fill it from their resource arrays as they are; the playlist
     * managers expand it, fetching the remote feeds and playlists that the arrays name over HTTP
     * and putting the tracks they list in their place.
     */
    public static class PlaylistExpander {

        private enum State {
            PENDING,
            RUNNING,
            DONE,
            FAILED,
            CANCELLED
        }

        private static final int TIMEOUT_MILLIS = 15000;

        public String id;
        public String name;
        public String title;
        public String description;
        public String artwork;
        public String author;
        public String genre;
        public String folder;
        public PlaylistType type;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public List<AudioItem> items = new ArrayList<AudioItem>();

        private volatile State state = State.PENDING;
        private volatile HttpURLConnection connection;

        /**
         * A builder owned by the given screen.
         */
        public PlaylistExpander(Context context) {
            this.id = context.getClass().getName();
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        /**
         * Stops an expansion; a fetch under way is cut off.
         */
        public void cancel() {
            state = State.CANCELLED;
            HttpURLConnection running = connection;
            if (running != null) {
                running.disconnect();
            }
        }

        /**
         * Adds the entries of the given arrays as tracks, without fetching anything.
         */
        public PlaylistExpander fromResources(Context context, int filesResId, int titlesResId,
                int descriptionsResId, int typesResId) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesResId);
            String[] titles = res.getStringArray(titlesResId);
            String[] descriptions = res.getStringArray(descriptionsResId);
            String[] types = res.getStringArray(typesResId);
            for (int i = 0; i < files.length; i++) {
                AudioItem.TrackType type = parseType(entry(types, i));
                items.add(new AudioItem(resolve(files[i], type), entry(titles, i), entry(descriptions, i),
                        type, null, null, null));
            }
            return this;
        }

        /**
         * Adds the entries of the given arrays, replacing remote feeds and playlists by the tracks
         * they list. A fetch that fails makes build() return null.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            synchronized (this) {
                if (state == State.CANCELLED) {
                    return this;
                }
                state = State.RUNNING;
            }
            try {
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    AudioItem.TrackType type = parseType(entry(types, i));
                    String uri = resolve(files[i], type);
                    if (type == AudioItem.TrackType.FEED) {
                        items.addAll(parseFeed(fetch(uri)));
                    } else if (type == AudioItem.TrackType.PLAYLIST) {
                        items.addAll(parseM3u(fetch(uri), uri, entry(descriptions, i)));
                    } else {
                        items.add(new AudioItem(uri, entry(titles, i), entry(descriptions, i), type,
                                null, null, null));
                    }
                }
                synchronized (this) {
                    if (state != State.CANCELLED) {
                        state = State.DONE;
                    }
                }
            } catch (IOException | XmlPullParserException e) {
                synchronized (this) {
                    if (state != State.CANCELLED) {
                        state = State.FAILED;
                    }
                }
            }
            return this;
        }

        /**
         * The playlist built so far, at its first track; null when expanding failed or was
         * cancelled.
         */
        public Playlist build() {
            if (state == State.FAILED || state == State.CANCELLED) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.name = name;
            playlist.title = title;
            playlist.description = description;
            playlist.artwork = artwork;
            playlist.author = author;
            playlist.genre = genre;
            playlist.folder = folder;
            playlist.type = type;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.items = new ArrayList<AudioItem>(items);
            playlist.setCurrentIndex(0);
            return playlist;
        }

        private static String entry(String[] array, int index) {
            return array != null && index < array.length ? array[index] : "";
        }

        private String fetch(String uri) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            connection = conn;
            try {
                if (isCancelled()) {
                    throw new IOException("Cancelled: " + uri);
                }
                conn.setConnectTimeout(TIMEOUT_MILLIS);
                conn.setReadTimeout(TIMEOUT_MILLIS);
                conn.setInstanceFollowRedirects(true);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
                }
                InputStream in = conn.getInputStream();
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, count);
                    }
                    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                } finally {
                    in.close();
                }
            } catch (RuntimeException e) {
                // The JDK's connection may fail this way when cancel() cuts it off from another thread.
                if (isCancelled()) {
                    throw new IOException("Cancelled: " + uri, e);
                }
                throw e;
            } finally {
                connection = null;
                conn.disconnect();
            }
        }

        /**
         * The enclosures of an RSS feed, each a remote file titled by its item.
         */
        private static List<AudioItem> parseFeed(String body) throws XmlPullParserException, IOException {
            List<AudioItem> result = new ArrayList<AudioItem>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            String channelTitle = "";
            String itemTitle = null;
            String itemDescription = "";
            String itemAuthor = "";
            String enclosure = null;
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("item".equals(tag)) {
                        inItem = true;
                        itemTitle = null;
                        itemDescription = "";
                        itemAuthor = "";
                        enclosure = null;
                    } else if ("enclosure".equals(tag) && inItem) {
                        enclosure = parser.getAttributeValue(null, "url");
                    } else if ("title".equals(tag)) {
                        String text = parser.nextText().trim();
                        if (inItem) {
                            itemTitle = text;
                        } else if (channelTitle.length() == 0) {
                            channelTitle = text;
                        }
                    } else if ("description".equals(tag) && inItem) {
                        itemDescription = parser.nextText().trim();
                    } else if (("author".equals(tag) || "itunes:author".equals(tag)) && inItem) {
                        itemAuthor = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    inItem = false;
                    if (enclosure != null && enclosure.length() > 0) {
                        result.add(new AudioItem(enclosure, itemTitle != null ? itemTitle : enclosure,
                                itemDescription, AudioItem.TrackType.REMOTE, itemAuthor, channelTitle, null));
                    }
                }
            }
            return result;
        }

        /**
         * The entries of an M3U playlist. An #EXTINF length of -1 marks a live stream; addresses
         * are resolved against the playlist's own.
         */
        private static List<AudioItem> parseM3u(String body, String playlistUri, String description)
                throws IOException {
            List<AudioItem> result = new ArrayList<AudioItem>();
            String title = null;
            boolean live = false;
            for (String raw : body.split("\r?\n")) {
                String line = raw.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    String length = comma < 0 ? line.substring(8) : line.substring(8, comma);
                    live = length.trim().startsWith("-");
                    title = comma < 0 ? null : line.substring(comma + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    String uri = new URL(new URL(playlistUri), line).toString();
                    result.add(new AudioItem(uri, title != null && title.length() > 0 ? title : line, description,
                            live ? AudioItem.TrackType.STREAM : AudioItem.TrackType.REMOTE, null, null, null));
                    title = null;
                    live = false;
                }
            }
            return result;
        }
    }
}

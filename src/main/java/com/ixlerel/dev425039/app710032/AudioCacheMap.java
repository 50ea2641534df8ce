package com.ixlerel.dev425039.app710032;

import android.os.Environment;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The index of one audio cache file: cache items by key (the track's URI), with the cached files
 * in one directory on external storage. Setting anything on a key that has no item creates it;
 * when that takes the map past its capacity, the least recently used unpinned item is dropped and
 * its file deleted, and the DeleteListener hears how that went. Every item change is reported to
 * the StatusListener. The methods are synchronized, because the saver and updater read maps on
 * their worker threads.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onFileDeleted(String key, String path, boolean result);
    }

    /**
     * Holds nothing; stands for "no map yet".
     */
    static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(0, null);

    private static final String CACHE_FOLDER = "Android/data/com.ixlerel.dev425039.app710032/cache/audio";

    private final int capacity;

    /**
     * In access order, so iteration starts at the least recently used item.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    DeleteListener deleteListener;

    StatusListener statusListener;

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /**
     * A copy of the item for key, or an empty item when there is none.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item.copy() : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getState(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item.state : CacheItem.CacheState.NONE;
    }

    public synchronized void setState(String key, CacheItem.CacheState state) {
        CacheItem item = obtain(key);
        if (item.state != state) {
            item.state = state;
            changed(key, item);
        }
    }

    public synchronized void setPinned(String key, boolean pinned) {
        CacheItem item = obtain(key);
        if (item.pinned != pinned) {
            item.pinned = pinned;
            changed(key, item);
        }
    }

    public synchronized void setSize(String key, int size) {
        CacheItem item = obtain(key);
        if (item.size != size) {
            item.size = size;
            changed(key, item);
        }
    }

    public synchronized void setSizeAndState(String key, int size, CacheItem.CacheState state) {
        CacheItem item = obtain(key);
        if ((item.size != size) || (item.state != state)) {
            item.size = size;
            item.state = state;
            changed(key, item);
        }
    }

    /**
     * True when a file is recorded for key; the file itself may be gone.
     */
    public synchronized boolean hasFile(String key) {
        CacheItem item = items.get(key);
        return (item != null) && (item.fileName.length() > 0);
    }

    public synchronized String getFileName(String key) {
        CacheItem item = items.get(key);
        return (item != null) ? item.fileName : "";
    }

    /**
     * The path of the file recorded for key. A name that is no key, such as a CacheItem's
     * fileName, is taken as a file name in the cache directory. Empty when there is no file name.
     */
    public synchronized String getFilePath(String name) {
        CacheItem item = items.get(name);
        String fileName = (item != null) ? item.fileName : name;
        if (fileName.length() <= 0) {
            return "";
        }
        return new File(getDirectory(), fileName).getPath();
    }

    /**
     * Records the file at path, a path in the cache directory, as the cached file of key.
     */
    public synchronized void setFilePath(String key, String path) {
        CacheItem item = obtain(key);
        String fileName = new File(path).getName();
        if (!fileName.equals(item.fileName)) {
            item.fileName = fileName;
            changed(key, item);
        }
    }

    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER).getPath();
    }

    /**
     * The path in the cache directory for key's file: the file name the key's URI suggests, after
     * a hash of the key, so two URIs ending in the same name get different files.
     */
    public String newFilePath(String key) {
        String fileName = Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
        return new File(getDirectory(), fileName).getPath();
    }

    /**
     * Copies the items of other into this map. Other's item replaces this map's item for the same
     * key, unless only this map's item records a file, so no cached file is forgotten.
     */
    public synchronized void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> merging;
        synchronized (other) {
            merging = new LinkedHashMap<>(other.items);
        }
        for (Map.Entry<String, CacheItem> entry : merging.entrySet()) {
            CacheItem mine = items.get(entry.getKey());
            CacheItem theirs = entry.getValue();
            if ((mine == null) || (theirs.fileName.length() > 0) || (mine.fileName.length() <= 0)) {
                items.put(entry.getKey(), theirs.copy());
            }
        }
        trim(null);
    }

    /**
     * Writes the items to file as a JSON array, oldest use first. The array goes to a temporary
     * file first, so a failed write leaves the previous index in place.
     */
    synchronized void write(File file) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            JSONObject object = new JSONObject();
            object.put("key", entry.getKey());
            object.put("fileName", item.fileName);
            object.put("size", item.size);
            object.put("state", item.state.name());
            object.put("pinned", item.pinned);
            array.put(object);
        }
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write(array.toString());
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Unable to replace " + file);
        }
    }

    /**
     * Reads a map that write stored, with the default capacity and no listeners.
     */
    static AudioCacheMap read(File file) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        }
        JSONArray array = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CacheItem item = new CacheItem();
            item.fileName = object.getString("fileName");
            item.size = object.getInt("size");
            item.state = CacheItem.CacheState.valueOf(object.getString("state"));
            item.pinned = object.getBoolean("pinned");
            map.items.put(object.getString("key"), item);
        }
        return map;
    }

    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            trim(key);
        }
        return item;
    }

    private void changed(String key, CacheItem item) {
        if (statusListener != null) {
            statusListener.onStatusChanged(key, item.state);
        }
    }

    /**
     * Drops least recently used unpinned items, other than keep, while the map is over capacity,
     * and deletes their files.
     */
    private void trim(String keep) {
        Iterator<Map.Entry<String, CacheItem>> iterator = items.entrySet().iterator();
        while ((items.size() > capacity) && iterator.hasNext()) {
            Map.Entry<String, CacheItem> entry = iterator.next();
            final String key = entry.getKey();
            CacheItem item = entry.getValue();
            if (!item.pinned && !key.equals(keep)) {
                iterator.remove();
                if (item.fileName.length() > 0) {
                    final String path = new File(getDirectory(), item.fileName).getPath();
                    new AsyncFileDeleter(result -> {
                        if (deleteListener != null) {
                            deleteListener.onFileDeleted(key, path, result);
                        }
                    }).execute(path);
                }
            }
        }
    }
}

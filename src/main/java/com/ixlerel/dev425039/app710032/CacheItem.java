package com.ixlerel.dev425039.app710032;

/**
 * One entry of an audio cache index: the state of a track, the name of its cached file in the
 * cache directory, its size and whether its file is pinned (kept when the map is over capacity).
 */
public class CacheItem {

    public enum CacheState {
        NONE,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR,
        READY,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED
    }

    public CacheState state = CacheState.NONE;

    public boolean pinned;

    /**
     * Name of the cached file inside the cache directory; empty while no file is recorded.
     */
    public String fileName = "";

    public int size;

    /**
     * A new item with no file, unpinned, in state NONE.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.state = state;
        item.pinned = pinned;
        item.fileName = fileName;
        item.size = size;
        return item;
    }
}

package com.ixlerel.dev425039.app710032;

/**
 * Told by an AudioCacheMap whenever one of its items changes, with the item's state after the
 * change.
 */
public interface StatusListener {

    void onStatusChanged(String key, CacheItem.CacheState state);
}

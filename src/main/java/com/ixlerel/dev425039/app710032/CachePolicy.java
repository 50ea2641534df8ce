package com.ixlerel.dev425039.app710032;

import android.os.Environment;

/**
 * Tells whether the audio cache can be used now. The cache lives on external storage, so cached
 * files can be read while it is mounted (also read-only), and files can be downloaded or deleted
 * only while it is mounted writable.
 */
public final class CachePolicy {

    private CachePolicy() {
    }

    public static boolean isStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean canDownload() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

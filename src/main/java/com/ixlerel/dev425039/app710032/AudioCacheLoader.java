package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Reads an index file from the app's files directory, one intent at a time, registers the map it
 * holds in AudioCacheService under the file's name, and reports LOADED, FILE_NOT_FOUND, CANCELLED
 * (the service was stopped) or ERROR as a local broadcast carrying the request's extras, such as
 * MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    /**
     * Set on the main thread when the service is stopped, read on the worker thread.
     */
    private volatile boolean cancelled;

    LocalBroadcastManager broadcastManager;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        File file = getFileStreamPath(filename);
        if (!file.exists()) {
            broadcast(BROADCAST_FILE_NOT_FOUND, intent, null);
            return;
        }
        try {
            AudioCacheMap map = AudioCacheMap.read(file);
            if (cancelled) {
                broadcast(BROADCAST_CANCELLED, intent, null);
                return;
            }
            // AudioCacheService takes the loaded map from here when LOADED arrives.
            AudioCacheService.putMap(filename, map);
            broadcast(BROADCAST_LOADED, intent, null);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR, intent, e.getMessage());
        }
    }

    private void broadcast(String action, Intent originalIntent, String errorMessage) {
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(originalIntent);
        if (errorMessage != null) {
            broadcast.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Custom broadcasts
     */

    public static final String BROADCAST_LOADED = "com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_FILE_NOT_FOUND = "com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.ERROR";

    /**
     * Custom intent extras
     */

    public static final String EXTRA_FILENAME = "com.ixlerel.dev425039.app710032.extra.FILENAME";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE";
}

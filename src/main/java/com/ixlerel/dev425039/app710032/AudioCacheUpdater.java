package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Changes an item of an index file that is not the current one, one intent at a time:
 * SET_DOWNLOADED records the downloaded file PATH for KEY in AUDIO_CACHE_FILENAME, pinned and
 * DOWNLOADED, and writes the file. The map registered in AudioCacheService under that name is
 * changed if there is one, else the file is read (or a new map started). It reports SAVED,
 * CANCELLED (the service was stopped) or ERROR as a local broadcast carrying the request's extras.
 */
public class AudioCacheUpdater extends IntentService {

    /**
     * Set on the main thread when the service is stopped, read on the worker thread.
     */
    private volatile boolean cancelled;

    LocalBroadcastManager broadcastManager;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AudioCacheService starts the updater as a foreground service.
        startForeground(R.id.audio_cache_updater_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setContentTitle(getString(R.string.status_saving_audio_cache))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        String path = intent.getStringExtra(EXTRA_PATH);
        try {
            AudioCacheMap map = AudioCacheService.getMap(filename);
            if (map == null) {
                File file = getFileStreamPath(filename);
                map = file.exists() ? AudioCacheMap.read(file)
                        : new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            }
            if (cancelled) {
                broadcast(BROADCAST_CANCELLED, intent, null);
                return;
            }
            map.setFilePath(key, path);
            map.setPinned(key, true);
            map.setState(key, CacheItem.CacheState.DOWNLOADED);
            map.write(getFileStreamPath(filename));
            broadcast(BROADCAST_SAVED, intent, null);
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
     * Custom intent actions
     */

    public static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev425039.app710032.AudioCacheUpdater.action.SET_DOWNLOADED";

    /**
     * Custom broadcasts
     */

    public static final String BROADCAST_SAVED = "com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.ERROR";

    /**
     * Custom intent extras
     */

    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev425039.app710032.extra.AUDIO_CACHE_FILENAME";
    public static final String EXTRA_KEY = "com.ixlerel.dev425039.app710032.extra.KEY";
    public static final String EXTRA_PATH = "com.ixlerel.dev425039.app710032.extra.PATH";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE";
}

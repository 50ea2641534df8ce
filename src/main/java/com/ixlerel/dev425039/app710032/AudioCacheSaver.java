package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Writes the cache map registered in AudioCacheService under an index file name to that file in
 * the app's files directory, one intent at a time, and reports SAVED, CANCELLED (no map to save,
 * or the service was stopped) or ERROR as a local broadcast carrying the request's extras.
 */
public class AudioCacheSaver extends IntentService {

    /**
     * Set on the main thread when the service is stopped, read on the worker thread.
     */
    private volatile boolean cancelled;

    LocalBroadcastManager broadcastManager;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // AudioCacheService starts the saver as a foreground service.
        startForeground(R.id.audio_cache_saver_notification, new NotificationCompat.Builder(this, "audio_cache")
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
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getMap(filename);
        if ((map == null) || cancelled) {
            broadcast(BROADCAST_CANCELLED, intent, null);
            return;
        }
        try {
            map.write(getFileStreamPath(filename));
            broadcast(BROADCAST_SAVED, intent, null);
        } catch (IOException | JSONException e) {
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

    public static final String BROADCAST_SAVED = "com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.ERROR";

    /**
     * Custom intent extras
     */

    public static final String EXTRA_FILENAME = "com.ixlerel.dev425039.app710032.extra.FILENAME";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE";
}

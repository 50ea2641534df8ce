/*
 * Keeps a map of cached audio items for the currently selected cache file and runs the helper
 * services that download items and load, save and update cache files. Progress comes back to it as
 * local broadcasts, which update the active map and go out again as AudioCache broadcasts.
 * currentCache is the active map and currentFileName names its file. A static registry keyed by
 * file name holds maps while they are being loaded or saved, and it is how the active map is
 * swapped when the file changes. enqueueDownload puts the service in the foreground once for each
 * download it starts, and activeDownloadCount counts these. When the last download finishes, is
 * cancelled or fails, the cache is saved if it changed and the foreground notification is removed.
 * A file switch saves the old map and loads the new one, and the saving, loading and next file
 * names keep these requests from overlapping.
 */
package com.ixlerel.dev425039.app710032;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
Service to manage client cache items
 */

public class AudioCacheService extends Service implements AudioCacheCallbacks {

    /**
     * Capacity handed to every AudioCacheMap this service creates, and returned by
     * defaultCacheSize() for other code.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024;

    /**
     * Static registry from cache file name to map, created lazily by putMap. Because it is static
     * it outlives a single service instance. getMap returns null until the first putMap call.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Set in onCreate. All AudioCache broadcasts go out through it, and all four receivers are
     * registered on it, so only broadcasts from this process reach them.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Name of the cache file whose map is currentCache. An empty name means no file has been
     * selected yet, and selectFile then merges the entries collected so far into the first file's
     * map.
     */
    @Nullable
    private String currentFileName = "";

    /**
     * File waiting to be loaded once the running save reports its outcome. It is cleared when that
     * load starts or when the same file finishes loading.
     */
    private String nextFileName = "";

    /**
     * File the loader is working on. loadFile ignores a second request for the same name. The
     * loader's CANCELLED, ERROR and FILE_NOT_FOUND broadcasts are only acted on when they name
     * this file.
     */
    private String loadingFileName;

    /**
     * File the saver is writing. Saver broadcasts for other names are ignored, and startSaving
     * refuses a second save of this name until the saver reports back.
     */
    private String savingFileName;

    /**
     * Time of the last item status change or merge. It is compared with lastSaveTime by
     * isChangedSinceSave.
     */
    private long lastChangeTime;

    /**
     * Set only when a save succeeds, and then to the time that save started, not the time it
     * finished.
     */
    private long lastSaveTime;

    /**
     * Captured when a save is started, so that changes made while the saver runs still count as
     * unsaved after SAVED arrives.
     */
    private long savingStartTime;

    /**
     * Attached to every map this service creates or adopts. It turns the map's deletion result
     * into a DELETED broadcast, or into an error broadcast that carries the path.
     */
    private final AudioCacheMap.DeleteListener mapDeleteListener = (key, path, result) -> {

        if (result) {
            broadcastDeleted(key, path);
        } else {

            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
        }
    };

    /**
     * Created when the instance is constructed. onCreate replaces it only if it is null or
     * EMPTY_MAP, and onDestroy sets it to null, after which the public getters return their
     * fallback values.
     */
    @Nullable
    private AudioCacheMap currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, mapDeleteListener);

    /**
     * Optional extra listener, called after each item status broadcast when it is non-null.
     */
    @Nullable
    private StatusListener statusListener;

    // Marks the cache as changed, broadcasts the new item state and forwards it to the listener
    private final StatusListener itemStatusListener = (key, state) -> {

        // Moving lastChangeTime forward is what makes saveIfChanged write the cache later. For
        // example, if lastSaveTime is 1000 and this runs at 1500, the cache counts as changed.
        lastChangeTime = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The state travels as its enum name, so a receiver has to turn it back into a CacheState
        // with valueOf.
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.STATUS", state.name());
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FILE", key);

        broadcastManager.sendBroadcast(intent);

        if (statusListener != null) {
            statusListener.onStatusChanged(key, state);
        }
    };

    /**
     * Keys whose download this service started or saw reported as DOWNLOADING. The set is dropped
     * to null whenever it becomes empty, and isPendingDownload treats null as empty.
     */
    @Nullable
    private Set<String> pendingDownloads;

    private FileDownloaderReceiver downloaderReceiver;

    private AudioCacheSaverReceiver saverReceiver;

    private AudioCacheLoaderReceiver loaderReceiver;

    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Raised once per startForeground call and lowered when a pending download finishes, is
     * cancelled or fails. Each handler clamps it at zero, then saves and leaves the foreground.
     */
    private int activeDownloadCount;

    /**
     * Built on first use and then reused, so progress updates change the same notification instead
     * of building a new one.
     */
    @Nullable
    private NotificationCompat.Builder notificationBuilder;

    @Nullable
    private NotificationManager notificationManager;

    /**
     * Handles FileDownloader broadcasts, using the FROM_URI extra as the item key. Each action is
     * checked in its own if block. A broadcast is acted on when it names the current cache file,
     * or when the current map already holds the key.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared against constant strings with the constant first, so a null
            // action simply matches no block.
            final String action = intent.getAction();

            String audioCacheFileName = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.AUDIO_CACHE_FILENAME");

            // True only for a non-null name equal to currentFileName. For example, a download
            // started for "a.cache" after the user switched to "b.cache" gives false.
            boolean currentFile = ((audioCacheFileName != null) && audioCacheFileName.equals(
                    currentFileName));

            if ("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {

                    // An item the current map already holds is still handled, even when the
                    // download was started for another cache file.
                    final boolean currentEntry = currentFile || currentCache.contains(fromUri);
                    if (currentEntry) {

                        final String toPath = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH");
                        // The item is marked DOWNLOADING and its key is recorded as pending, so
                        // that the later DOWNLOADED, CANCELLED or ERROR broadcast for it lowers
                        // activeDownloadCount.
                        currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);

                        addPendingDownload(fromUri);

                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        downloadingIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", fromUri);
                        downloadingIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH", toPath);

                        broadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }

            if ("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {

                    final boolean currentEntry = currentFile || currentCache.contains(fromUri);
                    if (currentEntry) {

                        final String toPath = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH");
                        // A finished download is pinned before its state becomes DOWNLOADED.
                        currentCache.setPinned(fromUri, true);
                        currentCache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                        // Autoplay fires only for downloads of the current cache file. A cancelled
                        // PendingIntent is skipped without a report.
                        if (autoplay && currentFile) {

                            final PendingIntent autoplayIntent = intent.getParcelableExtra(
                                    "com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {

                                try {

                                    autoplayIntent.send();
                                }
                                catch (PendingIntent.CanceledException ex) {
                                }
                            }
                        }
                        // isDownload has to be read before the key is removed from
                        // pendingDownloads below, because after removal isPendingDownload would
                        // return false.
                        boolean isDownload = (currentFile || isPendingDownload(fromUri));

                        if (pendingDownloads != null) {

                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(fromUri, toPath);

                        // When the last counted download ends, the cache is saved if it changed
                        // and the foreground notification is removed together with the service's
                        // foreground state.
                        if (isDownload) {

                            activeDownloadCount--;
                            if (activeDownloadCount <= 0) {

                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // This block runs even when the block above also ran. An item present in the
                    // current map but downloaded for another file updates both caches.
                    if (!currentFile) {

                        // Since it's not current cache, need to update cache file in background
                        final String toPath = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH");
                        // The updater is started only when the cache file name, the key and the
                        // target path are all non-empty.
                        if ((audioCacheFileName != null) && !audioCacheFileName.isEmpty() &&
                                (fromUri != null) && !fromUri.isEmpty() &&
                                (toPath != null) && !toPath.isEmpty()) {

                            Intent updaterIntent = new Intent(
                                    "com.ixlerel.dev425039.app710032.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    AudioCacheService.this.getApplicationContext(),
                                    AudioCacheUpdater.class);

                            if (intent != null) {
                                // All original extras, such as AUTOPLAY and AUTOPLAY_INTENT, are
                                // copied into the updater request. The explicit cache file name,
                                // KEY and PATH extras below are then set on top of them.
                                updaterIntent.putExtras(intent.getExtras());
                            }

                            updaterIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUDIO_CACHE_FILENAME",
                                    audioCacheFileName);
                            updaterIntent.putExtra("com.ixlerel.dev425039.app710032.extra.KEY", fromUri);
                            updaterIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PATH", toPath);

                            // On newer platforms a service started this way has to call
                            // startForeground soon after it starts.
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            }

            if ("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.PROGRESS".equals(action)) {

                String fromUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {

                    final boolean currentEntry = currentFile || currentCache.contains(fromUri);
                    if (currentEntry) {

                        // Missing byte counts default to 0.
                        long progressBytes = intent.getLongExtra("com.ixlerel.dev425039.app710032.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev425039.app710032.extra.TOTAL_BYTES", 0);

                        String toPath = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH");

                        String status = "";
                        if (toPath != null) {

                            // Takes the file name from the path for the notification text. For
                            // example, "/data/cache/a.mp3" gives "a.mp3". A backslash is tried
                            // when there is no slash, and a path with neither separator is used
                            // whole.
                            int slashIndex = toPath.lastIndexOf('/');
                            if (slashIndex < 0) {
                                slashIndex = toPath.lastIndexOf('\\');
                            }
                            if (slashIndex >= 0) {
                                status = toPath.substring(slashIndex + 1);
                            } else
                                status = toPath;
                        }

                        // setProgress takes int maximum and progress values, so the long byte
                        // counts are cast.
                        Notification notification = getNotificationBuilder()
                                .setContentText(status)
                                .setProgress(
                                        (int) totalBytes,
                                        (int) progressBytes,
                                        false)
                                .build();
                        // It uses the same id as the foreground notification from
                        // showForegroundNotification, so this updates that notification in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            // A cancelled download changes the item state and the counter, but sends no AudioCache
            // broadcast of its own.
            if ("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.CANCELLED".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {

                    final boolean currentEntry = currentFile || currentCache.contains(fromUri);
                    if (currentEntry) {

                        currentCache.setState(fromUri, CacheItem.CacheState.CANCELLED);

                        boolean isDownload = (currentFile || isPendingDownload(fromUri));
                        if (isDownload) {

                            if (pendingDownloads != null) {

                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            activeDownloadCount--;
                            if (activeDownloadCount <= 0) {

                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            // A non-empty ERROR_MESSAGE is passed on together with the key. Otherwise the generic
            // error broadcast is sent, which has an empty FILE.
            if ("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.ERROR".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {

                    final boolean currentEntry = currentFile || currentCache.contains(fromUri);
                    if (currentEntry) {

                        currentCache.setState(fromUri, CacheItem.CacheState.ERROR);

                        String message = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
                        if ((message != null) && (message.length() > 0)) {

                            Intent errorIntent = new Intent();
                            errorIntent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.ERROR");
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            errorIntent.putExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE", message);
                            errorIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FILE", fromUri);

                            broadcastManager.sendBroadcast(errorIntent);
                        } else {
                            broadcastError();
                        }

                        // As with DOWNLOADED, the pending check comes before the key is removed,
                        // so the counter is lowered only for downloads this service counted.
                        boolean isDownload = (currentFile || isPendingDownload(fromUri));
                        if (isDownload) {

                            if (pendingDownloads != null) {

                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {

                                    pendingDownloads = null;
                                }
                            }

                            activeDownloadCount--;
                            if (activeDownloadCount <= 0) {

                                activeDownloadCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the saver's outcome for the file named in savingFileName. Every outcome clears that
     * name and starts loading any queued nextFileName. Only SAVED moves lastSaveTime, so after a
     * cancel or an error the cache still counts as changed.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.SAVED".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");
                if ((filename != null) && filename.equals(savingFileName)) {

                    // Setting lastSaveTime to the time the save started makes isChangedSinceSave
                    // false unless an item changed after that.
                    lastSaveTime = savingStartTime;

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    savedIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FILENAME", filename);

                    broadcastManager.sendBroadcast(savedIntent);

                    // Clearing the name lets startSaving accept a new save of the same file.
                    savingFileName = "";

                    // A file queued during the save is loaded only once this save's outcome has
                    // arrived.
                    if ((nextFileName != null) && (nextFileName.length() > 0)) {

                        loadFile(nextFileName);

                        nextFileName = "";
                    }
                }
            }

            if ("com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");
                if ((filename != null) && filename.equals(savingFileName)) {

                    broadcastCancelled(filename);

                    savingFileName = "";

                    if ((nextFileName != null) && (nextFileName.length() > 0)) {

                        loadFile(nextFileName);

                        nextFileName = "";
                    }
                }
            }

            if ("com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.ERROR".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");
                if ((filename != null) && filename.equals(savingFileName)) {

                    broadcastError();

                    savingFileName = "";

                    if ((nextFileName != null) && (nextFileName.length() > 0)) {

                        loadFile(nextFileName);

                        nextFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles loader results in two modes. A normal load completes the switch to currentFileName.
     * A merge-and-delete load takes in another cache file and then deletes it.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.LOADED".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");
                if ((filename != null) && (filename.length() > 0)) {

                    // In merge mode the map loaded for the other file becomes the active map. The
                    // current entries are merged into it, it is registered under currentFileName,
                    // and then the other file is deleted, flagged as not found and dropped from
                    // the registry.
                    boolean merge = intent.getBooleanExtra("com.ixlerel.dev425039.app710032.extra.MERGE_AND_DELETE", false);
                    if (merge) {

                        boolean merged = false;
                        // The current file is never merged into itself, because that would delete
                        // the active cache file.
                        if ((filename.length() > 0) && !filename.equals(currentFileName)) {

                            AudioCacheMap merging = AudioCacheService.getMap(filename);
                            if (merging != null) {

                                if (merging != null) {

                                    merging.deleteListener = mapDeleteListener;
                                    merging.statusListener = itemStatusListener;

                                    if ((merging != null) && (merging != currentCache) && (currentCache != null)) {
                                        merging.mergeFrom(currentCache);
                                    }

                                    currentCache = merging;

                                    // putMap ignores an empty name, so with no current file
                                    // selected the merged map becomes active without being
                                    // registered.
                                    putMap(currentFileName, currentCache);
                                }

                                File cacheFile = AudioCacheService.this.getFileStreamPath(filename);
                                String cacheFilePath = cacheFile.getAbsolutePath();
                                if (cacheFile.exists()) {

                                    // The deletion result is ignored here.
                                    new AsyncFileDeleter(result -> {
                                    }).execute(cacheFilePath);
                                }

                                // The persistent not-found flag makes later mergeAndDelete calls
                                // for this name return at once.
                                markNotFound(AudioCacheService.this, filename);

                                if ((filename.length() > 0) && (cacheMaps != null)) {
                                    cacheMaps.remove(filename);
                                }
                                merged = true;
                            }
                        }

                        if (merged) {

                            // The merge counts as a change, so the next saveIfChanged writes the
                            // combined map under currentFileName.
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);
                        }
                    } else {

                        // A load that finishes after another file has been selected no longer
                        // matches currentFileName and is ignored.
                        if (filename.equals(currentFileName)) {

                            // loadingFileName is cleared only after this call. So if the registry
                            // has no map for the name, the loadFile call inside setCurrentFile
                            // sees the same name and does not start a second load.
                            setCurrentFile(filename, true);

                            if (filename.equals(nextFileName)) {
                                nextFileName = "";
                            }

                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);

                            loadingFileName = "";
                        }
                    }
                }
            }

            if ("com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");
                if ((filename != null) && filename.equals(loadingFileName)) {

                    broadcastCancelled(filename);

                    loadingFileName = "";
                }
            }

            // In merge mode a missing file is only flagged as not found and nothing is broadcast.
            // In normal mode it is reported as an error.
            if ("com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");

                boolean merge = intent.getBooleanExtra("com.ixlerel.dev425039.app710032.extra.MERGE_AND_DELETE", false);
                if (merge) {

                    markNotFound(AudioCacheService.this, filename);
                } else {

                    if ((filename != null) && filename.equals(loadingFileName)) {

                        broadcastError();

                        loadingFileName = "";
                    }
                }
            }

            // Errors from merge-mode loads are ignored, and the not-found flag is not set for
            // them.
            if ("com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.ERROR".equals(action)) {

                final String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");

                boolean merge = intent.getBooleanExtra("com.ixlerel.dev425039.app710032.extra.MERGE_AND_DELETE", false);
                if (!merge) {

                    if ((filename != null) && filename.equals(loadingFileName)) {

                        broadcastError();

                        loadingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles the outcome of background updates to cache files other than the current one. The
     * item key comes in the KEY extra, and there is no current-file check.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.SAVED".equals(action)) {

                final String toUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.KEY");
                if ((toUri != null) && (toUri.length() > 0)) {

                    String toPath = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.PATH");

                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                    if (autoplay) {

                        final PendingIntent autoplayIntent = intent.getParcelableExtra(
                                "com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {

                            try {

                                autoplayIntent.send();

                            } catch (PendingIntent.CanceledException ex) {
                            }
                        }
                    }

                    // If the downloader receiver already removed the key, which happens when the
                    // item is in the current map, the counter is left alone here and only the
                    // DOWNLOADED broadcast is sent. If the key is still pending, this is where its
                    // download is finally counted off.
                    boolean isDownload = isPendingDownload(toUri);
                    if (isDownload) {

                        if (pendingDownloads != null) {

                            pendingDownloads.remove(toUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(toUri, toPath);

                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {

                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {

                        broadcastDownloaded(toUri, toPath);
                    }
                }
            }

            // Cancelled and failed updates only settle the download bookkeeping and send no
            // broadcast.
            if ("com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.KEY");
                if ((fromUri != null) && (fromUri.length() > 0)) {

                    boolean isDownload = isPendingDownload(fromUri);
                    if (isDownload) {

                        if (pendingDownloads != null) {

                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {

                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }

            if ("com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.ERROR".equals(action)) {

                final String fromUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.KEY");
                if ((fromUri != null) && (fromUri.length() > 0)) {

                    boolean isDownload = isPendingDownload(fromUri);
                    if (isDownload) {

                        if (pendingDownloads != null) {

                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {

                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives other code the same capacity this service uses for new maps.
     */
    static int defaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Selects the map for filePath as the active one. If the registry has none, an empty map is
     * created, registered under the name and loaded from the file. An existing map gets this
     * service's listeners, and when merge is true and it is a different object, the current map's
     * entries are merged into it. For example, selecting "b.cache" with no registered map makes an
     * empty active map at once, and the LOADED broadcast later completes the switch.
     */
    private void setCurrentFile(String filePath, boolean merge) {

        AudioCacheMap map = AudioCacheService.getMap(filePath);

        if (map == null) {

            currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, mapDeleteListener);
            currentCache.statusListener = itemStatusListener;

            putMap(filePath, currentCache);

            loadFile(filePath);
        } else {

            map.deleteListener = mapDeleteListener;
            map.statusListener = itemStatusListener;

            if (merge && (currentCache != null) && (map != currentCache)) {
                map.mergeFrom(currentCache);
            }

            currentCache = map;
        }

        currentFileName = filePath;
    }

    /**
     * Starts a save of the active map under currentFileName only when an item changed after the
     * last successful save started. startSaving does nothing when no file is selected.
     */
    private void saveIfChanged() {

        if (isChangedSinceSave()) {

            long nowTime = System.currentTimeMillis();

            startSaving(currentFileName, currentCache);
        }
    }

    /**
     * Sent by enqueueDownload when the item's file already exists, in place of a download.
     */
    private void broadcastAlreadyInCache(String key, String path) {

        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH", path);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent by the receivers for finished downloads and finished background updates. It carries the
     * key and the path of the file.
     */
    final void broadcastDownloaded(String key, String path) {

        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH", path);

        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String key, String path) {

        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH", path);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same action as broadcastErrorMessage, but sends an empty FILE and no message, so
     * listeners cannot tell which item failed.
     */
    final void broadcastError() {

        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FILE", "");

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries both the message and the item key. It is used for failed deletions and for download
     * errors reported here.
     */
    final void broadcastErrorMessage(String key, String message) {

        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE", message);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FILE", key);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after a normal load or a successful merge. It names the file that was loaded, which in
     * merge mode is the file that was merged and deleted.
     */
    final void broadcastLoaded(String filename) {

        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by the saver and loader receivers, so the FILENAME extra is the only way to tell a
     * cancelled save from a cancelled load.
     */
    final void broadcastCancelled(String filename) {

        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev425039.app710032.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both times start at 0, so nothing counts as changed before the first status change. For
     * example, a change at 5000 while a save that started at 4000 is running leaves the cache
     * changed even after SAVED sets lastSaveTime to 4000.
     */
    private boolean isChangedSinceSave() {

        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Creates the notification channel on newer platforms, makes sure the active map exists and
     * has the status listener, and registers the four receivers. The null checks keep a receiver
     * from being registered twice.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // This channel id must match the one getNotificationBuilder uses, or notifications on
            // newer platforms have no channel.
            final String channelId = "audio_cache";
            final String channelName = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW);
            // Low importance, hidden on the lock screen, and with no badge, lights or vibration,
            // so progress updates stay quiet.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The field initializer normally provides the map already, so this only replaces a null
        // map or the shared EMPTY_MAP.
        if ((currentCache == null) || (currentCache == AudioCacheMap.EMPTY_MAP)) {
            currentCache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), mapDeleteListener);
        }

        currentCache.statusListener = itemStatusListener;

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev425039.app710032.FileDownloader.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {

                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev425039.app710032.AudioCacheSaver.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {

                broadcastManager.registerReceiver(saverReceiver, filter);

                // Each registration also clears the matching saving or loading name, so a new
                // instance starts with nothing in progress.
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev425039.app710032.AudioCacheLoader.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {

                broadcastManager.registerReceiver(loaderReceiver, filter);

                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev425039.app710032.AudioCacheUpdater.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {

                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service, so bound clients call the public
        // methods below directly.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the platform call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    /**
     * Receivers are unregistered first, so no broadcast can change state during teardown. The save
     * has to be started before currentCache is set to null, because startSaving needs the map. Its
     * outcome arrives after the saver receiver is gone, so this instance never records it.
     */
    @Override
    public void onDestroy() {

        if (downloaderReceiver != null) {

            broadcastManager.unregisterReceiver(downloaderReceiver);

            downloaderReceiver = null;
        }

        if (saverReceiver != null) {

            broadcastManager.unregisterReceiver(saverReceiver);

            saverReceiver = null;

            savingFileName = "";
        }

        if (loaderReceiver != null) {

            broadcastManager.unregisterReceiver(loaderReceiver);

            loaderReceiver = null;

            loadingFileName = "";
        }

        if (updaterReceiver != null) {

            broadcastManager.unregisterReceiver(updaterReceiver);

            updaterReceiver = null;
        }

        saveIfChanged();

        if (currentCache != null) {

            // The listeners are removed so a map kept in the static registry stops calling back
            // into this destroyed service.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;

        super.onDestroy();
    }

    /**
     * Dispatches on the intent action. START and SET_ITEM have no handler, so those intents only
     * make sure the service is running. START_NOT_STICKY keeps the system from restarting the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final String action = intent.getAction();

        if (action.equals("com.ixlerel.dev425039.app710032.AudioCache.action.START")) {
            // nop
        }

        if (action.equals("com.ixlerel.dev425039.app710032.AudioCache.action.SAVE_CACHE")) {

            // A missing or empty FILENAME falls back to currentFileName. saveCache always writes
            // the active map, even under a name that is not the current file.
            String filePath = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");
            if (((filePath == null) || (filePath.length() == 0)) &&
                    (currentFileName != null) && (currentFileName.length() > 0)) {

                filePath = currentFileName;
            }

            // With ONLY_IF_CHANGED set, the save is skipped unless an item changed after the last
            // successful save started.
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev425039.app710032.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || isChangedSinceSave()) {

                saveCache(filePath);
            }
        }

        if (action.equals("com.ixlerel.dev425039.app710032.AudioCache.action.LOAD_CACHE")) {


            String filePath = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FILENAME");
            if (((filePath == null) || (filePath.length() == 0)) &&
                    (currentFileName != null) && (currentFileName.length() > 0)) {

                filePath = currentFileName;
            }

            loadFile(filePath);
        }

        if (action.equals("com.ixlerel.dev425039.app710032.AudioCache.action.SET_ITEM")) {
            // nop
        }

        if (action.equals("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD")) {

            String fromUri = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI");

            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev425039.app710032.extra.OVERWRITE", false);

            boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);

            // The optional PendingIntent is fired once the download finishes, as long as autoplay
            // is set and the item belongs to the current file at that point.
            final PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT");

            enqueueDownload(fromUri, overwrite, autoplay, autoplayIntent);
        }

        if (action.equals("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE")) {

            // The extra holds an item key, not a path. deleteCachedFile looks up the path in the
            // active map.
            String filePath = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI");

            deleteCachedFile(filePath);
        }

        return START_NOT_STICKY;
    }

    /**
     * The builder has a fixed title, a system download icon and the ongoing flag. setOnlyAlertOnce
     * keeps repeated progress updates from alerting again.
     */
    @NonNull
    private NotificationCompat.Builder getNotificationBuilder() {

        if (notificationBuilder == null) {

            final String channelId = "audio_cache";
            notificationBuilder = new NotificationCompat
                    .Builder(getApplicationContext(), channelId)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /*
    Save service
     */

    private void startSaving(String filePath, AudioCacheMap map) {

        // Starts the saver for one file and map. It returns early for an empty name, a null map,
        // or a save of the same name that is still running. The intent carries only the file name,
        // so the map is first placed in the static registry under that name.
        if ((filePath == null) || (filePath.length() <= 0) ||
                (map == null) || (filePath.equals(savingFileName))) {
            return;
        }

        Intent intent = new Intent(
                AudioCacheService.this,
                AudioCacheSaver.class);

        AudioCacheService.putMap(filePath, map);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FILENAME", filePath);

        savingFileName = filePath;

        // Recorded before the saver starts, so any change made after this moment still counts as
        // unsaved once SAVED arrives.
        savingStartTime = System.currentTimeMillis();

        ContextCompat.startForegroundService(AudioCacheService.this, intent);
    }

    /**
     * Always saves the active map, under whatever name it is given.
     */
    private void saveCache(String filePath) {

        startSaving(filePath, currentCache);
    }

    /*
    Load service
     */

    final void loadFile(String filePath) {

        // Starts the loader for one file unless the name is empty or already loading. It uses
        // startService, not a foreground start. The result comes back through
        // AudioCacheLoaderReceiver.
        if ((filePath == null) || (filePath.length() <= 0) || filePath.equals(loadingFileName))
            return;

        Intent intent = new Intent(
                AudioCacheService.this,
                AudioCacheLoader.class);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FILENAME", filePath);

        loadingFileName = filePath;

        startService(intent);

        // A queued next file that is now being loaded no longer needs to wait.
        if (filePath.equals(nextFileName)) {
            nextFileName = "";
        }
    }

    /*
    Interface
     */

    public void selectFile(@NonNull String filePath) {

        // Switches the active cache file, and does nothing for an empty name or the name already
        // selected. If a file was already selected, its map is registered and saved, and the new
        // map is taken without merging. If no file was selected, the entries collected so far are
        // merged into the new file's map. For example, items A and B added before any selection
        // end up in the map for "x.cache" when it is selected.
        if (filePath.length() <= 0) {
            return;
        }

        if (currentCache != null) {

            if (filePath.equals(currentFileName)) {

                // No change
                return;
            }

            if ((currentFileName != null) && (currentFileName.length() > 0)) {

                AudioCacheService.putMap(currentFileName, currentCache);

                saveCache(currentFileName);

                setCurrentFile(filePath, false);
            } else {

                setCurrentFile(filePath, true);
            }
        } else {

            // Once onDestroy has set currentCache to null, a selection still switches the active
            // map, but without a merge.
            setCurrentFile(filePath, false);
        }
    }

    /**
     * This setter and the ones that follow do nothing when there is no active map.
     */
    public void setItemSize(String key, int size) {

        if (currentCache != null) {
            currentCache.setSize(key, size);
        }
    }

    /**
     * Asks the loader to read another cache file in merge-and-delete mode. It skips files flagged
     * as not found in the "AudioCacheService" preferences, and it skips the current file.
     * AudioCacheLoaderReceiver then merges the entries and deletes the file.
     */
    public void mergeAndDelete(String filePath) {

        if (filePath.length() <= 0)
            return;

        boolean notFound = false;
        if (filePath.length() > 0) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "AudioCacheService",
                    MODE_PRIVATE);
            if (sharedPreferences != null) {

                // The flag key is "notfound_" followed by the file name, the same key markNotFound
                // writes.
                notFound = sharedPreferences.getBoolean("notfound_" + filePath, false);
            }
        }

        if (notFound || filePath.equals(currentFileName))
            return;

        Intent intent = new Intent(
                AudioCacheService.this,
                AudioCacheLoader.class);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FILENAME", filePath);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.MERGE_AND_DELETE", true);

        startService(intent);
    }

    public void setItemSizeAndState(String key, int size, CacheItem.CacheState state) {

        if (currentCache != null) {
            currentCache.setSizeAndState(key, size, state);
        }
    }

    public void setItemState(String key, CacheItem.CacheState state) {

        if (currentCache != null) {
            currentCache.setState(key, state);
        }
    }

    public void setItemPinned(String key, boolean pinned) {

        if (currentCache != null) {
            currentCache.setPinned(key, pinned);
        }
    }

    /**
     * ArraySet ignores a key that is already present, so the DOWNLOADING broadcast adding a key
     * that enqueueDownload already added does no harm.
     */
    private void addPendingDownload(String key) {

        if (pendingDownloads == null) {

            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    /**
     * Every call raises the count by one, and each enqueued download calls it once. The foreground
     * state therefore ends only when the count drops back to zero.
     */
    private void showForegroundNotification(Notification notification) {

        activeDownloadCount++;

        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Same as enqueueDownload without overwrite, autoplay or a PendingIntent.
     */
    public boolean downloadFile(String key) {

        return enqueueDownload(key, false, false, null);
    }

    /**
     * Returns true when the key is already pending, when its file already exists, or when a new
     * download was started. It returns false for no active map, an empty key, or a refusal from
     * CachePolicy. The pending check comes first, so it succeeds even when there is no active map.
     */
    public boolean enqueueDownload(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {

        if (isPendingDownload(key)) {
            return true;
        }

        if (currentCache == null) {
            return false;
        }

        if ((key == null) || (key.length() <= 0)) {
            return false;
        }

        if (!overwrite && currentCache.hasFile(key)) {

            // File already exists
            String targetPath = currentCache.getFilePath(key);
            // If the item records a file that no longer exists on disk, control falls through and
            // the item is downloaded again.
            File targetFile = new File(targetPath);
            if (targetFile.exists()) {

                currentCache.setState(key, CacheItem.CacheState.READY);

                broadcastAlreadyInCache(key, targetPath);

                return true;
            }
        }

        if (!CachePolicy.canDownload()) {
            return false;
        }

        // The item is marked QUEUED and gets a fresh path in the cache directory before the
        // downloader starts. The directory is created first, if needed.
        currentCache.setState(key, CacheItem.CacheState.QUEUED);

        File cacheDirFile = new File(currentCache.getDirectory());
        boolean dirResult = cacheDirFile.mkdirs();

        String filePath = currentCache.newFilePath(key);

        currentCache.setFilePath(key, filePath);

        Intent intent = new Intent(this, FileDownloader.class);

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.TO_PATH", currentCache.getFilePath(key));

        // Requests audio content, and lists text/html below as a MIME type the downloader should
        // not accept.
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.ACCEPT_HEADER", "audio/*");

        intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", autoplay);
        // The current file name travels with the request and comes back in every downloader
        // broadcast, where the receiver compares it to currentFileName.
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUDIO_CACHE_FILENAME", currentFileName);
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null) {
            intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", autoplayIntent);
        }

        // The downloader is always sent OVERWRITE false. The overwrite parameter only decides
        // whether the existing-file check above runs.
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.OVERWRITE", false);

        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.ixlerel.dev425039.app710032.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

        final Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();
        // The foreground state and the counter are set before the downloader starts, so its first
        // broadcast already finds the download counted.
        showForegroundNotification(notification);

        startService(intent);

        addPendingDownload(key);

        return true;
    }

    /**
     * Returns true once a deletion is started or the entry is reset. The actual outcome arrives
     * later as a DELETED or error broadcast. It returns false for no active map, an empty key, a
     * refusal from CachePolicy, or an item without a file.
     */
    public boolean deleteCachedFile(String key) {

        if (currentCache == null) {
            return false;
        }

        if ((key == null) || (key.length() <= 0)) {
            return false;
        }

        if (!CachePolicy.canDownload()) {
            return false;
        }

        if (!currentCache.hasFile(key)) {
            return false;
        }

        final String targetPath = currentCache.getFilePath(key);

        // A recorded file with an empty path still returns true, and nothing is changed.
        if ((targetPath != null) && (targetPath.length() > 0)) {

            File targetFile = new File(targetPath);
            if (targetFile.exists()) {

                // The callback runs after the asynchronous delete. Only a successful delete unpins
                // the item and sets it back to READY.
                new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback() {

                    @Override
                    public void onResult(boolean result) {

                        if (result) {

                            currentCache.setPinned(key, false);
                            currentCache.setState(key, CacheItem.CacheState.READY);

                            broadcastDeleted(key, targetPath);
                        } else {

                            broadcastErrorMessage(key,
                                    getString(R.string.unable_to_delete_file, targetPath));
                        }
                    }
                }).execute(targetPath);
            } else {

                // A file already missing from disk just resets the entry, and no broadcast is
                // sent.
                currentCache.setPinned(key, false);
                currentCache.setState(key, CacheItem.CacheState.READY);
            }
        }

        return true;
    }

    /**
     * Falls back to CacheItem.empty() when there is no active map, so callers never get null.
     */
    @NonNull
    public CacheItem getCacheItem(@NonNull String key) {

        if (currentCache != null) {
            return currentCache.getItem(key);
        }
        return CacheItem.empty();
    }

    /**
     * Reports whether the active map has an entry for the key. An entry can exist without a
     * downloaded file, and that case is checked by isCached.
     */
    public boolean hasItem(String key) {

        if (currentCache != null) {
            return currentCache.contains(key);
        }
        return false;
    }

    /**
    Return true if the file for the key is cached
     */

    public boolean isCached(String key) {

        // Returns false when there is no active map.
        if (currentCache != null) {
            return currentCache.hasFile(key);
        }
        return false;
    }

    /**
     * This getter and getFileName return an empty string when there is no active map.
     */
    public String getFilePath(String key) {

        if (currentCache != null) {
            return currentCache.getFilePath(key);
        }
        return "";
    }

    public String getFileName(String key) {

        if (currentCache != null) {
            return currentCache.getFileName(key);
        }
        return "";
    }

    /**
     * Registers a map under a file name, or removes the name when the map is null. Empty names are
     * ignored. The ConcurrentHashMap is created on first use.
     */
    public static void putMap(String filePath, AudioCacheMap map) {

        if ((filePath == null) || (filePath.length() <= 0))
            return;

        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps == null)
            return;

        if (map != null) {

            cacheMaps.put(filePath, map);
        } else {

            cacheMaps.remove(filePath);
        }
    }

    /**
     * Returns null for an empty name, for a registry not yet created, or for a name with no map.
     */
    public static AudioCacheMap getMap(String filePath) {

        if ((filePath == null) || (filePath.length() <= 0))
            return null;

        if (cacheMaps == null)
            return null;

        return cacheMaps.get(filePath);
    }

    /**
     * Stores a persistent flag in the "AudioCacheService" preferences that mergeAndDelete checks.
     * apply writes it in the background.
     */
    private static void markNotFound(@NonNull Context context, String filePath) {

        if ((filePath == null) || (filePath.length() <= 0))
            return;

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "AudioCacheService",
                MODE_PRIVATE);
        if (sharedPreferences != null) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + filePath, true);
                editor.apply();
            }
        }
    }

    /**
     * Returns an empty string when there is no active map.
     */
    public String getCacheDirectory() {

        if (currentCache != null) {
            return currentCache.getDirectory();
        }
        return "";
    }

    /**
     * Treats a null set and a null key alike as not pending.
     */
    final boolean isPendingDownload(String key) {

        return ((pendingDownloads != null) && (key != null) && pendingDownloads.contains(key));
    }

    /**
     * Asks FileDownloader to cancel, but only for an item in state QUEUED or DOWNLOADING. The
     * state change and counter update happen when the CANCELLED broadcast comes back, and the
     * current file name is sent along so that broadcast counts as belonging to the current file.
     */
    public void cancelDownload(String key) {

        if ((currentCache == null) || (key == null) || (key.length() <= 0)) {

            return;
        }

        CacheItem.CacheState state = currentCache.getState(key);
        if ((state != CacheItem.CacheState.QUEUED) &&
                (state != CacheItem.CacheState.DOWNLOADING)) {

            return;
        }

        Intent intent = new Intent(
                "com.ixlerel.dev425039.app710032.FileDownloader.action.CANCEL",
                null,
                getApplicationContext(),
                FileDownloader.class);
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.TIMESTAMP", System.currentTimeMillis());
        intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUDIO_CACHE_FILENAME", currentFileName);

        startService(intent);
    }
}

/*
 * Runs playlist loading, expanding and saving as queued background jobs and reports each result
 * through local broadcasts. Callers start the service with an action intent. onHandleIntent
 * handles one intent at a time on the IntentService worker thread, while onStartCommand, on the
 * main thread, acts on cancel requests at once by flagging the running loader or expander. Each
 * step records a PlaylistStatus both in a field and in private SharedPreferences, so other
 * components can poll it through the static getStatus helpers. The loaded or expanded playlist is
 * kept in a static field that expand and save read later, so an expand or save needs a playlist
 * set first by a load or by setCurrentPlaylist.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev425039.app710032.Playlist.PlaylistExpander;
import com.ixlerel.dev425039.app710032.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588169979_416f56edc8_PlaylistManager extends IntentService
{
     // IntentService can perform, e.g. ACTION_LOAD
     private static final String ACTION_LOAD =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.action.EXPAND";
    /**
     * Cancel requests are acted on in onStartCommand before the intent is queued, so they can
     * reach a job that is already running.
     */
    private static final String ACTION_CANCEL =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.action.CANCEL";

    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends without a playlist; its status extra carries the status left by
     * loadPlaylist, such as STALE or NOT_FOUND.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent for each failed or cancelled job; receivers read the status extra to learn which step
     * failed.
     */
    private static final String BROADCAST_ERROR =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.ERROR";

    // Extras for intent
    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME";
    /**
     * Load age limit in milliseconds; zero or less turns off the age check, as createLoadIntent
     * does.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Asks the expand job to write the expanded playlist to the filename extra once it is built.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS";

    /** Default maximum age of loaded data when the intent gives none (one day) */
    private static final long MAX_AGE_MILLISECS = 86400000L;
    private static final String PREFS_NAME =
            "com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager";
    /**
     * Preferences file name plus a trailing dot, for callers that build namespaced keys.
     */
    private static final String PREFIX = PREFS_NAME + '.';

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /** for broadcasting */
    private LocalBroadcastManager localBroadcastManager;

    /** Currently loaded playlist */
    private static Playlist currentPlaylist;

    /** Current status of operations */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent on the main thread and checked by load and expand jobs on the worker
     * thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * @return preferences prefix
     */
    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * @return status of PlaylistManager operations
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Reads the persisted status rather than the instance field, so it works without a running
        // service instance; UNKNOWN is returned when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (sp != null && sp.contains("STATUS")) {
            final String statusString =
                    sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // saveStatus stores status.name(), which valueOf maps back to the same constant.
            status = PlaylistStatus.valueOf(statusString);
        }

        return status;
    }

    /**
     *
     * @return true if expanding files
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     *
     * @return true if playlist manager is loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     *
     * @return true if playlist manager is saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1588169979_416f56edc8_PlaylistManager() {
        // The name passed to IntentService names its worker thread.
        super("Audioplayer_1588169979_416f56edc8_PlaylistManager");
    }

    /**
     * Creates an intent for loading a playlist.
     *
     * @param filename
     *            filename of the playlist
     *
     * @return the created intent
     *
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588169979_416f56edc8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero age limit makes loadPlaylist skip the staleness check, so loads started through
        // this intent accept data of any age; the one-day default applies only to intents that
        // omit the extra.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
                0L);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onCreate runs before any intent reaches onStartCommand or
        // onHandleIntent, and every broadcast helper uses this manager.
        localBroadcastManager =
                LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while saving because savePlaylist reuses the loader field for
        // the write, so a running save is not flagged cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        // A pending or running expansion is cancelled whatever the current status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Save a constant.
     * @param key name of key
     * @param status value
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made right after setStatus
                // returns sees the new value.
                spe.commit();
            }
        }
    }

    /**
     * Save playlist status.
     * @param status playlist status
     */
    private void setStatus(PlaylistStatus status) {
        // Keeps the field, used for broadcast extras, and the persisted copy, used by the static
        // helpers, in step.
        this.status = status;
        saveStatus("STATUS", this.status);
    }

    /**
     * Load a playlist. If the data is too old, set status to STALE.
     * @param filename file name
     * @param maxAgeMillisecs maximum age of the loaded data
     *      (ignored if maxAgeMillisecs <= 0)
     * @return loaded Playlist object or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // A new loader replaces the field for each load, so a cancel or onDestroy targets the load
        // now running.
        loader = new PlaylistLoader();
        if (loader == null) {
            return playlist;
        }

        try {
            // Example: with the default 86400000 ms and timestamp 1000 ms before now, delta is 1000
            // and the load is FRESH. A timestamp later than now gives a negative delta, which
            // counts as STALE.
            final long now = System.currentTimeMillis();
            loader.load(this, filename);
            // When the loader ends cancelled or failed, no status is set here, so the caller's
            // LOADING status stays and null is returned.
            if (!loader.isCancelled() && !loader.isFailed()) {
                long deltaMillisecs = now - loader.timestamp;
                // With the one-day default and a timestamp 90000000 ms old, delta exceeds
                // 86400000, so status becomes STALE and null is returned without reading the
                // playlist.
                if (maxAgeMillisecs <= 0 ||
                        (deltaMillisecs >= 0 &&
                                deltaMillisecs <= maxAgeMillisecs)) {
                    playlist = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // The audio service is told before the caller checks for cancellation, so it
                    // may receive a playlist that is then reported as cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file gets its own status so receivers can tell it apart from other read
            // errors.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Broadcast playlist saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast error message.
     * @param filename filename
     * @param playlistId playlist id
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status names the failure, e.g. ERROR_SAVING or CANCELLED_LOADING; filename
        // and playlist id are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /*
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     * @param intent intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time in arrival order, so a load, an expand and a save
        // queued in that order each see the shared playlist left by the one before.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(
                                EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
                // A missing or empty filename fails at once with ERROR_LOADING, without creating a
                // loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // The load counts as cancelled if the service flag, the loader, or an expander
                // left from an earlier expand reports it; the result is then dropped and
                // CANCELLED_LOADING is broadcast.
                if (!cancelled &&
                        (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                    Intent bintent = null;
                    if (playlist == null) {
                        bintent = new Intent();
                        bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bintent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed or was cancelled
                        // without an exception.
                        bintent.putExtra(EXTRA_STATUS, status.name());
                        bintent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(bintent);
                    }
                    else if (playlist != null) {
                        bintent = new Intent();
                        bintent.setAction(BROADCAST_PLAYLIST_LOADED);
                        bintent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful, uncancelled load replaces the shared playlist that
                        // expand and save read.
                        currentPlaylist = playlist;
                        bintent.putExtra(EXTRA_FILENAME, filename);
                        bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(bintent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared playlist, so a prior load or setCurrentPlaylist
                // call is required.
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                Playlist expandedPlaylist = null;
                // All four resource ids must name string-array resources; the 0 default names
                // none.
                int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expanding is skipped for an empty filename; a missing filename
                // still reaches savePlaylist, which reports ERROR_SAVING.
                final boolean saveAfterExpanding =
                    !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander takes the source id and name and copies description,
                        // artwork, author and genre from the source playlist before expanding.
                        expander =
                                new PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                            final String[] files =
                                    res.getStringArray(filesResId);
                            final String[] titles =
                                    res.getStringArray(titlesResId);
                            final String[] descriptions =
                                    res.getStringArray(descriptionsResId);
                            final String[] trackTypes =
                                    res.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.artwork = playlist.artwork;
                            expander.author = playlist.author;
                            expander.genre = playlist.genre;

                            expandedPlaylist =
                                expander.expand(
                                    files, titles, descriptions, trackTypes)
                                .build();
                        }
                    }
                }

                // Checked after expansion because a cancel from the main thread can arrive while
                // expand runs.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // broadcast result
                Intent bintent;
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);

                    if (expandedPlaylist != null) {
                        bintent = new Intent();
                        bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bintent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the shared one, so later saves write the
                        // expanded form.
                        currentPlaylist = expandedPlaylist;
                        bintent.putExtra(
                                EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(bintent);
                    }

                    if (saveAfterExpanding) {
                        // Saving runs on the same worker thread before the next queued intent and
                        // sets its own SAVING, SAVED or ERROR_SAVING status.
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared playlist holds when this intent is reached, not when
                // it was queued.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Save playlist.
     * @param playlist playlist to save
     * @param filename to save playlist to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, fails before any file access.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The loader field now holds a loader built around the playlist; onDestroy checks for
        // SAVING status so it does not cancel this loader.
        loader = new PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // broadcast result
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // Lets other components seed the playlist used by expand and save without a load.
        currentPlaylist = playlist;
    }

    /*
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     * @param intent intent
     * @param flags flags
     * @param startId start id
     * @return result
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread as each intent arrives, so it can flag a job running on the
            // worker thread. The cancel intent is still passed to super, which queues it, and
            // onHandleIntent later ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

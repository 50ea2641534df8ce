/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, each
 * started by an intent whose action begins with ACTION_PREFIX. Every job records its progress
 * through setStatus, which updates a volatile field and also commits the status name to shared
 * preferences, where readStatus and the isXxx helpers read it. Results go out as local broadcasts
 * carrying a filename, a playlist id or a status name, while the Playlist object itself travels
 * through the static sharedPlaylist field. An expand or save job works on whatever sharedPlaylist
 * holds, so a load or setSharedPlaylist call has to come first.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588168883_ee02bf1f53_PlaylistManager extends IntentService {
    /**
     * Request actions and broadcast actions share this prefix; getActionPrefix exposes it to code
     * outside the class.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager";
    /**
     * Extras use this prefix, which differs from the one used for actions.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev425039.app710032.PlaylistManager.";
    private static final String ACTION_LOAD_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Carries the filename both in request intents and in every broadcast that reports one.
     */
    private static final String EXTRA_PARAM1 = EXTRA_PREFIX + "extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile because onHandleIntent writes it on the worker thread, while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Replaced by a new loader on every load and every save; onStartCommand and onDestroy mark it
     * CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Used for transferring playlist objects without serialization.
     */
    private static Playlist sharedPlaylist;
    /**
     * Set by a cancel intent; a load checks it after loading and an expand checks it before
     * expanding.
     */
    private volatile boolean cancelRequested;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, unlike the one-day default
     * that applies when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588168883_ee02bf1f53_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_PARAM1, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return loadIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // the loader or expander of a job that is still running; the cancel intent is queued
        // anyway and does nothing in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;

            if (storage != null) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the status of the PlaylistManager, which is kept in the shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Gives UNKNOWN when no STATUS key exists; PlaylistStatus.valueOf throws
        // IllegalArgumentException if the stored string is not a constant name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Returns the playlist last loaded or expanded by the PlaylistManager.
     */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Lets callers supply the playlist that a later expand or save job will use, without loading
     * one.
     */
    static void setSharedPlaylist(Playlist newPlaylist) {
        sharedPlaylist = newPlaylist;
    }

    /**
     * Reads the committed preference rather than the in-memory field, so it reflects the last
     * setStatus of any instance of this service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast in this class goes through this manager, so only receivers registered in
        // this app's process get them.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a running load (unless a save is in progress) and a running expansion.
     */
    @Override
    public void onDestroy() {
        // During a save, storage holds the loader that does the saving, so this check keeps that
        // save from being marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    public Audioplayer_1588168883_ee02bf1f53_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588168883_ee02bf1f53_PlaylistManager");
    }

    /**
     * Handles the load, expand and save actions on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed before the filename is checked, so readers see the job as
                // started.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra(EXTRA_PARAM1);

                // default: 1 day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty filename ends the job with ERROR_LOADING; when the name is null,
                // the error broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                // cancellation was requested while loading
                if (cancelRequested
                        || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // The expander check means an expander left cancelled by an earlier expand job
                    // also makes this load report CANCELLED_LOADING.
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A null result leaves the status that loadPlaylist set: STALE, NOT_FOUND or
                // ERROR_LOADING, or still LOADING when the loader reported failure without an
                // exception, and the not-loaded broadcast passes that status on.
                if (newPlaylist != null) {
                    if (newPlaylist != null) {
                        Intent loadBroadcast = new Intent();
                        loadBroadcast.setAction(ACTION_LOAD_BROADCAST);
                        loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // the playlist is shared by reference instead of being put into the intent
                        sharedPlaylist = newPlaylist;
                        // sharedPlaylist is assigned before sendBroadcast; because a later job can
                        // replace it, the id extra tells receivers which playlist this broadcast
                        // is about.
                        loadBroadcast.putExtra(EXTRA_PARAM1, filename);
                        loadBroadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        localBroadcastManager.sendBroadcast(loadBroadcast);
                    }
                } else {
                    Intent notLoadedBroadcast = new Intent();
                    notLoadedBroadcast.setAction(ACTION_NOT_LOADED_BROADCAST);
                    notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
                    notLoadedBroadcast.putExtra(EXTRA_PARAM1, filename);
                    localBroadcastManager.sendBroadcast(notLoadedBroadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // With no playlist in sharedPlaylist, the job ends with ERROR_EXPANDING and an
                // error broadcast that carries neither a filename nor an id.
                final Playlist playlist = sharedPlaylist;
                if (playlist != null) {
                    final String sourceId = playlist.id;
                    // An absent extra gives id 0, and Resources.getStringArray throws
                    // Resources.NotFoundException for an id it cannot resolve.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_PARAM1);

                    // Only an empty filename forces false; a null filename passes this test, so a
                    // true flag then leads savePlaylist to reject the null path with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                    Playlist expandedPlaylist = null;

                    if (cancelRequested) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {

                        Resources resources = getResources();

                        if (resources != null) {
                            // A fresh expander is made for each job and kept in the field so that
                            // onStartCommand and onDestroy can cancel it.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descs = resources.getStringArray(descsResId);
                                String[] trackTypes = resources
                                        .getStringArray(trackTypesResId);

                                // The source's metadata is copied onto the expander before
                                // expanding, so the built playlist carries it.
                                expander.title = playlist.title;
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;

                                Playlist expandedPl = expander.expand(files,
                                        titles, descs, trackTypes).build();

                                if (expandedPl != null) {
                                    expandedPlaylist = expandedPl;
                                }
                            }
                        }
                    }

                    // In case cancel was requested while expanding,
                    // exit without updating any data structures.
                    if (expander != null && expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourceId);
                        return;
                    }

                    // if parsing went OK, broadcast resp. update playlist,
                    // otherwise send error
                    if (expandedPlaylist != null) {
                        // AudioService is told about the source playlist, before sharedPlaylist is
                        // replaced by the expanded one.
                        this.setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(playlist);

                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_EXPANDED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            sharedPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcast);
                        }

                        // The save runs right away on the same worker thread, so the status moves
                        // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING, after the
                        // expanded broadcast has gone out.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // The playlist is taken when the job runs, not when the intent was sent, so a load
                // or expand queued earlier decides what gets saved.
                final Playlist pl = sharedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_PARAM1);

                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns null for a stale, missing, unreadable, cancelled or failed file; FRESH is set only
     * after readPlaylist returns.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        Playlist loadedPl = null;

        storage = new Playlist.PlaylistLoader();

        if (storage != null) {
            try {
                long fileAgeMillisecs;
                // The clock is read before load, so the age is the start time minus
                // storage.timestamp; for example, 1,000,000 − 400,000 = 600,000 ms, which passes a
                // one-day limit.
                fileAgeMillisecs = System.currentTimeMillis();

                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.isFailed()) {
                    fileAgeMillisecs = fileAgeMillisecs - storage.timestamp;

                    // only load, if the file is not older than maxAgeMillisecs
                    if (maxAgeMillisecs > 0l) {
                        if (fileAgeMillisecs < 0l
                                || fileAgeMillisecs > maxAgeMillisecs) {
                            this.setStatus(PlaylistStatus.STALE);
                            return loadedPl;
                        }
                    }

                    loadedPl = storage.readPlaylist(this);

                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(loadedPl);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPl;
    }

    /**
     * Saves the playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist pl, String relativePath) {
        // A null playlist or a null or empty path goes straight to ERROR_SAVING and an error
        // broadcast that carries no playlist id.
        boolean saveFailed = pl == null
                || relativePath == null || "".equals(relativePath);

        if (!saveFailed) {
            // Set again because the expand path calls this method while the status is still
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // The new loader wraps the playlist, and any loader left from an earlier load can no
            // longer be reached for cancelling.
            storage = new Playlist.PlaylistLoader(pl);

            if (storage != null) {
                try {
                    storage.save(this, relativePath);
                    setStatus(PlaylistStatus.SAVED);
                    // The saved broadcast goes out only after save returns without throwing.
                    broadcastPlaylistSaved(relativePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    saveFailed = true;
                }
            } else {
                return;
            }
        }

        if (saveFailed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(relativePath, null);
        }
    }

    private void broadcastError(final String filename,
                                final String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status field, so callers set the status first and receivers see why
        // the job failed.
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_PARAM1, filename);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(broadcast);
    }

    private void saveStatus(String key, final PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // follows and readStatus in a receiver sees it.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PARAM1, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sets the field that broadcasts report and the preference that the static readers use, both
     * in one step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }
}

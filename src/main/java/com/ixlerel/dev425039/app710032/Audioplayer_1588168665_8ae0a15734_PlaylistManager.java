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

/**
 * This class performs the loading, expanding and saving of the currently in use playlist {@link Playlist}
 * in the background. It broadcasts its status through local broadcasts, so that receivers can show
 * the user what is going on (like a progress bar, etc.) for operations started by sending an intent
 * to this service.
 */
public class Audioplayer_1588168665_8ae0a15734_PlaylistManager extends IntentService {
    /**
     * The action prefix is handed out by getActionPrefix(), so receivers may match on it. Changing
     * either prefix renames every action, broadcast and extra built from it.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev425039.app710032.PlaylistManager.";

    /**
     * Distinct actions handled by this service.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Defines messaging for our own and clients' BroadcastReceiver(s).
     */
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Defines names of extra parameters of intents.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Used for saving state in shared preferences.
     */
    private static final String SP_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734" + ".PlaylistManager";
    /**
     * The stored value is an enum constant name, which readStatus parses back with valueOf.
     * Renaming a PlaylistStatus constant makes values stored earlier unreadable.
     */
    private static final String SP_KEY_STATUS = "STATUS";
    /**
     * The current status (also stored in shared prefs).
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set from onStartCommand on the main thread and read on the worker thread, hence volatile. It
     * is only ever set to true, so once cancelled, this service instance reports every later load
     * or expand as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Reference to the loader of the playlist currently being loaded or saved.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Reference to the currently being expanded playlist.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static on purpose. Within the same process the same loaded playlist
     * is shared.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate. Every broadcast helper relies on it being set before onHandleIntent
     * runs.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Constructor.
     */
    public Audioplayer_1588168665_8ae0a15734_PlaylistManager() {
        // The name is used for the worker thread that runs onHandleIntent.
        super(Audioplayer_1588168665_8ae0a15734_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns an intent to load a playlist {@link Playlist}.
     * @param context A context wrapper.
     * @param filename The (local) filename to load the playlist contents from.
     * @return The intent to load the playlist.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588168665_8ae0a15734_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns age checking off. Without this extra, onHandleIntent falls back to
        // one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a playlist from a specific file (name) and checks that if expiration checking
     * is on (maxAgeMillisecs > 0) the playlist is not older then the maxAgeMillisecs.
     *
     * @param filename The filename to load.
     * @param maxAgeMillisecs The maximum age of the playlist file in milliseconds. If it
     *                        is older then this it will not get loaded (no matter what it
     *                        contains).
     * @return The loaded playlist if the file was found and the maximum age was not exceeded;
     *         null if the file is not found, the maximum age is exceeded, loading was
     *         cancelled or failed, or an error occurred.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Kept in a field so that onStartCommand and onDestroy can cancel it from the main thread.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return null;
        Playlist newPlaylist = null;
        try {
            // Taken before loading, so the age does not include the loading time.
            long loadingStartMillisecs = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled or failed load returns null without changing the status. The caller
            // detects cancellation itself.
            if (!loader.isCancelled() && !loader.isFailed()) {
                Playlist playlist = null;
                // Example: a file stamped 2 hours before loading started has an age of 7,200,000
                // ms. That is within the default maximum of 86,400,000 ms, so it loads. A
                // timestamp later than the start gives a negative age and counts as stale whenever
                // checking is on.
                long ageMillisecs = loadingStartMillisecs - loader.timestamp;
                if (maxAgeMillisecs <= 0L || (ageMillisecs >= 0L && ageMillisecs <= maxAgeMillisecs)) {
                    playlist = loader.readPlaylist(this);
                    newPlaylist = playlist;
                    updateStatus(PlaylistStatus.FRESH);
                    // The audio service is told about the new playlist before onHandleIntent
                    // stores it as the current playlist.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    updateStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException fileNotFound) {
            updateStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_LOADING);
        }
        return newPlaylist;
    }

    /**
     * Reads the playlist status from preferences.
     * @param context A context wrapper.
     * @return The current playlist status.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        // The status lives in preferences, so these static checks work without a reference to the
        // running service.
        final SharedPreferences playlistSP = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (playlistSP != null && playlistSP.contains(SP_KEY_STATUS)) {
            // valueOf throws if the stored text is not the name of a PlaylistStatus constant.
            storedStatus = PlaylistStatus.valueOf(playlistSP.getString(SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return storedStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the single, globally available playlist.
     * Normally this is done within this service class. Only call this when
     * the playlist object has changed in components external to the service.
     * @param playlist A playlist.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Replaces the playlist shared by every component in this process. A running expansion
        // keeps working on the object it already took.
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to file (overwrites it if existing!)
     * @param playlist A playlist.
     * @param filename The file name to save the playlist to.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty file name, goes straight to the error path below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Reusing the loader field while the status is SAVING keeps onDestroy from cancelling
            // this save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Skips the error reporting below, which is reached both on invalid input and on
                // an IOException.
                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     * @param intent An Intent for loading, saving, expanding or cancelling all playlist operations.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {  // Load the playlist
                // Stored before the file name is checked, so isLoadingOrExpanding reports true
                // until a result status replaces it.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default of one day: 1000 * 60 * 60 * 24 = 86,400,000 ms. It applies only when
                // the extra is absent, and createLoadIntent always passes 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L*60L*60L*24L);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checks the expander as well, since a cancel request cancels both. A
                    // cancelled load is then reported as CANCELLED_LOADING rather than as not
                    // loaded.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist == null) {
                            // Stays at the previous globally available playlist data which
                            // has not changed!
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing was loaded, for example STALE
                            // or NOT_FOUND.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        } else {  // New playlist kept in memory
                            // Stored before the broadcast, so receivers calling getCurrentPlaylist
                            // see the new playlist.
                            currentPlaylist = playlist;
                            // Send a message to regular subscribed receivers, so they can update
                            // info based on the currently loaded playlist or re-read the global
                            // playlist when it is ready.
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {  // Expand and optionally save the playlist
                // Expand the playlist with the files, titles, descriptions and
                // track types read from string array resources.
                updateStatus(PlaylistStatus.EXPANDING);
                // NOTE: Use a local reference to the current playlist object.
                // Only change the original, if it is done.
                // NOTE: It is not cloned.
                final Playlist playlistToExpand = currentPlaylist;
                Playlist expandedPlaylist = null;
                final String playlistId;
                int filesResId;
                int titlesResId ;
                int descriptionsResId ;
                int trackTypesResId ;
                String filename;
                boolean saveAfterExpand;
                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;
                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.id;
                    // All four resource ids must be supplied. The default 0 is never a valid
                    // resource id, and getStringArray throws for it.
                    filesResId = intent
                            .getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent
                            .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent
                            .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent
                            .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    saveAfterExpand = false;
                    // A missing file name is null, which is not equal to "", so saving is still
                    // requested. savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpand = true;
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // A cancel that arrived before this intent was processed skips the expansion
                // entirely.
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return;
                } else if (playlistToExpand != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // Kept in a field so a cancel request on the main thread can reach it
                        // during expand.
                        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                        if (expander != null) {
                            files = res.getStringArray(filesResId);
                            titles = res.getStringArray(titlesResId);
                            descriptions = res.getStringArray(descriptionsResId);
                            trackTypes = res.getStringArray(trackTypesResId);
                            // The expanded playlist keeps the original title, description,
                            // category, author and image URL. Only the tracks come from the
                            // resource arrays.
                            expander.description = playlistToExpand.description;
                            expander.genre = playlistToExpand.genre;
                            expander.author = playlistToExpand.author;
                            expander.artwork = playlistToExpand.artwork;
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // Check if expander linked to our current playlist has been
                // cancelled during expansion.
                if (expander != null && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (expandedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlistToExpand);
                        if (expandedPlaylist != null) {
                            // The global playlist is replaced only after an uncancelled, non-null
                            // expansion. Otherwise the original stays current.
                            currentPlaylist = expandedPlaylist;
                            // Send a message to regular subscribed receivers, so they can update
                            // info based on the currently loaded playlist or re-read the global
                            // playlist when it is ready.
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only the playlist id is passed, not the full playlist
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpand) {  // Save the playlist
                            // Runs after the expanded broadcast. A failed save reports
                            // ERROR_SAVING but leaves the expanded playlist current.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {  // Save the playlist
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when this intent runs, including one set
                // through setCurrentPlaylist.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {  // Cancel any further requests
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Called by the system every time a client explicitly starts the service by
     * calling startService(Intent). A cancel request is handled here right away,
     * before queued intents reach the worker thread: the service is marked as
     * cancelled, a running loader and expander are cancelled and the service
     * is stopped.
     *
     * @param intent The Intent supplied to startService(Intent), as given.
     *               This may be null if the service is being restarted after
     *               its process has gone away.
     * @param flags Additional data about this start request.
     * @param startId A unique integer representing this specific request to start.
     * @return The value returned by the super implementation.
     * @see android.app.Service#onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Runs on the main thread, possibly while onHandleIntent is busy on the worker
                // thread. The volatile fields make these writes visible there.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
            }
        }
        // The superclass queues every intent, cancel included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This is the method to use the same code for regular app internal
     * status updates.
     * @param status The new status of the playlist.
     */
    private void updateStatus(PlaylistStatus status) {
        // onDestroy reads this field, while the static checks read the preference, so both are
        // updated together.
        this.status = status;
        storeStatus(SP_KEY_STATUS, status);
    }

    /**
     * Stores the playlist status in preferences.
     * @param key Preference name.
     * @param status The current playlist status.
     */
    private void storeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences playlistSP = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (playlistSP != null) {
            SharedPreferences.Editor editor = playlistSP.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus sees the new status as soon as
                // updateStatus returns. All callers run on the worker thread, so the blocking
                // write does not stall the UI.
                editor.commit();
            }
        }
    }

    /**
     * Generates and broadcasts a BROADCAST_ACTION_ERROR message, including
     * the current status.
     * @param filename Optional filename in case of loading/saving problems.
     * @param playlistId Optional playlist id in case of expanding problems.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status field, so callers must call updateStatus before calling this.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Creates and sends a broadcast message for status BROADCAST_ACTION_PLAYLIST_SAVED.
     * @param filename The file name of the saved playlist file.
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Checks if the current playlist in the background is being expanded.
     * @param context A context wrapper.
     * @return True if the current playlist is being expanded, false otherwise.
     */
    static boolean isExpanding(final ContextWrapper context) {
        // Reads the stored status, so it reflects the last status written by any instance of this
        // service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the current playlist in the background is being loaded or expanded.
     * @param context A context wrapper.
     * @return True if the current playlist is being loaded or expanded, false otherwise.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the current playlist in the background is being saved or expanded.
     * @param context A context wrapper.
     * @return True if the current playlist is being saved or expanded, false otherwise.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}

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
 * IntentService that loads, expands and saves the playlist one intent at a time on its worker
 * thread. Each status change is also written to shared preferences, so the static checks like
 * isExpanding work without a running instance.
 */
public class Audioplayer_1588167108_64423ebdeb_PlaylistManager extends IntentService {

    // Action intent prefix
    private static final String ACTION_PREFIX = "com.ixlerel.dev425039.app710032.Audioplayer_1588167108_64423ebdeb.PlaylistManager.";

    /**
     * Action to load playlist from local storage.
     * Should be invoked with {@link #createLoadIntent(Context, String)}.
     */
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * Action to expand playlist assuming it has been loaded already.
     */
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Action to save playlist already in memory to local storage.
     */
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Action to cancel the current operation.
     */
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Broadcast action when playlist has been loaded successfully.
     * Contains extra {@link #EXTRA_FILENAME}.
     * Contains extra {@link #EXTRA_PLAYLIST_ID}.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action when playlist has failed loading.
     * Contains extra {@link #EXTRA_STATUS}.
     * Contains extra {@link #EXTRA_FILENAME}.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast action when playlist has been saved.
     * Contains extra {@link #EXTRA_FILENAME}.
     */
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast action when playlist has been expanded.
     * Contains extra {@link #EXTRA_PLAYLIST_ID}.
     */
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action on error.
     * Contains extra {@link #EXTRA_STATUS}.
     * May contain extra {@link #EXTRA_PLAYLIST_ID}.
     * May contain extra {@link #EXTRA_FILENAME}.
     */
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * String extra (set in input intents) giving the name of the file
     * to load the Playlist from or to save it to.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME";

    /**
     * Optional long extra (set in input intents)
     * used together with the {@link #ACTION_LOAD} to specify the maximum age
     * for the playlist, in milliseconds.  Playlists older than this will not be loaded.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Int extra (in intent passed to ACTION_EXPAND) giving the resource id of the string array that
     * contains the filenames of the tracks
     */
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Int extra (in intent passed to ACTION_EXPAND) giving the resource id of the string array that
     * contains the titles of the tracks, parallel to the string array loaded from field EXTRA_FILES_RES_ID
     */
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Int extra (in intent passed to ACTION_EXPAND) giving the resource id of the string array that
     * contains the descriptions of the tracks, parallel to the string array loaded from field EXTRA_FILES_RES_ID
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Int extra (in intent passed to ACTION_EXPAND) giving the resource id of the string array that
     * contains the types of the tracks, parallel to the string array loaded from field EXTRA_FILES_RES_ID
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Optional boolean extra (in intent passed to ACTION_EXPAND) indicating if the loaded playlist
     * should be saved after it was expanded.  The accompanying filename for the save is given by
     * the EXTRA_FILENAME extra.  But whether or not the playlist is saved is
     * determined by the value of this extra.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcasts and publish status information have a status attribute with this key name.
     * It is a string-version of one of the {@link PlaylistStatus} enum items.
     */
    public static final String EXTRA_STATUS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS";

    /**
     * Broadcasts and published status information may have a playlist-id attribute
     * with this key name.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID";

    public static String getActionPrefix () {
        return ACTION_PREFIX;
    }

    /**
     * The volatile fields are shared between onHandleIntent on the worker thread and
     * onStartCommand and onDestroy on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * This is static so the playlist outlives each service instance. The service stops once its
     * intent queue is empty.
     */
    private static Playlist currentPlaylist;

    /**
     * Avoid using this from outside the service, it's here only for Android boilerplate.
     */
    public Audioplayer_1588167108_64423ebdeb_PlaylistManager () {
        // This name becomes the name of the service's worker thread.
        super ("Audioplayer_1588167108_64423ebdeb_PlaylistManager");
    }

    /**
     * Creates an intent that can start this intent service to load the playlist in the given file.
     *
     * @param context  The Context to give to the intent
     * @param filename The name of the file to load.
     * @return The Intent object to start to load the given file as a playlist.
     */
    static Intent createLoadIntent (Context context, String filename) {
        Intent intent = new Intent (ACTION_LOAD, null, context, Audioplayer_1588167108_64423ebdeb_PlaylistManager.class);
        intent.putExtra (EXTRA_FILENAME, filename);
        // A value of 0 turns the age check off. Without this extra, onHandleIntent falls back to
        // 86400000 ms, which is 24 hours.
        intent.putExtra (EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Loads the playlist in the given file, but only if it is newer than the given maximum
     * age, in milliseconds;  if milliseconds is 0 or less, the playlist is loaded regardless.
     *
     * @param filename           The name of the file to load.
     * @param maxAgeMilliseconds How old, in milliseconds the playlist file can be to still load it.
     * @return The Playlist in the file.  Null if it could not be found, could not be loaded,
     * or is too old.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMilliseconds) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader ();
        if (loader != null) {
            try {
                // The clock is read before loading, so the time spent loading does not count
                // toward the playlist's age.
                long nowMilliseconds = System.currentTimeMillis ();
                loader.load (this, filename);
                // A cancelled load or a loader error without an exception returns null and sets no
                // status here, so the caller's LOADING stays in place.
                if (!loader.isCancelled ()) {
                    if (!loader.isFailed ()) {
                        long playlistAge = nowMilliseconds - loader.timestamp;
                        // A negative age means the save time is in the future, and it is treated
                        // as stale. Example: with a 86400000 ms limit, a file saved 90000000 ms
                        // ago is STALE.
                        if (maxAgeMilliseconds <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMilliseconds)) {
                            result = loader.readPlaylist (this);
                            setStatus (PlaylistStatus.FRESH);
                            // AudioService hears about the playlist before onHandleIntent sends
                            // ACTION_PLAYLIST_LOADED.
                            AudioService.onPlaylistLoaded (result);
                        } else {
                            setStatus (PlaylistStatus.STALE);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus (PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace ();
                setStatus (PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the current status.
     *
     * @return The current PlaylistStatus; PlaylistStatus.UNKNOWN
     * if no status.  For reference, the status for a fresh install is UNKNOWN.
     */
    static PlaylistStatus readStatus (ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This preferences name must match the one in putStatus, or status reads and writes go to
        // different files.
        SharedPreferences data = context.getSharedPreferences ("com.ixlerel.dev425039.app710032.Audioplayer_1588167108_64423ebdeb.PlaylistManager", MODE_PRIVATE);
        if (data != null) {
            // The stored string must be a PlaylistStatus constant name, as putStatus writes it
            // with name(). valueOf throws for any other string.
            result = data.contains ("STATUS") ? PlaylistStatus.valueOf (data.getString ("STATUS", PlaylistStatus.UNKNOWN.name ())) : PlaylistStatus.UNKNOWN;
        }

        return result;
    }

    /**
     * Sets the given playlist as the current Playlist.
     *
     * @param playlist The new Playlist to set as current.
     */
    static void setCurrentPlaylist (Playlist playlist) {
        Audioplayer_1588167108_64423ebdeb_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Checks to see if the playlist is saving or expanding.
     *
     * @return True if currently saving or expanding; false if anything else.  Note
     * true is not returned for "frozen-in-time" statuses such as {@link PlaylistStatus#SAVED}.
     */
    static boolean isSavingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = readStatus (context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Saves the given Playlist to the given filename in local storage.
     * If the playlist or the filename is missing, or saving fails,
     * then broadcast an error.
     *
     * @param playlist The Playlist to save.
     * @param filename The name of the file to save the Playlist to.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        boolean saved = false;
        if (null != playlist && null != filename && !"".equals (filename)) {
            setStatus (PlaylistStatus.SAVING);
            // This replaces the field, so cancel and onDestroy now act on the save loader.
            // onDestroy leaves it running while the status is SAVING.
            loader = new Playlist.PlaylistLoader (playlist);
            boolean save = !"".equals (filename)
                    && null != loader;
            if (save) {
                try {
                    loader.save (this, filename);
                    setStatus (PlaylistStatus.SAVED);
                    broadcastPlaylistSaved (filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace ();
                }
            }
        }
        // Every failure path ends here: a missing playlist, a null or empty filename, or an
        // IOException. The filename extra is left out when it is null.
        if (!saved) {
            setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
        }
    }

    /**
     * Sets the current status.
     *
     * @param status The PlaylistStatus to set.
     */
    private void setStatus (PlaylistStatus status) {
        // The field is set first because broadcastError and the not-loaded broadcast read it to
        // fill EXTRA_STATUS.
        this.status = status;
        putStatus ("STATUS", status);
    }

    /**
     * Broadcasts that the playlist was saved.
     *
     * @param filename The name of the file the playlist was saved to.
     */
    private void broadcastPlaylistSaved (String filename) {
        Intent intent = new Intent ();
        intent.setAction (ACTION_PLAYLIST_SAVED);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        intent.putExtra (EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast (intent);
    }

    /**
     * Sets the key-value-pair into the shared preferences for this intent service and makes
     * sure the change is committed.
     *
     * @param key   The key to set the value as (e.g. "STATUS").
     * @param value The PlaylistStatus to set the key to.
     */
    private void putStatus (String key, PlaylistStatus value) {
        SharedPreferences data = getSharedPreferences ("com.ixlerel.dev425039.app710032.Audioplayer_1588167108_64423ebdeb.PlaylistManager", MODE_PRIVATE);
        if (data != null) {
            SharedPreferences.Editor dataUpdater = data.edit ();
            if (dataUpdater != null) {
                dataUpdater.putString (key, value.name ());
                // commit writes synchronously on the calling thread, so a readStatus that runs
                // after setStatus returns sees the new value.
                dataUpdater.commit ();
            }
        }
    }

    /**
     * Broadcasts an error.
     *
     * @param filename   The filename that caused the error (optional)
     * @param playlistId The identifier of the playlist concerned (optional)
     */
    private void broadcastError (String filename, String playlistId) {
        Intent intent = new Intent ();
        intent.setAction (ACTION_ERROR);
        intent.addCategory (Intent.CATEGORY_DEFAULT);
        // This reports the status at send time, so callers must call setStatus before
        // broadcasting.
        intent.putExtra (EXTRA_STATUS, status.name ());
        if (null != filename) {
            intent.putExtra (EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra (EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast (intent);
    }

    /**
     * Gets the current playlist managed by the PlaylistManager.
     *
     * @return The current Playlist; null if no current playlist.
     */
    static Playlist getCurrentPlaylist () {
        return currentPlaylist;
    }

    /**
     * Checks to see if the playlist is expanding.
     *
     * @param context The context to use to get at the shared preferences
     * @return True if currently expanding; false if anything else.  Note
     * true is not returned for "frozen-in-time" statuses such as {@link PlaylistStatus#EXPANDED}.
     */
    static boolean isExpanding (ContextWrapper context) {
        PlaylistStatus status = readStatus (context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks to see if the playlist is loading or expanding.
     *
     * @return True if currently loading or expanding; false if anything else.  Note
     * true is not returned for "frozen-in-time" statuses such as {@link PlaylistStatus#FRESH}.
     */
    static boolean isLoadingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = readStatus (context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate () {
        super.onCreate ();
        broadcastManager = LocalBroadcastManager.getInstance (this);
    }

    @Override
    public void onDestroy () {
        // A save in progress is not interrupted. Only a load or expansion that is still under way
        // gets cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (null != loader) {
                if (loader.isPending () || loader.isRunning ()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null && (expander.isPending () || expander.isRunning ()))
            expander.cancel ();
        super.onDestroy ();
    }

    /**
     * This service handles these types of intents:
     * <ol>
     * <li>{@link #ACTION_LOAD} -- to load a playlist from a file into memory</li>
     * <li>{@link #ACTION_EXPAND} -- to
     * populate the tracks of the playlist, a step that must occur between loading and it being
     * usable.</li>
     * <li>{@link #ACTION_SAVE}  -- to save the current playlist to a file</li>
     * </ol>
     * {@link #ACTION_CANCEL} is handled in {@link #onStartCommand(Intent, int, int)}.
     */
    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            String action = intent.getAction ();

            if (ACTION_LOAD.equals (action)) {
                // LOADING is set before any check, so isLoadingOrExpanding reports true for the
                // whole load.
                setStatus (PlaylistStatus.LOADING);
                String filename = intent.getStringExtra (EXTRA_FILENAME);
                long maxAgeMilliseconds = intent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (null != filename && !"".equals (filename)) {
                    Playlist result = loadPlaylist (filename, maxAgeMilliseconds);
                    // Any cancellation, whether from the flag, the loader or the expander,
                    // discards the result, even when loading succeeded.
                    if (!cancelled && (loader == null || !loader.isCancelled ()) && (expander == null || !expander.isCancelled ())) {
                        if (result != null) {
                            // Broadcast loaded
                            if (result != null) {
                                Intent broadcastDone = new Intent ();
                                broadcastDone.setAction (ACTION_PLAYLIST_LOADED);
                                broadcastDone.addCategory (Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before sending, so receivers that call
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = result;
                                broadcastDone.putExtra (EXTRA_FILENAME, filename);
                                broadcastDone.putExtra (EXTRA_PLAYLIST_ID, result.id);
                                broadcastManager.sendBroadcast (broadcastDone);
                            }
                        } else {
                            // Broadcast not loaded
                            Intent broadcastDone = new Intent ();
                            broadcastDone.setAction (ACTION_PLAYLIST_NOT_LOADED);
                            broadcastDone.addCategory (Intent.CATEGORY_DEFAULT);
                            // This carries whatever loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, or LOADING when the loader failed without throwing.
                            broadcastDone.putExtra (EXTRA_STATUS, status.name ());
                            broadcastDone.putExtra (EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast (broadcastDone);
                        }
                    } else {
                        setStatus (PlaylistStatus.CANCELLED_LOADING);
                        broadcastError (filename, null);
                    }
                } else {
                    setStatus (PlaylistStatus.ERROR_LOADING);
                    broadcastError (filename, null);
                }
            } else if (ACTION_EXPAND.equals (action)) {
                setStatus (PlaylistStatus.EXPANDING);
                Playlist result = null;
                // The static is copied to a local once, so later reassignment of currentPlaylist
                // does not affect this expansion.
                Playlist source = currentPlaylist;
                if (null != source) {
                    String playlistID = source.id;
                    int filesId = intent.getIntExtra (EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesId = intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra (EXTRA_FILENAME);
                    // A null filename still passes this check. savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals (fileName) && intent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, source.id);
                        return;
                    } else if (null != source) {
                        // Expand
                        Resources r = getResources ();
                        if (r != null) {
                            expander = new Playlist.PlaylistExpander (source.id, source.name);
                            if (null != expander) {
                                String[] files = r.getStringArray (filesId);
                                String[] titles = r.getStringArray (titlesId);
                                String[] descriptions = r.getStringArray (descriptionsId);
                                String[] types = r.getStringArray (typesId);
                                expander.title = source.title;
                                expander.author = source.author;
                                expander.description = source.description;
                                expander.artwork = source.artwork;
                                // The four arrays are read as parallel arrays: entry i of each
                                // describes the same track.
                                result = expander.expand (files, titles, descriptions, types).build ();
                            }
                        }
                    }
                    // A null expander means expansion never started, so result stays null and the
                    // error branch runs.
                    if (null == expander || !expander.isCancelled ()) {
                        if (null != result) {
                            setStatus (PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded (source);
                            if (null != result) {
                                // Broadcast done
                                Intent broadcastDone = new Intent ();
                                broadcastDone.setAction (ACTION_PLAYLIST_EXPANDED);
                                broadcastDone.addCategory (Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the loaded one before the
                                // broadcast and before any save.
                                currentPlaylist = result;
                                broadcastDone.putExtra (EXTRA_PLAYLIST_ID, result.id);
                                broadcastManager.sendBroadcast (broadcastDone);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist (result, fileName);
                            }
                        } else {
                            setStatus (PlaylistStatus.ERROR_EXPANDING);
                            broadcastError (null, playlistID);
                        }
                    } else {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, playlistID);
                    }
                } else {
                    setStatus (PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);
                }
            } else if (ACTION_SAVE.equals (action)) {
                // SAVING is set before reading the extras. savePlaylist sets it again only when it
                // has a playlist and a filename.
                setStatus (PlaylistStatus.SAVING);
                String filename = intent.getStringExtra (EXTRA_FILENAME);
                savePlaylist (currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals (action)) {
                // Do nothing here.
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction ();
            // Cancel is handled here because onStartCommand runs on the main thread at once, while
            // onHandleIntent intents wait behind the one in progress. Nothing resets the cancelled
            // flag afterwards.
            if (ACTION_CANCEL.equals (action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel ();
            }
        }
        // The cancel intent is still queued, and it reaches the empty branch in onHandleIntent.
        return super.onStartCommand (intent, flags, startId);
    }
}

/*
 * Loads, expands, saves and cancels playlists on an IntentService worker thread, chosen by the
 * action string of each incoming intent. Every state change goes through setStatus, which updates
 * the volatile field and also commits the enum name to SharedPreferences, so the static helpers
 * can answer questions like isLoadingOrExpanding without a reference to the running service.
 * Results go out as local broadcasts: loaded, not loaded, expanded, saved, or an error carrying
 * the status name. A successful load or expand stores its playlist in a static field, and expand
 * takes that field as its source, so a load or setCurrentPlaylist must come first. A cancel intent
 * sets flags in onStartCommand on the main thread, and the worker checks them.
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

public class Audioplayer_1588167810_a4e14ef8cc_PlaylistManager extends IntentService {
    private static final String ACTION_CANCEL =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.action.SAVE";
    private static final String BROADCAST_ERROR =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PREF_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final String PREF_PREFIX =
        PREF_NAME + ".";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Used when a load intent has no max-age extra: 24 * 3600 * 1000 = 86,400,000 ms, one day; the
     * product fits in an int, so it does not overflow before widening to long.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 3600 * 1000;
    /**
     * loadPlaylist skips the age check unless maxAgeMillis is positive, so zero accepts a file of
     * any age.
     */
    private static final long DONT_CARE_MAX_AGE_MILLISECS = 0;
    /**
     * Shared by every instance of the service and by the static getter and setter; onHandleIntent
     * replaces it only after a load or expand that was not cancelled and produced a playlist.
     */
    static private Playlist currentPlaylist;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread; volatile makes
     * the write visible there.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * broadcastError and the not-loaded reply read this field, so they report whatever setStatus
     * stored last.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * One field serves both loading and saving, and savePlaylist replaces it; onDestroy checks
     * status to tell a save from a load before cancelling it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;


    public Audioplayer_1588167810_a4e14ef8cc_PlaylistManager() {
        super("Audioplayer_1588167810_a4e14ef8cc_PlaylistManager");
    }

    /**
     * Builds an explicit intent for this service with a max age of zero, so the playlist loads no
     * matter how old its saved timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, DONT_CARE_MAX_AGE_MILLISECS);
        return intent;
    }

    /**
     * Returns the playlist read by the loader, or null when the loader is cancelled or failed, the
     * file is too old, or reading throws. On success it sets FRESH and notifies AudioService;
     * otherwise the status reflects the cause or stays as the caller set it.
     */
    private Playlist loadPlaylist(
            String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now;

                // Taken before load runs, so time spent loading does not count toward the file's
                // age.
                now = System.currentTimeMillis();

                loader.load(this, filename);

                // The loop runs once; each break is an early exit, and the final break ends the
                // single pass.
                do {
                    // A cancelled or failed loader reads nothing, so the method returns null and leaves
                    // the status as the caller set it.
                    if (loader.isCancelled())
                        break;
                    if (loader.isFailed())
                        break;
                    if (maxAgeMillis > 0) {
                        long ageMillis;

                        // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms
                        // before now, age exceeds the limit and the result is STALE with a null
                        // playlist.
                        ageMillis = now - loader.timestamp;

                        // A negative age means the timestamp lies after now; it is treated as
                        // stale too.
                        if ((ageMillis < 0) || (ageMillis > maxAgeMillis)) {
                            setStatus(PlaylistStatus.STALE);
                            break;
                        }
                    }
                    playlist = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the load here, before onHandleIntent checks for a
                    // cancel, so it is told even when the result is later discarded.
                    AudioService.onPlaylistLoaded(playlist);
                    break;
                } while (true);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus and gives UNKNOWN when nothing is stored. valueOf
     * throws IllegalArgumentException if the stored string is not the name of a constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        SharedPreferences prefs;
        PlaylistStatus status;

        status = PlaylistStatus.UNKNOWN;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    public static String getPreferencePrefix() {
        return PREF_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips saving and reports ERROR_SAVING. Otherwise
     * a loader wrapping the playlist writes the file, and success gives SAVED plus a saved
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error;

        if ((playlist != null) && (filename != null)
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            error = false;
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
            if (error) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field and the preference are updated together, so the instance and the static readers
     * agree after each change.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, blocking the worker until the preference is stored, so a
     * readStatus that follows sees the new value.
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers set the status first to report the right
     * cause; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.currentPlaylist;
    }

    /**
     * These checks read the persisted value, not a live service, so a status written by a run that
     * ended early remains until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;

        status = readStatus(context);
        return (status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;

        status = readStatus(context);
        return (status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the first onHandleIntent runs, so every broadcast path can use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in the middle of a save is left running when the service is destroyed; a
        // pending or running load is marked cancelled, and any running or pending expander is
        // cancelled whatever the status.
        if (status != PlaylistStatus.SAVING)
            if (loader != null)
                if (loader.isRunning() || loader.isPending())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null)
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time, and dispatches by action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before the filename is validated, so isLoadingOrExpanding reports true
                // while the request is handled.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; createLoadIntent always puts
                // zero.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DEFAULT_MAX_AGE_MILLISECS);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // The result is discarded and reported as CANCELLED_LOADING if a cancel
                    // arrived, the loader was cancelled, or an earlier expander was cancelled.
                    if (!cancelled &&
                            ((loader == null) || !loader.isCancelled()) &&
                            ((expander == null) || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent replyIntent = new Intent();
                                replyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on this path, after the
                                // cancel checks passed.
                                currentPlaylist = playlist;
                                replyIntent.putExtra(EXTRA_FILENAME, filename);
                                replyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(replyIntent);
                            }
                        } else {
                            Intent replyIntent = new Intent();
                            replyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries whatever status loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the loader failed.
                            replyIntent.putExtra(EXTRA_STATUS, status.name());
                            replyIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(replyIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,
                            null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                final boolean saveAfterExpanding;
                String filename;
                final Playlist sourcePlaylist;

                // The source is the playlist left by the last load or expand; if there is none,
                // the request ends with ERROR_EXPANDING and an error broadcast without filename or
                // id.
                setStatus(PlaylistStatus.EXPANDING);
                sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    final String playlistId = sourcePlaylist.id;
                    // Each of the four extras must name a string-array resource; an absent extra
                    // gives id 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A null filename still passes this check,
                    // and savePlaylist then rejects it with ERROR_SAVING after the expand
                    // succeeds.
                    saveAfterExpanding =
                        !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    playlist = null;
                    // The flag is checked only once, before expanding; a cancel during expansion
                    // shows up later through expander.isCancelled.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        final Resources resources;

                        resources = getResources();
                        if (resources != null)
                            do {
                                final String[] files;
                                final String[] titles;
                                final String[] descriptions;
                                final String[] trackTypes;

                                // Each request gets a fresh expander keyed by the source's id and
                                // name, and the source's folder, artwork, title and genre are
                                // copied to it.
                                expander = new Playlist.PlaylistExpander(
                                    sourcePlaylist.id, sourcePlaylist.name);
                                if (expander == null)
                                    break;
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(
                                    descriptionsResId);
                                trackTypes = resources.getStringArray(
                                    trackTypesResId);
                                expander.folder = sourcePlaylist.folder;
                                expander.artwork = sourcePlaylist.artwork;
                                expander.title = sourcePlaylist.title;
                                expander.genre = sourcePlaylist.genre;
                                playlist = expander.expand(files, titles,
                                    descriptions,
                                    trackTypes)
                                    .build();
                                break;
                            } while (true);
                    }
                    // Cancellation is checked before the result, so a cancelled expansion is
                    // reported as CANCELLED_EXPANDING even if it built a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(
                            null,
                            playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the source playlist, not the expanded one built
                        // above.
                        AudioService.onPlaylistExpanded(sourcePlaylist);

                        if (playlist != null) {
                            Intent replyIntent = new Intent();
                            replyIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            replyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(replyIntent);
                        }
                        // Saving happens after the expanded broadcast, so the status moves on from
                        // EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(
                            null,
                            playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(
                        null,
                        null);
                }
            } else
            if (ACTION_SAVE.equals(action)) {
                // Saves the shared playlist; savePlaylist sets SAVING again for valid input or
                // ERROR_SAVING otherwise.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches work already
        // running in onHandleIntent. The flag stays set for the rest of this instance's life.
        if ((intent != null) &&
            (ACTION_CANCEL.equals(intent.getAction()))) {
            // Once set, every later load and expand handled by this instance is reported as
            // cancelled.
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
        }
        // The cancel intent is still queued, and onHandleIntent does nothing with it when it comes
        // up.
        return super.onStartCommand(intent, flags, startId);
    }
}

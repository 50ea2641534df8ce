/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Callers build intents with the ACTION_ and EXTRA_
 * strings, using createLoadIntent for loads. onHandleIntent dispatches on the action, while a
 * cancel intent is caught earlier in onStartCommand so it can stop a job that is already running.
 * Each status change goes through setStatus to both a field and SharedPreferences, and the static
 * isLoading, isExpanding and isSaving helpers read the stored copy back. A successful load or
 * expand replaces the static currentPlaylist, which a later expand or save works on.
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

public class Audioplayer_1588168137_3ef852384f_PlaylistManager extends IntentService
{
    /**
     * Shared by all instances and static callers. It is replaced only after a successful load or
     * expand, or through setCurrentPlaylist, and it is the input of expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * Nothing shown resets it, so once set, every later load or expand handled by this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the not-loaded
     * broadcast send its name, so it must be set before they run.
     */
    private volatile PlaylistStatus status;

    public Audioplayer_1588168137_3ef852384f_PlaylistManager()
    {
        super("Audioplayer_1588168137_3ef852384f_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    private static final String ACTION_BASE_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588168137_3ef852384f.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588168137_3ef852384f.PlaylistManager";
    private static final String EXTRA_BASE_NAME = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.";

    private static final String ACTION_LOAD = ACTION_BASE_NAME + "action.LOAD";
    private static final String EXTRA_FILENAME = EXTRA_BASE_NAME + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLIS = EXTRA_BASE_NAME + "MAX_AGE_MILLISECS";
    /**
     * 86,400,000 ms; used only when a load intent carries no max-age extra.
     */
    private static final long MAX_AGE_ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Written by loadPlaylist and savePlaylist on the worker thread. onStartCommand and onDestroy
     * set its state to CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private static final String ACTION_EXPAND = ACTION_BASE_NAME + "action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE_NAME + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE_NAME + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE_NAME + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE_NAME + "TRACK_TYPES_RES_ID";
    private volatile Playlist.PlaylistExpander expander;

    private static final String ACTION_SAVE = ACTION_BASE_NAME + "action.SAVE";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_NAME + "SAVE_AFTER_EXPANDING";

    private static final String ACTION_CANCEL = ACTION_BASE_NAME + "action.CANCEL";

    private static final String BROADCAST_NAME_BASE_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588168137_3ef852384f.PlaylistManager.";

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_NAME_BASE_NAME + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_NAME_BASE_NAME + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String EXTRA_STATUS = EXTRA_BASE_NAME + "STATUS";

    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_NAME_BASE_NAME + "broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_NAME_BASE_NAME + "broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = BROADCAST_NAME_BASE_NAME + "broadcast.ERROR";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE_NAME + "PLAYLIST_ID";


    /**
     * Builds a load request with max age 0, which turns off the staleness check in loadPlaylist,
     * so a saved file is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context p0, String p1)
    {
        Intent intent = new Intent(ACTION_LOAD, null, p0, Audioplayer_1588168137_3ef852384f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, p1);
        intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0l);
        return intent;
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or an IO error. Cancel and
     * isFailed leave the status as the caller set it.
     */
    private Playlist loadPlaylist(String p0, long p1) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // Taken before the load so the age is measured from when the request started.
                long now = System.currentTimeMillis();
                loader.load(this, p0);
                if (loader.isCancelled() || loader.isFailed()) {
                    return null;
                }

                // A positive max age rejects saved playlists that are older or dated in the future
                long delta = now - loader.timestamp;
                // Example: with a max age of 86,400,000 and a file stamped 90,000,000 ms before
                // now, delta exceeds the limit and the load ends as STALE. A max age of 0 or less
                // never reaches the delta test.
                if (p1 > 0 && (delta < 0 || delta > p1))
                {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // Only reached for a playlist within the age limit. FRESH is set and AudioService
                // notified only after readPlaylist returns without throwing.
                Playlist playlist = loader.readPlaylist(this);

                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);

                return playlist;
            }
            catch (FileNotFoundException ex)
            {
                // A missing file is kept apart from other read errors so that receivers see
                // NOT_FOUND in the status extra.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    /**
     * Reads the stored status so callers without an instance can query it. With no stored key the
     * result is UNKNOWN, and valueOf throws IllegalArgumentException if the stored text matches no
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper p0)
    {
        PlaylistStatus p = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = p0.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains("STATUS"))
            p = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return p;
    }

    public static String getActionPrefix()
    {
        return ACTION_BASE_NAME;
    }

    static void setCurrentPlaylist(Playlist p0)
    {
        Audioplayer_1588168137_3ef852384f_PlaylistManager.currentPlaylist = p0;
    }

    private void savePlaylist(Playlist p0, String p1) {
        // A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
        // touching any file.
        if (p0 == null || p1 == null || "".equals(p1)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(p1, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces loader, so a later cancel or onDestroy acts on this save rather than on an
        // earlier load.
        loader = new Playlist.PlaylistLoader(p0);
        if (loader == null) return;
        try {
            loader.save(this, p1);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(p1);
        } catch (IOException ex) {
            ex.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(p1, null);
        }
    }

    /**
     * Keeps the field and SharedPreferences in step; the static is* helpers see only the stored
     * copy.
     */
    private void setStatus(PlaylistStatus p0)
    {
        status = p0;

        saveStatus("STATUS", p0);
    }

    private void broadcastPlaylistSaved(String p0)
    {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, p0);

        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String p0, PlaylistStatus p1) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(p0, p1.name());
                // commit writes synchronously, so the stored status is current before the worker
                // moves on to its next step.
                editor.commit();
            }
        }
    }

    private void broadcastError(String p0, String p1)
    {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Callers set the failing status just before calling here, so this extra carries the
        // reason.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (p0 != null)
            intent.putExtra(EXTRA_FILENAME, p0);

        if (p1 != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, p1);

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return Audioplayer_1588168137_3ef852384f_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper p0)
    {
        return readStatus(p0) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper p0)
    {
        PlaylistStatus status = readStatus(p0);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper p0)
    {
        PlaylistStatus status = readStatus(p0);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

@Override
    public void onCreate()
    {
        super.onCreate();

        // Every broadcast path uses this, and onCreate runs before any intent reaches the worker.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

@Override
    public void onDestroy()
    {
        // A save in progress is left to finish when the service is destroyed, and loads are
        // cancelled through the loader state. An active expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

@Override
    protected void onHandleIntent(Intent p1)
    {
        if (p1 != null)
        {
            final String action = p1.getAction();

            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                String filename = p1.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day; createLoadIntent always sends 0.
                long max_age = p1.getLongExtra(EXTRA_MAX_AGE_MILLIS, MAX_AGE_ONE_DAY);

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, max_age);

                // Checked after the load returns because cancelling only sets flags. A cancel that
                // arrived during the load overrides whatever loadPlaylist produced, even a loaded
                // playlist.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null)
                {

                    if (playlist != null)
                    {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before broadcasting so receivers calling getCurrentPlaylist
                        // already see the new playlist.
                        currentPlaylist = playlist;
                        intent.putExtra(EXTRA_FILENAME, filename);
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(intent);
                    }

                }
                else
                {
                    // Handle problems
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Holds whatever loadPlaylist last set, such as STALE, NOT_FOUND or
                    // ERROR_LOADING. After a failed loader it is still LOADING.
                    intent.putExtra(EXTRA_STATUS, status.name());
                    intent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(intent);
                }

            }
            else if (ACTION_EXPAND.equals(action))
            {
                boolean saveAfterExpanding = false;

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the shared current playlist, so a load must have succeeded
                // first, or setCurrentPlaylist been called.
                Playlist playlist = currentPlaylist;
                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Captured so error broadcasts name the playlist that was being expanded.
                String cur_playlist_id = playlist.id;

                // Each array resource id comes from the intent and is 0 when the extra is absent.
                int filesResID = p1.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = p1.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = p1.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID = p1.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String filename = p1.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, so saving can be requested with no name;
                // savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename))
                    saveAfterExpanding = p1.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expanded = null;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if (playlist != null)
                {
                    Resources res = getResources();
                    if (res != null)
                    {
                        // Assigned to the field before expanding so onStartCommand and onDestroy
                        // can cancel it mid-run.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null)
                        {
                            String[] files_items = res.getStringArray(filesResID);
                            String[] titles_items = res.getStringArray(titlesResID);
                            String[] descriptions_items = res.getStringArray(descriptionsResID);
                            String[] trackTypes_items = res.getStringArray(trackTypesResID);

                            // Metadata not passed to the constructor is copied across so the
                            // expanded playlist keeps it.
                            expander.description = playlist.description;
                            expander.genre = playlist.genre;
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;

                            expanded = expander.expand(files_items, titles_items, descriptions_items, trackTypes_items).build();
                        }
                    }
                }

                // As on the load path, a cancel takes precedence over any result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, cur_playlist_id);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(playlist);

                    if (expanded != null) {
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(intent);
                    }

                    // Saves the expanded playlist, not the original. savePlaylist sets SAVING and
                    // then SAVED or ERROR_SAVING, replacing EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, cur_playlist_id);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // With valid input savePlaylist sets SAVING again. With a null playlist or a bad
                // filename, the status goes straight from this SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, p1.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

@Override
    public int onStartCommand(Intent p1, int p2, int p3)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // a job the worker is already running. The cancel intent is still queued and is later
        // ignored in onHandleIntent.
        if (p1 != null && ACTION_CANCEL.equals(p1.getAction()))
        {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
        }

        return super.onStartCommand(p1, p2, p3);
    }


}

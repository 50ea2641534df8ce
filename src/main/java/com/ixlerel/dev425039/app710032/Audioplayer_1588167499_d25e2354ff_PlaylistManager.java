/*
 * Runs playlist work on an IntentService worker thread: it loads a playlist from a file, builds an
 * expanded playlist from string-array resources, and saves the current playlist to a file. Results
 * go out as local broadcasts. Each status change is also written to shared preferences, so the
 * static helpers can report progress without a service instance. The playlist in use is kept in a
 * static field that load and expand replace and save reads. Cancel intents are handled in
 * onStartCommand on the main thread, which sets volatile flags that the worker checks between
 * steps.
 */
package com.ixlerel.dev425039.app710032;

import static com.ixlerel.dev425039.app710032.PlaylistStatus.CANCELLED_EXPANDING;
import static com.ixlerel.dev425039.app710032.PlaylistStatus.CANCELLED_LOADING;
import static com.ixlerel.dev425039.app710032.PlaylistStatus.ERROR_EXPANDING;
import static com.ixlerel.dev425039.app710032.PlaylistStatus.ERROR_LOADING;
import static com.ixlerel.dev425039.app710032.PlaylistStatus.EXPANDED;
import static com.ixlerel.dev425039.app710032.PlaylistStatus.EXPANDING;
import static com.ixlerel.dev425039.app710032.PlaylistStatus.LOADING;
import static com.ixlerel.dev425039.app710032.PlaylistStatus.SAVING;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev425039.app710032.Playlist.PlaylistExpander;
import com.ixlerel.dev425039.app710032.Playlist.PlaylistLoader;
import com.ixlerel.dev425039.app710032.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, it handles queued intents one at a time on a single background thread and
 * stops itself when the queue is empty.
 */
public class Audioplayer_1588167499_d25e2354ff_PlaylistManager extends IntentService
{
    // Constants for ACTIONS
    // currentPlaylist - load and return loaded Playlist (broadcasts playlist loaded/not loaded)
    private static final String ACTION_LOAD = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.LOAD";

    // currentPlaylist - expand and overwrite current Playlist
    private static final String ACTION_EXPAND = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.EXPAND";

    // currentPlaylist - saves playlist to file
    // (broadcasts playlist saved/error)
    private static final String ACTION_SAVE = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.SAVE";

    // cancels current playlist operation
    private static final String ACTION_CANCEL = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.CANCEL";

    // Action prefix
    private static final String ACTION_PREFIX = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.";

    // Constants for BROADCASTS
    // Local broadcast sent when Playlist successfully loaded
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_LOADED";
    // Local broadcast sent when Playlist could not be loaded
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    // Local broadcast sent when Playlist successfully expanded
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    // Local broadcast sent when Playlist successfully saved
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // Local broadcast sent on error
    public static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.ERROR";

    // Constants for EXTRAS in BROADCASTS
    public static final String EXTRA_STATUS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS";
    /**
     * Used both as a request extra and as a broadcast extra, so receivers can match a result to
     * the file they asked for.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME";
    /**
     * When this extra is missing, the default is one day (1000 * 60 * 60 * 24 = 86,400,000 ms). A
     * value of zero or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID";

	// Constants for preferences
	private static final String PREFS_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager";
	/**
	 * Holds the enum name written by saveStatus; readStatus turns it back with valueOf, so it must
	 * be a PlaylistStatus constant name.
	 */
	private static final String PREF_STATUS = "STATUS";

	// Local Broadcast Manager
	private LocalBroadcastManager broadcastManager;

	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while the
	 * worker thread reads them.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	private volatile boolean cancelled;

    /**
     * Stays UNKNOWN until the first setStatus call. broadcastError and the not-loaded broadcast
     * send its name, so status must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives any one service instance and can be read through getCurrentPlaylist
     * from anywhere in the app.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588167499_d25e2354ff_PlaylistManager()
    {
        // The name passed here becomes the name of the IntentService worker thread.
        super("Audioplayer_1588167499_d25e2354ff_PlaylistManager");
    }

	/**
	 * Builds an explicit load request for this service with the staleness check turned off.
	 */
	static Intent createLoadIntent(Context ctx, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1588167499_d25e2354ff_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero max age disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when the loader was cancelled or failed, when the data is stale, or when the
	 * file is missing or unreadable. Each of the last three cases sets its own status; a cancelled
	 * or failed loader leaves the status unchanged. Example: with maxAgeMillis 86,400,000 and a
	 * timestamp 90,000,000 ms before now, age exceeds the limit, so the status becomes STALE and
	 * the method returns null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist p = null;

		playlistLoader = new PlaylistLoader();
		if (playlistLoader == null)
		{
			return p;
		}

		try
		{
			// The time is read before load runs, so the age is measured from the start of the
			// request.
			long now = System.currentTimeMillis();
			playlistLoader.load(this, filename);
            if (playlistLoader.isCancelled() || playlistLoader.isFailed())
            {
                return p;
            }

			// A negative age means the saved timestamp is later than now, and that case is also
			// treated as stale.
			long age = now - playlistLoader.timestamp;
			if (maxAgeMillis > 0)
			{
				if (age < 0 || age > maxAgeMillis)
				{
					setStatus(PlaylistStatus.STALE);
					return p;
				}
			}

			p = playlistLoader.readPlaylist(this);
			setStatus(PlaylistStatus.FRESH);

			// AudioService is told about the new playlist here, before onHandleIntent sends the
			// loaded broadcast.
			AudioService.onPlaylistLoaded(p);
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return p;
	}

	/**
	 * Reads the persisted status, so any component with a context can check progress. If nothing
	 * has been saved yet, it returns UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Restore playlist manager status
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		if (settings != null)
		{
			if (settings.contains(PREF_STATUS))
			{
				status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }

	/**
	 * Rejects a null playlist and a null or empty filename up front with ERROR_SAVING. Otherwise
	 * it moves the status through SAVING to SAVED, or to ERROR_SAVING on an IOException, and
	 * broadcasts the filename in each outcome.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

		playlistLoader = new PlaylistLoader(playlist);
		if (playlistLoader == null)
		{
            return;
		}

		try
		{
			playlistLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
	}

	/**
	 * Keeps the in-memory field and the stored preference in step; the static isX helpers see only
	 * the stored copy.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously on the worker thread, so the new status is stored before any
	 * broadcast that follows it.
	 */
	private void saveStatus(String pref, PlaylistStatus status)
	{
		// Save playlist manager status
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(pref, status.name());
				editor.commit();
			}
		}
	}

    /**
     * Carries the current status name, which lets receivers tell cancellation, not-found and I/O
     * errors apart; filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Like the two helpers below, this reads the persisted status rather than the instance field,
	 * so it works without a bound service.
	 */
	static boolean isExpanding(ContextWrapper ctx)
	{
		return (readStatus(ctx) == EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return (status == LOADING || status == EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return (status == SAVING || status == EXPANDING);
	}

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Obtain Local Broadcast Manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is running or pending is marked cancelled unless a save is in progress, so
        // a save is allowed to finish writing. An active expander is cancelled in every case.
        if (status != SAVING)
        {
            if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending()))
            {
                playlistLoader.state = LoaderState.CANCELLED;
            }
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    // This method runs in the worker thread.
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is ignored.
        if (intent == null)
        {
            return;
        }

        String action = intent.getAction();

        // Load playlist
        if (ACTION_LOAD.equals(action))
        {
            // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load.
            setStatus(LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Intents from createLoadIntent carry 0 here, which skips the staleness check; other
            // callers get the one-day default.
            long maxAgeMillis = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
            // Load Playlist
            String playlistId = null;

            if (filename == null || "".equals(filename))
            {
                setStatus(ERROR_LOADING);
                broadcastError(filename, playlistId);
                return;
            }

            Playlist p = loadPlaylist(filename, maxAgeMillis);
            // Cancellation is checked after the load returns: the flag from onStartCommand, the
            // loader's own state, or an expander left over from an earlier expand.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled()))
            {
                setStatus(CANCELLED_LOADING);
                broadcastError(filename, playlistId);
                return;
            }

            // A null result means the status is STALE, NOT_FOUND or ERROR_LOADING, or still
            // LOADING if the loader failed without throwing. That status goes out in the
            // not-loaded broadcast.
            if (p == null)
            {
                Intent ni = new Intent();
                ni.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                ni.addCategory(Intent.CATEGORY_DEFAULT);

                ni.putExtra(EXTRA_STATUS, status.name());
                ni.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(ni);
            }
            else
            {
                if (p != null)
                {
                    // Broadcast loaded filename and playlist id
                    Intent ni = new Intent();
                    ni.setAction(BROADCAST_PLAYLIST_LOADED);
                    ni.addCategory(Intent.CATEGORY_DEFAULT);

                    // The current playlist is replaced before the broadcast, so receivers that
                    // call getCurrentPlaylist see the new one.
                    currentPlaylist = p;
                    ni.putExtra(EXTRA_FILENAME, filename);
                    ni.putExtra(EXTRA_PLAYLIST_ID, p.id);
                    broadcastManager.sendBroadcast(ni);
                }
            }
        }
        // Expand playlist from built-in resources
        else if (ACTION_EXPAND.equals(action))
        {
            setStatus(EXPANDING);

            // Expanding works from whatever load or setCurrentPlaylist last stored here; if
            // nothing is stored, the request ends with ERROR_EXPANDING.
            Playlist src = currentPlaylist;
            if (src == null)
            {
                setStatus(ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            Playlist p = null;
            String playlistId = src.id;
            // Resource ids default to 0 when the extras are absent, and getStringArray throws
            // Resources.NotFoundException for an id that does not exist.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String saveAsName = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs both the flag and a non-empty name. A null name still passes this test,
            // and savePlaylist then rejects it with ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(saveAsName) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            if (cancelled)
            {
                setStatus(CANCELLED_EXPANDING);
                broadcastError(null, src.id);
                return;
            }
            else if (src != null)
            {
                // get track data from app resources
                Resources res = getResources();
                if (res != null)
                {
                    // The expander takes the id and name from the source playlist, and the lines
                    // below copy its remaining metadata, so the expanded playlist keeps the
                    // source's identity.
                    playlistExpander = new PlaylistExpander(src.id, src.name);
                    if (playlistExpander != null)
                    {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);

                        playlistExpander.description = src.description;
                        playlistExpander.artwork = src.artwork;
                        playlistExpander.author = src.author;
                        playlistExpander.genre = src.genre;

                        // expand receives the four resource arrays in parallel, and build produces
                        // the new Playlist.
                        p = playlistExpander.
                                expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // An expander cancelled from onStartCommand or onDestroy during expand is reported as
            // CANCELLED_EXPANDING instead of as a result.
            if (playlistExpander != null && playlistExpander.isCancelled())
            {
                setStatus(CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (p != null)
            {
                setStatus(EXPANDED);

                // AudioService receives the source playlist here, not the expanded p.
                AudioService.onPlaylistExpanded(src);

                if (p != null)
                {
                    // Broadcast expanded playlist id
                    Intent ni = new Intent();
                    ni.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    ni.addCategory(Intent.CATEGORY_DEFAULT);

                    // The expanded playlist replaces the source playlist as current.
                    currentPlaylist = p;
                    ni.putExtra(EXTRA_PLAYLIST_ID, p.id);
                    broadcastManager.sendBroadcast(ni);
                }

                // Save file if required
                if (saveAfterExpanding)
                {
                    // The save runs after the expanded broadcast, so the status moves from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    savePlaylist(p, saveAsName);
                }
            }
            else
            {
                setStatus(ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            // SAVING is persisted before the filename is checked, so isSavingOrExpanding reports
            // true from this point on.
            setStatus(SAVING);

            // Save playlist
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            // This saves whatever playlist is current at the moment the intent is handled.
            savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // Cancellation is handled in onStartCommand.
        }
    }

    /**
     * This runs on the main thread as each intent arrives, before the intent is queued. A cancel
     * can therefore reach work that is already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This method runs in main application thread.
        if (intent != null)
        {
            String action = intent.getAction();

            // The worker checks the cancelled flag only at set points; setting the loader state
            // and calling cancel on the expander let in-progress work stop sooner.
            if (ACTION_CANCEL.equals(action))
            {
                // Tell all worker threads that cancellation requested
                cancelled = true;

                // Speed up cancellation in some cases
                if (playlistLoader != null)
                {
                    playlistLoader.state = LoaderState.CANCELLED;
                }
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
            }
        }

        // The superclass queues the intent for onHandleIntent, so a cancel intent is still
        // delivered there later and is ignored.
        return super.onStartCommand(intent, flags, startId);
    }
}

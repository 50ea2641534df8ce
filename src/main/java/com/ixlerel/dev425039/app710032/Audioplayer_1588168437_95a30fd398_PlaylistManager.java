/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome through LocalBroadcastManager broadcasts. Progress is kept as a
 * PlaylistStatus that setStatus writes both to a volatile field and to private SharedPreferences,
 * so other components can poll it through readStatus, isLoading, isExpanding and isSaving without
 * binding to the service. A load that succeeds stores the playlist in the static loadedPlaylist,
 * which the expand and save actions then read, and a successful expand replaces it with the
 * expanded copy. Cancel intents are intercepted in onStartCommand on the main thread, so they can
 * stop a loader or expander while a worker job is still running.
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

public class Audioplayer_1588168437_95a30fd398_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX =	"com.ixlerel.dev425039.app710032.Audioplayer_1588168437_95a30fd398.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String PREFS_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588168437_95a30fd398.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =  "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =  "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =  "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =  "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
                                                           "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
	 * hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and checked by the load and expand branches after their
	 * long-running steps.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so the playlist outlives a single service instance; set by broadcastLoadedPlaylist
	 * and broadcastExpandedPlaylist and read by the expand and save actions.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1588168437_95a30fd398_PlaylistManager() {
		super("Audioplayer_1588168437_95a30fd398_PlaylistManager");
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
									Audioplayer_1588168437_95a30fd398_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age
		// counts as fresh.
		final long noMaxAge = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, noMaxAge);
		return intent;
	}
	
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
										PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(
				PREFS_KEY_STATUS)) {
			// valueOf needs the stored string to be a PlaylistStatus constant name; setStatus
			// writes value.name(), which meets this.
			return PlaylistStatus.valueOf(preferences.getString(PREFS_KEY_STATUS,
							PlaylistStatus.UNKNOWN.name()));
		}
		// With no stored status, for example before any action has run, callers see UNKNOWN.
		return defaultStatus;
	}
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1588168437_95a30fd398_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, ends the save at once with ERROR_SAVING
		// and an error broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null) {
			return;
		}
		// SAVED and the saved broadcast are sent only when save returns without an IOException.
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
		return;
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile == null) {
			return playlist;
		}
		try {
			// The time is taken before loading, so age is measured from the start of the call.
			final long now = System.currentTimeMillis();
        	playlistFile.load(this, filename);
	        // Cancelled or failed loads return null without changing the status, which stays
	        // LOADING as set by onHandleIntent.
	        if (playlistFile.isCancelled() || playlistFile.isFailed()) {
	        	return playlist;
	        }
	        final long age = now - playlistFile.timestamp;
        	// Example: with the one-day default of 86,400,000 ms and a file timestamp 100,000,000
        	// ms old, age exceeds the limit and the status becomes STALE with a null result; a
        	// negative age, from a timestamp later than now, is STALE as well.
        	if (maxAgeMillisecs > 0
        			&& (age < 0 || age > maxAgeMillisecs)) {
        		setStatus(PlaylistStatus.STALE);
        	} else {
	        	playlist = playlistFile.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
        	}
        } catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
        	e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving, so both checks report busy
		// during an expand.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
    	broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
    @Override
    public void onDestroy() {
    	// The loader is not cancelled while the status is SAVING, so a save that is under way is
    	// left to finish; an active expander is always cancelled.
    	if (status != PlaylistStatus.SAVING
    			&& (playlistFile != null
    			&&  (playlistFile.isPending() || playlistFile.isRunning()))) {
    		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if (expander != null
    			&& (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
		super.onDestroy();
    }

	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status name travels with every error broadcast, so receivers can tell which
		// step failed.
		msgIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			msgIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(msgIntent);
	}
	private void persistStatus(final String status, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor;
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putString(status, value.name());
				// commit writes synchronously, so readStatus on another thread sees the new value
				// as soon as setStatus returns.
				editor.commit();
			}
		}
	}
	private void sendSavedBroadcast(String filename) {
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(msgIntent);
	}
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREFS_KEY_STATUS, status);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
        	// LOADING is persisted first, so isLoading reports true for the whole load, including
        	// input checks.
        	setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(
            						EXTRA_FILENAME);
			final long maxAgeMillisecs = intent.getLongExtra(
											EXTRA_MAX_AGE_MILLISECS,
											1 * 24 * 60 * 60 * 1000);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}
        	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation is checked three ways, through the flag, the loader state and the
			// expander state, and any one of them turns the result into CANCELLED_LOADING.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}
			if (playlistFile != null && playlistFile.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}
			// A null playlist that was not cancelled means NOT_FOUND, STALE or a load error; the
			// not-loaded broadcast carries that status.
			if (playlist == null) {
				Intent msgIntent = new Intent();
				msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
				msgIntent.putExtra(EXTRA_STATUS, status.name());
				msgIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(msgIntent);
			} else {
				broadcastLoadedPlaylist(filename, playlist);
			}
        } else if (ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = getLoadedPlaylist();
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
			// The id is read before expansion, so error broadcasts after this point can still name
			// the playlist.
			String playlistId = playlist.id;
        	// Each resource id defaults to 0 when missing, so the caller has to supply all four
        	// arrays for getStringArray to find them.
        	int filesResId = intent.getIntExtra(
        						EXTRA_FILES_RES_ID, 0);
        	int titlesResId = intent.getIntExtra(
        						EXTRA_TITLES_RES_ID, 0);
        	int descriptionsResId = intent.getIntExtra(
        						EXTRA_DESCRIPTIONS_RES_ID, 0);
        	int trackTypesResId = intent.getIntExtra(
        						EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving requires the extra to be true and the filename not to be empty; a null
			// filename passes this test, and savePlaylist then rejects it with ERROR_SAVING.
			boolean save =
					!"".equals(filename)
						&& intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist expanded = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlist.id);
				return;
            } else if (playlist != null) {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(
									playlist.id, playlist.name);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						expander.description = playlist.description;
						expander.artwork = playlist.artwork;
						expander.author = playlist.author;
						expander.genre = playlist.genre;
						// The new expander takes the id, name, description, artwork, author and
						// genre from the loaded playlist, so only the tracks come from the
						// resource arrays.
						expanded = expander.expand(files, titles, 
												descriptions, trackTypes).build();
					}
				}
			}
			// The expander may have been cancelled from onStartCommand during expand; this check
			// runs before the null check so that such a case reports CANCELLED_EXPANDING rather
			// than ERROR_EXPANDING.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlistId);
				return;
			}
			if (expanded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, playlistId);
            } else {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);
				// The broadcast replaces loadedPlaylist with the expanded copy before the optional
				// save, which is passed the expanded playlist directly.
				broadcastExpandedPlaylist(expanded);
				if (save) {
					savePlaylist(expanded, filename);
				}
            }
        } else if (ACTION_SAVE.equals(action)) {
        	setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever loadedPlaylist currently holds; if nothing was loaded, savePlaylist
			// ends with ERROR_SAVING.
			savePlaylist(loadedPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
        	// handled in onStartCommand
        }
    }

	private void broadcastLoadedPlaylist(String filename, Playlist playlist) {
		if (playlist == null) {
			return;
		}
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// loadedPlaylist is set before the broadcast is sent, so receivers that call
		// getLoadedPlaylist get this playlist.
		loadedPlaylist = playlist;
		msgIntent.putExtra(EXTRA_FILENAME, filename);
		msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(msgIntent);
	}

	private void broadcastExpandedPlaylist(Playlist expanded) {
		if (expanded == null) {
			return;
		}
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedPlaylist = expanded;
		msgIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
		broadcastManager.sendBroadcast(msgIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread when the intent is delivered; onHandleIntent would only
			// get the cancel after the running job finished. Setting the flag and the loader and
			// expander states here lets the worker see the cancel mid-job.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
			}
		}
		// The cancel intent is still queued by the superclass, and its branch in onHandleIntent
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}

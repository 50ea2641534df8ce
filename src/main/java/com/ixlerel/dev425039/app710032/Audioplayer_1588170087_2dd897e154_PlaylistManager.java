/*
 * Runs playlist work (loading from a file, expanding with tracks from string-array resources,
 * saving) one request at a time on the IntentService worker thread, and reports each outcome as a
 * local broadcast. Each step writes a status to both a volatile field and private shared
 * preferences, so other components can query progress through the static readStatus helpers even
 * after the service is gone. A successful load or expansion stores its result in the static
 * currentPlaylist, and expansion and ACTION_SAVE read it from there, so a load (or
 * setCurrentPlaylist) must come first. Cancellation arrives on the main thread in onStartCommand
 * and reaches the worker through the volatile cancelled, loader and expander fields.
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

public class Audioplayer_1588170087_2dd897e154_PlaylistManager extends IntentService {
	/**
	 * Written by the worker through setStatus and read on the main thread in onDestroy.
	 * broadcastError and the not-loaded broadcast also report its current value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds whichever loader load or save created most recently, so that onStartCommand and
	 * onDestroy can mark it CANCELLED from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * Set only by an ACTION_CANCEL intent and checked by the load and expand branches.
	 */
	private volatile boolean cancelled;
	/**
	 * Obtained in onCreate, which runs before any onHandleIntent call, and used by every broadcast
	 * helper.
	 */
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1588170087_2dd897e154_PlaylistManager() {
		super("Audioplayer_1588170087_2dd897e154_PlaylistManager");
	}

	/**
	 * Builds an explicit ACTION_LOAD intent for startService. Without the max-age extra,
	 * onHandleIntent would apply its one-day default instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588170087_2dd897e154_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Loads a playlist from the given file. If maxAgeMillis is positive and the
	 * playlist is older than that, the status is set to STALE and null is returned.
	 * @param filenameOrURL file to load the playlist from
	 * @param maxAgeMillis maximum age in milliseconds, no limit if not positive
	 * @return the loaded playlist or null
	 */
	private Playlist loadPlaylist(String filenameOrURL, long maxAgeMillis) {
		// Returns null on failure, cancellation or staleness. In the failure and cancellation
		// cases the status is left as the caller set it, which is LOADING when called from
		// onHandleIntent.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Load playlist
				long startTime = System.currentTimeMillis();
				loader.load(this, filenameOrURL);
				if (loader.isFailed() || loader.isCancelled())
					return null;
				// This is the playlist's age when loading started. For example, with maxAgeMillis
				// 86400000 and a timestamp two days before startTime, loadTime is 172800000, which
				// exceeds the limit, so the result is STALE. A negative age means a future
				// timestamp and is also treated as stale.
				long loadTime = startTime - loader.timestamp;
				if (maxAgeMillis > 0L && (loadTime < 0L || loadTime > maxAgeMillis)) {
					// Return without building if playlist is stale
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				// The playlist is built only after the staleness check passes, so a stale file is
				// never parsed into a Playlist.
				playlist = loader.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Static, so it is shared by every instance of the service and outlives the service itself.
	 * The load and expand branches replace it on success.
	 */
	static private Playlist currentPlaylist = null;
	
	final static private String PREF_KEY_TAG = "Audioplayer_1588170087_2dd897e154.PlaylistManager";
	
	final static private String PREFS_NAME = "com.ixlerel.dev425039.app710032." + PREF_KEY_TAG;
	final static private String PREF_KEY_PREFIX = "com.ixlerel.dev425039.app710032." + PREF_KEY_TAG + ".";
	final static private String PREF_KEY_STATUS = "STATUS";
	
	public static String getPrefix() {
		return PREF_KEY_PREFIX;
	}
	
	/**
	 * Reads the last status saved to the shared preferences.
	 * @return the status, UNKNOWN if status has not been set 
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null && pref.contains("STATUS")) {
			String statusString = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusString);
		}
		
		return result;
	}
	
	/**
	 * Gets the playlist that has last been loaded or expanded.
	 * @return the playlist or null if no playlist has been set yet
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it wraps the playlist in a new loader, stored in the field, and writes
	 * it to the file.
	 */
	private void savePlaylist(Playlist playlist, String saveFilename) {
		if (playlist == null || saveFilename == null || "".equals(saveFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFilename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}

		try {

			loader.save(this, saveFilename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(saveFilename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFilename, null);
		}
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Keeps the field and the persisted copy in step. Call it before broadcastError, which reports
	 * the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_KEY_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		SharedPreferences.Editor edit;
		// commit writes synchronously on the worker thread, so readStatus sees the new value once
		// setStatus returns.
		if (pref != null && (edit = pref.edit()) != null) {
			edit.putString(key, status.name());
			edit.commit();
		}
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel unfinished loading and expanding
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning())
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}
	
	/**
	 * Actions and broadcasts share the preference key prefix, while extras use the separate
	 * EXTRA_PREFIX.
	 */
	private static final String ACTION_PREFIX = PREF_KEY_PREFIX;
	
	// We load first ...
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	// ... then we expand using additional audio resources
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";	

	// Saves the current playlist to the file given in EXTRA_FILENAME.
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// Broadcasts whether loading was successful or not. On success the playlist ID
	// is broadcasted.
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	// Broadcast after successful expansion. Note that the new playlist ID is broadcasted.
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	// Broadcast after successful saving.
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	public static final String EXTRA_PREFIX = "com.ixlerel.dev425039.app710032.PlaylistManager.";
	
	// Broadcast extras
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS"; 	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME"; 
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; 	
	
	// Extras for expansion
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"; 
	/**
	 * The four resource-id extras default to 0 when absent. The expand branch passes them straight
	 * to getStringArray, so they must name existing string-array resources.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID"; 
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID"; 
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; 
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; 
	
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			// extract additional parameters
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, the limit is one day: 1000 * 60 * 60 * 24 = 86400000 ms.
			// createLoadIntent passes 0 to turn the check off.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24); 
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// handle extras
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			
			// Checked after loading, so a cancel that arrived mid-load produces CANCELLED_LOADING
			// instead of a loaded or not-loaded broadcast.
			if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// broadcast result
			if (playlist != null) {
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is set before sending, so receivers that call
					// getCurrentPlaylist get the new playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// For example STALE, NOT_FOUND or ERROR_LOADING, as set by loadPlaylist.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name()); // Tells why loading failed
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// Expansion works on the playlist already in currentPlaylist. Its id, name, title,
			// folder, genre and description are copied to the expander.
			setStatus(PlaylistStatus.EXPANDING);
			// Playlist ID etc. come from the loaded playlist, not from extras
			Playlist playlist = null;
			Playlist loaded = getCurrentPlaylist();
			if (loaded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = loaded.id;
			
			final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String saveFilename = intent.getStringExtra(EXTRA_FILENAME); 
			// A null filename still passes the empty-string test. For example, with a null
			// filename and the flag true, saveAfterExpanding is true and savePlaylist then reports
			// ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			// handle extras
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, loaded.id);
				return;
			} else if (loaded != null) {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(loaded.id, loaded.name);
					if (expander != null) {
						final String[] mediaFiles = res.getStringArray(files_res_id);
						final String[] trackTitles = res.getStringArray(titles_res_id);
						final String[] trackDescriptions = res.getStringArray(descriptions_res_id);
						final String[] trackTypes = res.getStringArray(track_types_res_id);
						
						expander.title = loaded.title;
						expander.folder = loaded.folder;
						expander.genre = loaded.genre;
						expander.description = loaded.description;
						
						playlist = expander.expand(mediaFiles, 
								trackTitles, trackDescriptions, trackTypes).build();
					}
				}
			}
				
			// This catches a cancel that arrived through onStartCommand while expand and build
			// were running.
			if (expander != null && expander.isCancelled()) {
				// Expansion may have been cancelled meanwhile
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(loaded);
				
				// broadcast result
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Note that the new playlist ID is broadcasted
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				
				// Saving runs after the EXPANDED broadcast, so status moves on to SAVING and then
				// SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(playlist, saveFilename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again on valid input, or ERROR_SAVING when there is no
			// current playlist or no filename.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(getCurrentPlaylist(), 
					intent.getStringExtra(EXTRA_FILENAME));
				
		} else if (ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand()
			;
		}
	}
	
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}

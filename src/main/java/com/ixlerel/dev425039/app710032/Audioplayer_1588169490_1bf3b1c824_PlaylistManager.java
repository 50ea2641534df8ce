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
 * Background service that loads, expands and saves playlists one intent at a time on a worker
 * thread. Each step's status is persisted so other components can read it, and its outcome is
 * announced by local broadcast. CANCEL is acted on in onStartCommand, so it is not queued behind
 * running work.
 */
public class Audioplayer_1588169490_1bf3b1c824_PlaylistManager extends IntentService {
    
	/**
	 * The loader, if applicable.
	 */
    private volatile Playlist.PlaylistLoader loader;

    
    /**
     * The playlist expander, if applicable.
     */
    private volatile Playlist.PlaylistExpander expander;

    
    /**
     * Flag indicating whether loading and/or expanding has been cancelled.
     */
    private volatile boolean cancelled;

	
	/**
	 * The broadcaster, used to send broadcast messages.
	 */
	private LocalBroadcastManager broadcaster;

	
	/**
	 * The playlist manager's status.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	
	/**
	 * The current playlist.
	 */
	private static Playlist currentPlaylist;

	
	/**
	 * Action: Load a playlist.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.action.LOAD";

	
	/**
	 * Action: Save a playlist.
	 */
	private static final String ACTION_SAVE = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.action.SAVE";
	
	
	/**
	 * Action: Expand a playlist.
	 */
	private static final String ACTION_EXPAND = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.action.EXPAND";

	
	/**
	 * Action: Cancel a load or expand the operation.
	 */
	private static final String ACTION_CANCEL = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.action.CANCEL";

	
	/**
	 * Broadcast: A playlist was loaded.
	 */
	private static final String BROADCAST_LOADED = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.broadcast.PLAYLIST_LOADED";

	
	/**
	 * Broadcast: A playlist could not be loaded.
	 */
	private static final String BROADCAST_NOT_LOADED = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	
	/**
	 * Broadcast: A playlist has been saved.
	 */
	private static final String BROADCAST_SAVED = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.broadcast.PLAYLIST_SAVED";


	/**
	 * Broadcast: A playlist has been expanded.
	 */
	private static final String BROADCAST_EXPANDED = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	
	/**
	 * Broadcast: An error occurred.
	 */
	private static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.broadcast.ERROR";


	
	/**
	 * Parameter: Filename
	 */
	private static final String PARM_FILENAME = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME";

	
	/**
	 * Parameter: Playlist Identifier
	 */
	private static final String PARM_PLAYLIST_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID";
	
	
	/**
	 * Parameter: Playlist status.
	 */
	private static final String PARM_STATUS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS";
	
	
	/**
	 * Parameter: Max age (in milliseconds) of the cache.
	 */
	private static final String PARM_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS";

	
	/**
	 * Parameter: Flag indicating whether or not to save after expanding.
	 */
	private static final String PARM_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


	/**
	 * Parameter: Identifier of the Files Resource.
	 */
	private static final String PARM_FILES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID";

	
	/**
	 * Parameter: Identifier of the Titles Resource.
	 */
	private static final String PARM_TITLES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID";

	
	/**
	 * Parameter: Identifier of the Descriptions Resource.
	 */
	private static final String PARM_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	
	/**
	 * Parameter: Identifier of the Track Types Resource.
	 */
	private static final String PARM_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	
	/**
	 * Default max age (in milliseconds) of the cache.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000*60*60*24L;  // 24 hours

	
	/*
	 * Preferences.
	 */
	private static final String PREFERENCES = "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager";
	/**
	 * Preference key for the persisted status, stored as the PlaylistStatus constant name.
	 */
	private static final String STATUS = "STATUS";

	
	/**
	 * Matches the start of every ACTION_ and BROADCAST_ string, but not the PARM_ extras, which
	 * use a shorter prefix.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev425039.app710032.Audioplayer_1588169490_1bf3b1c824.PlaylistManager.";
	}

	
	/**
	 * Save the playlist status.
	 * @param pref		preference key 
	 * @param status	status to save
	 */
	private void saveStatus(String pref, PlaylistStatus status) {
        // commit() writes synchronously, so getStatus() called right after a setStatus() sees the
        // new value.
        SharedPreferences settings = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (settings != null) {
	        SharedPreferences.Editor prefs = settings.edit();
	        if (prefs != null) {
	        	prefs.putString(pref, status.name());
	    		prefs.commit();
	        }
        }
	}
	
	
	/**
	 * Get the playlist status.
	 * @param context	 
	 * @return status
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS)) {
        	// valueOf throws IllegalArgumentException for a name not in PlaylistStatus, so
        	// renaming a constant breaks reading a value stored earlier.
        	status = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
		return status;
	}

	
	/**
	 * Create the intent to initiate a load.
	 * @param context
	 * @param filename
	 * @return intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588169490_1bf3b1c824_PlaylistManager.class);
		intent.putExtra(PARM_FILENAME, filename);
		// A max age of 0 disables the cache-age check. The 24 hour default applies only when this
		// extra is absent.
		intent.putExtra(PARM_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	
	/**
	 * Static, so it is shared by every instance and outlives the service while the process lives.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	
	/**
	 * Load the playlist contained in the specified filename.
	 * 
	 * If the maximum age of the cached playlist is exceeded, it will not be returned.
	 * 
	 * @param filename				file containing the playlist
	 * @param maxAgeMilliseconds	max. age of the cache (milliseconds); 0 to ignore
	 * @return playlist, or null if <code>filename</code> does not represent a regular file or exceeds the specified max. age
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		// Returns null on stale, missing, failed or cancelled loads; the status written here tells
		// them apart. A cancelled or failed loader without an exception leaves the status at
		// LOADING.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
        	try {
        		// Time is taken before opening, so the age is measured from the start of the load.
        		long now = System.currentTimeMillis();
        		loader.load(this, filename);
        		if (!loader.isCancelled() && !loader.isFailed()) {
	        		long age = now - loader.timestamp;
	        		// Only with a positive max age: a timestamp in the future (negative age) also
	        		// counts as stale. E.g. max 86,400,000 ms (24 h) and a file written 25 h ago
	        		// gives age 90,000,000 > max, so STALE and null.
	        		if ((maxAgeMilliseconds > 0) && (age < 0 || age > maxAgeMilliseconds)) {
		        		setStatus(PlaylistStatus.STALE);
		        		return playlist;                	
	        		}
	        		playlist = loader.readPlaylist(this);
	        		setStatus(PlaylistStatus.FRESH);
	        		// The audio service is told before the LOADED broadcast goes out.
	        		AudioService.onPlaylistLoaded(playlist);
        		}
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
	 * Save a playlist at the specified filename.
	 * @param playlist		the playlist
	 * @param filename		filename to save the playlist at
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, null filename or empty filename is not attempted and ends in
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any loader from an earlier load, so onDestroy and cancel then act on this
			// saving loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
	        	try {
	            	loader.save(this, filename);
	        		setStatus(PlaylistStatus.SAVED);
	        		broadcastPlaylistSaved(filename);
	        		return;
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
			}
		}
		// Status must be set before broadcastError, which copies the current status into the
		// broadcast.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	

    /**
     * Set the status
     * @param status		new status
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	// The field serves this instance; the preference lets other components read the status
    	// through getStatus().
    	saveStatus(STATUS, status);
    }
    
    
    /**
     * Broadcast the 'playlist saved' message.
     * @param pathname		the pathname where the playlist was saved
     */
    private void broadcastPlaylistSaved(String pathname) {
    	Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARM_FILENAME, pathname);
		broadcaster.sendBroadcast(intent);
    }

    
    /**
     * Broadcast an error message.
     * @param filename		file associated with the error
     * @param playlistId	playlist associated with the error
     */
    private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was last set, so callers set the error status first.
		intent.putExtra(PARM_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(PARM_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PARM_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
    }
	

    /**
     * Is the playlist currently being or has it been expanded?
     * @param context	 
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper context) {
   		// Reads the persisted status, so it reflects the last state written, even one left by an
   		// earlier run.
   		PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.EXPANDING;
    }
    

    /**
     * Is the playlist currently being or has it been loaded or expanded?
     * @param context	 
     * @return boolean
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
   		PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    

    /**
     * Is the playlist currently being or has it been saved or expanded?
     * @param context	 
     * @return boolean
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
   		PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    

    
	public Audioplayer_1588169490_1bf3b1c824_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1588169490_1bf3b1c824_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
    	// Must be set before any intent is handled; every broadcast goes through it.
    	broadcaster = LocalBroadcastManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
	    // A save in progress is never interrupted. A loader is cancelled only while opening or
	    // reading.
	    if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
	    }
	    if (expander != null && (expander.isPending() || expander.isRunning())) {
	    	expander.cancel();
	    }
	    super.onDestroy();
	}


	
	/**
	 * The playlist manager will continue to run until all pending actions have been completed.
	 */
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
    		final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
        		setStatus(PlaylistStatus.LOADING);
        		final String filename = intent.getStringExtra(PARM_FILENAME);
        		// The value is in milliseconds despite the local name.
        		final long maxAgeSecs = intent.getLongExtra(PARM_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        		if (filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
        		} else {
            		Playlist playlist = loadPlaylist(filename, maxAgeSecs);
            		// cancelled is never cleared on this instance, so after a cancel every later
            		// load it handles reports CANCELLED_LOADING.
            		if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
            		} else {
                		if (playlist != null) {
		    	    		// broadcast that the playlist was (re)loaded
		                    if (playlist != null) {
		                    	Intent broadcastIntent = new Intent();
		                		broadcastIntent.setAction(BROADCAST_LOADED);
		                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                    	// Set before broadcasting so receivers calling
		                    	// getCurrentPlaylist() see the new playlist.
		                    	Audioplayer_1588169490_1bf3b1c824_PlaylistManager.currentPlaylist = playlist;
		                		broadcastIntent.putExtra(PARM_FILENAME, filename);
		                		broadcastIntent.putExtra(PARM_PLAYLIST_ID, playlist.id);
		                		broadcaster.sendBroadcast(broadcastIntent);
		                    }
                		} else {
	    	    		// send a message that the playlist could not be loaded
	                    	Intent broadcastIntent = new Intent();
	                		broadcastIntent.setAction(BROADCAST_NOT_LOADED);
	                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                		// Status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
	                		// LOADING when the loader failed without an exception.
	                		broadcastIntent.putExtra(PARM_STATUS, status.name());
	                		broadcastIntent.putExtra(PARM_FILENAME, filename);
	                		broadcaster.sendBroadcast(broadcastIntent);
                		}
            		}
        		}
        	} else if (ACTION_EXPAND.equals(action)) {
        		setStatus(PlaylistStatus.EXPANDING);
        		final Playlist playlist = Audioplayer_1588169490_1bf3b1c824_PlaylistManager.currentPlaylist;
        		final String playlistId = (playlist != null ? playlist.id : null);
        		// 0 is not a valid resource id; getStringArray throws Resources.NotFoundException
        		// for it, so callers must supply all four arrays.
        		final int filesResId = intent.getIntExtra(PARM_FILES_RES_ID, 0);
        		final int titlesResId = intent.getIntExtra(PARM_TITLES_RES_ID, 0);
        		final int descriptionsResId = intent.getIntExtra(PARM_DESCRIPTIONS_RES_ID, 0);
        		final int trackTypesResId = intent.getIntExtra(PARM_TRACK_TYPES_RES_ID, 0);
        		final String filename = intent.getStringExtra(PARM_FILENAME);
        		// Only an empty filename is filtered here. A null one with the flag set reaches
        		// savePlaylist and ends in ERROR_SAVING.
        		final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(PARM_SAVE_AFTER_EXPANDING, false);
        		Playlist expandedPlaylist = null;
        		if (playlist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
        		} else if (cancelled) {
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, playlist.id);
        			return;
        		} else {
        			Resources resources = getResources();
        			if (resources != null) {
        				expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
        				if (expander != null) {
        		    		final String[] files = resources.getStringArray(filesResId);
        					final String[] titles = resources.getStringArray(titlesResId);
        					final String[] descriptions = resources.getStringArray(descriptionsResId);
        					final String[] trackTypes = resources.getStringArray(trackTypesResId);
        					expander.description = playlist.description;
        					expander.genre = playlist.genre;
        					expander.author = playlist.author;
        					expander.artwork = playlist.artwork;
        		    		expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
        				}
        			}        		
        		}
        		// Was the expansion cancelled?
        		if (expander != null && expander.isCancelled()) {
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, playlistId);
        			return;
        		}
        		if (expandedPlaylist != null) {
	        		setStatus(PlaylistStatus.EXPANDED);
	        		AudioService.onPlaylistExpanded(playlist);
	        		// broadcast that the playlist was expanded
	        		if (expandedPlaylist != null) {
	                	Intent broadcastIntent = new Intent();
	            		broadcastIntent.setAction(BROADCAST_EXPANDED);
	            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                	// Current playlist is replaced before the broadcast. The save below is
	                	// passed the expanded playlist explicitly.
	                	Audioplayer_1588169490_1bf3b1c824_PlaylistManager.currentPlaylist = expandedPlaylist;
	                	broadcastIntent.putExtra(PARM_PLAYLIST_ID, expandedPlaylist.id);
	            		broadcaster.sendBroadcast(broadcastIntent);
	        		}
	        		// should we save after expanding?
	        		if (saveAfterExpanding) {
	        			savePlaylist(expandedPlaylist, filename);
	        		}
        		} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
        		}
        	} else if (ACTION_SAVE.equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
        		final String filename = intent.getStringExtra(PARM_FILENAME);
        		savePlaylist(Audioplayer_1588169490_1bf3b1c824_PlaylistManager.currentPlaylist, filename);
        	} else if (ACTION_CANCEL.equals(action)) {
        		// cancelling is handled in onStartCommand
        	}
    	}
    }

    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
            // Handled here rather than in onHandleIntent because that thread may be busy with the
            // work being cancelled. The intent is still queued by super, but onHandleIntent
            // ignores it.
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
                if (loader != null) {
                	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                	expander.cancel();
                }
        	}
    	}    
        return super.onStartCommand(intent, flags, startId);
	}
    
}

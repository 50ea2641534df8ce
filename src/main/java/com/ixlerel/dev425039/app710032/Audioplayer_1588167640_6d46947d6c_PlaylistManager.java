/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once in onStartCommand on the main thread. Each request
 * moves a PlaylistStatus through updateStatus, which stores it both in a volatile field and in
 * shared preferences, so the static readStatus helpers can report progress to other components
 * without a service instance. The static currentPlaylist holds the shared result: LOAD and EXPAND
 * replace it on success, SAVE writes it out, and EXPAND needs it set first. Outcomes go out as
 * local broadcasts carrying the filename, the playlist id or the failing status.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents are queued and handled in arrival order by one worker thread; the service stops itself
 * when the queue empties, which leads to onDestroy.
 */
public class Audioplayer_1588167640_6d46947d6c_PlaylistManager extends IntentService {
	private static final String PACKAGE = "com.ixlerel.dev425039.app710032";
	private static final String ACTION_PREFIX = ".Audioplayer_1588167640_6d46947d6c.PlaylistManager.";
	private static final String GLOBAL_ACTION_PREFIX = PACKAGE + ACTION_PREFIX;
	
    /**
     * Actions are compared with equals in onStartCommand and onHandleIntent, so callers must use
     * exactly these strings, as createLoadIntent does for LOAD.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.action.CANCEL";

    /**
     * These go out only through the local broadcast manager, so only receivers registered in this
     * process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.ERROR";

    /**
     * EXTRA_FILENAME is read from requests and echoed back in broadcasts; EXTRA_STATUS and
     * EXTRA_PLAYLIST_ID are only ever set on outgoing broadcasts.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Shared by every instance and by the static accessors, so it outlives a destroyed service;
     * LOAD and EXPAND overwrite it on success, and setCurrentPlaylist lets callers set it
     * directly.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * These fields are written on the worker thread and read on the main thread in onStartCommand
     * and onDestroy; status also supplies EXTRA_STATUS in error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request and never reset in this instance, so LOAD and EXPAND requests
     * handled afterwards by the same instance take their cancelled branches.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Assigned in onCreate, before any intent reaches onHandleIntent; every result broadcast goes
     * through it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Audioplayer_1588167640_6d46947d6c_PlaylistManager() {
		super("Audioplayer_1588167640_6d46947d6c_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; an intent without that extra
	 * gets one day instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD);
    	intent.setClass(context, Audioplayer_1588167640_6d46947d6c_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
	}

    /**
     * Load playlist from file.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	loader = new Playlist.PlaylistLoader();
        if (loader == null)
        	return playlist;
        try {
            // Taken before loading, so the age measures the file's timestamp against the moment
            // the request began.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled or failed loader leaves playlist null and the status untouched, so it
            // stays LOADING unless the caller's cancellation check applies.
            if (! loader.isCancelled() && ! loader.isFailed()) {
	            // Example: with maxAgeMillis of 86,400,000 and a timestamp 90,000,000 ms before
	            // now, the age exceeds the limit, so the status becomes STALE and null is
	            // returned; a timestamp in the future gives a negative age and is STALE too.
	            long ageMillis = now - loader.timestamp;
	            // stale or invalid age
	            if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
		    	        updateStatus(PlaylistStatus.STALE);
	            else {
		            playlist = loader.readPlaylist(this);
		            updateStatus(PlaylistStatus.FRESH);
		            // The audio service is told before the caller makes the playlist current and
		            // broadcasts it.
		            AudioService.onPlaylistLoaded(playlist);
	            }
            }
        }
        catch (FileNotFoundException e) {
        	// FileNotFoundException is a subclass of IOException, so catching it first is what
        	// yields NOT_FOUND instead of ERROR_LOADING.
        	updateStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
        	e.printStackTrace();
        	updateStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Read the status of the playlist managed by Audioplayer_1588167640_6d46947d6c_PlaylistManager from its shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	// Same preferences name and mode 0 (private) as putStatus; the two must stay in step for
    	// status to be read back.
    	SharedPreferences preferences = context.getSharedPreferences(PACKAGE + ".Audioplayer_1588167640_6d46947d6c.PlaylistManager", 0);
    	// A missing file or key leaves UNKNOWN; a stored string that is not a PlaylistStatus
    	// constant name makes valueOf throw IllegalArgumentException.
    	if (preferences != null && preferences.contains("STATUS"))
    		status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	return status;
    }
    
    public static String getActionPrefix() {
    	return GLOBAL_ACTION_PREFIX;
    }
    
    /**
     * Lets other components replace the shared playlist, which SAVE and EXPAND both read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    /**
     * These checks read the persisted status, not the instance field, so any component can call
     * them; a status left by an earlier run stays until the next updateStatus.
     */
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
     * Write current playlist managed by Audioplayer_1588167640_6d46947d6c_PlaylistManager to file, update its
     * status accordingly.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null playlist or a null or empty filename skips straight to the error path below.
    	if (playlist != null && filename != null && ! "".equals(filename)) {
    		// SAVING here also keeps onDestroy from cancelling the loader while it writes the
    		// file.
    		updateStatus(PlaylistStatus.SAVING);
	    	loader = new Playlist.PlaylistLoader(playlist);
	    	if (loader == null)
	        	return;
	    	try {
	    		loader.save(this, filename);
	            updateStatus(PlaylistStatus.SAVED);
    	        sendSavedBroadcast(filename);
	            // This return keeps a successful save off the shared error path below.
	            return;
				}
	    	catch (IOException e) {
	    		e.printStackTrace();
				}
	    	}
    	// Reached on a failed precondition or an IOException from save; the error broadcast
    	// carries ERROR_SAVING.
    	updateStatus(PlaylistStatus.ERROR_SAVING);
    	sendErrorBroadcast(filename, null);
    	}

    /**
     * Update the status of the playlist managed by Audioplayer_1588167640_6d46947d6c_PlaylistManager, both locally and in
     * shared preferences.
     */
    private void updateStatus(PlaylistStatus status) {
    	// The field is set first so a broadcast built right after carries the new status.
    	this.status = status;
    	putStatus("STATUS", status);
    }

    /**
     * Send a broadcast when a playlist was saved to file.
     */
    private void sendSavedBroadcast(String filename) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(intent);
    	}

    /**
     * Write the status of the playlist managed by Audioplayer_1588167640_6d46947d6c_PlaylistManager to the shared preferences.
     */
    private void putStatus(String key, PlaylistStatus status) {
    	SharedPreferences preferences = getSharedPreferences(PACKAGE + ".Audioplayer_1588167640_6d46947d6c.PlaylistManager", 0);
    	if (preferences != null) {
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null) {
    			editor.putString(key, status.name());
    			// commit writes synchronously, so the status is stored when updateStatus returns
    			// and readStatus elsewhere sees it.
    			editor.commit();
    			}
    	}
    	}

    /**
     * Send a broadcast when errors occur with the playlist managed by Audioplayer_1588167640_6d46947d6c_PlaylistManager.
     */
    private void sendErrorBroadcast(String filename, String id) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// One ERROR action covers every failure and cancellation, so the current status tells
    	// receivers which one occurred.
    	intent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null)
    		intent.putExtra(EXTRA_FILENAME, filename);
    	if (id != null)
    		intent.putExtra(EXTRA_PLAYLIST_ID, id);
    	broadcastManager.sendBroadcast(intent);
    	}
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// While SAVING the loader is the one writing the file and is left alone; otherwise a
    	// pending or running load is marked CANCELLED.
    	if (status != PlaylistStatus.SAVING) {
	        if (loader != null && (loader.isPending() || loader.isRunning())) {
	        	// cancel loading -- but not during saving
	            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	            }
    	}
        if (expander != null && (expander.isPending() || expander.isRunning()))
        	expander.cancel();
        super.onDestroy();
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
		        // Stored before the filename is checked, so even a request without one briefly
		        // reports LOADING.
		        updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, playlists older than one day count as stale.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			        // Cancellation wins over a result: a CANCEL during the load discards the
			        // playlist and leaves currentPlaylist unchanged.
			        if (cancelled || loader != null && loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
			        	updateStatus(PlaylistStatus.CANCELLED_LOADING);
	    		    	sendErrorBroadcast(filename, null);
			        }
			        else if (playlist != null) {
			        	if (playlist != null) {
	    			    	Intent loadedIntent = new Intent();
	    			    	loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	    			    	loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Made current before the broadcast so receivers calling
                            // getCurrentPlaylist see it.
                            currentPlaylist = playlist;
	    			    	loadedIntent.putExtra(EXTRA_FILENAME, filename);
	    			    	loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    		        	broadcastManager.sendBroadcast(loadedIntent);
			        	}
			        }
			        else {
	    		    	Intent loadingIntent = new Intent();
	    		    	loadingIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    		    	loadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	    	// Here the status is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist,
		    	    	// or still LOADING if the loader reported failure.
		    	    	loadingIntent.putExtra(EXTRA_STATUS, status.name());
	    		    	loadingIntent.putExtra(EXTRA_FILENAME, filename);
	    		    	broadcastManager.sendBroadcast(loadingIntent);
			        }
		    	}
		    	else {
			        updateStatus(PlaylistStatus.ERROR_LOADING);
	    		    sendErrorBroadcast(filename, null);
		    	}
			}
			else if (ACTION_EXPAND.equals(action)) {
		        updateStatus(PlaylistStatus.EXPANDING);
		        // Expansion works on the playlist already made current by LOAD or
		        // setCurrentPlaylist.
		        Playlist playlist = currentPlaylist;
		        if (playlist == null) {
		        	updateStatus(PlaylistStatus.ERROR_EXPANDING);
		    	    sendErrorBroadcast(null, null);
		        }
		        else {
			        String playlistId = playlist.id;
					// The four array resource ids default to 0, and getStringArray throws
					// Resources.NotFoundException for an id that does not exist, so callers must
					// pass all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null filename still reads the flag,
					// and savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = ! "".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					Playlist expandedPlaylist = null;
					// Checked once before work starts; a CANCEL arriving during expand is seen
					// through expander.isCancelled below.
					if (cancelled) {
		    	        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    	    sendErrorBroadcast(null, playlist.id);
			    	    return;
					}
					else if (playlist != null) {
			            Resources resources = getResources();
			            if (resources != null) {
			            	// Id and name go to the constructor and the remaining metadata is
			            	// copied from the source, then the four arrays are expanded and built
			            	// into a new playlist.
			            	this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
			            	if (this.expander != null) {
			            		String[] files = resources.getStringArray(filesResId);
			            		String[] titles = resources.getStringArray(titlesResId);
			            		String[] descriptions = resources.getStringArray(descriptionsResId);
			            		String[] trackTypes = resources.getStringArray(trackTypesResId);
			            		// The local variable refers to the same object as the field it
			            		// shadows.
			            		Playlist.PlaylistExpander expander = this.expander;
			            		expander.description = playlist.description;
			            		expander.title = playlist.title;
			            		expander.author = playlist.author;
			            		expander.genre = playlist.genre;
			            		expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
			            	}
			            }
					}
		            if (this.expander != null && this.expander.isCancelled()) {
		    	        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    	    sendErrorBroadcast(null, playlistId);
		            }
		            else if (expandedPlaylist != null) {
		    	        updateStatus(PlaylistStatus.EXPANDED);
			            // The audio service is given the source playlist, not the expanded one.
			            AudioService.onPlaylistExpanded(playlist);
			            
			            if (expandedPlaylist != null) {
	    			    	Intent expandedIntent = new Intent();
	    			    	expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    			    	expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast
                            // goes out.
                            currentPlaylist = expandedPlaylist;
	    			    	expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	    		        	broadcastManager.sendBroadcast(expandedIntent);
			            }
			            // Saving runs only after the EXPANDED broadcast and moves the status on to
			            // SAVING, then SAVED or ERROR_SAVING.
			            if (saveAfterExpanding)
			            	savePlaylist(expandedPlaylist, filename);
		            }
		            else {
		    	        updateStatus(PlaylistStatus.ERROR_EXPANDING);
		        	    sendErrorBroadcast(null, playlistId);
		            }
		        }
		    }
			else if (ACTION_SAVE.equals(action)) {
				// Writes whatever is current; with none set, savePlaylist reports ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
	        // Handled here on the main thread because onHandleIntent would only see it after the
	        // running request finished. The flag is set, and loader and expander are cancelled; the
	        // service stops once its queue is done.
	        if (ACTION_CANCEL.equals(action)) {
				// The flag covers requests that have not built a loader or expander yet, while the
				// state change and cancel call reach the work already running.
				cancelled = true;
		        if (loader != null) {
		        	// cancel loading
		            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		        	}
		        if (expander != null) { 
		        	expander.cancel();
		        	}
	        	}
			}
		// The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}

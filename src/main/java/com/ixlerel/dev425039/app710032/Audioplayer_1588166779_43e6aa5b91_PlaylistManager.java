/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Callers build intents with the action and extra
 * strings; onStartCommand sees cancel requests on the main thread as they arrive and sets flags
 * that the worker checks, while onHandleIntent dispatches the other actions. The last loaded or
 * expanded playlist is kept in a static field, and expand and save act on it, so it must be set
 * first. Every status change is also committed to shared preferences, so readStatus and the is
 * helpers can query progress from other components without binding.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588166779_43e6aa5b91_PlaylistManager extends IntentService {
	public Audioplayer_1588166779_43e6aa5b91_PlaylistManager() {
		super("Audioplayer_1588166779_43e6aa5b91_PlaylistManager");
	}	
	
	private LocalBroadcastManager broadcaster;
	
    private static final String BASE_ACTION_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager";
    private static final String BASE_EXTRA_NAME = "com.ixlerel.dev425039.app710032.PlaylistManager";
    /**
     * The preferences file reuses the action base name, so the stored status has a name unique to
     * this service.
     */
    private static final String PREFERENCES_FILE_NAME = BASE_ACTION_NAME;
    private static final String PREFERENCES_KEY_STATUS = "STATUS";
    
    public static String getActionPrefix() {
    	return BASE_ACTION_NAME + ".";
    }
    
    private final static String EXTRA_STATUS = BASE_EXTRA_NAME + ".extra.STATUS";
    private final static String EXTRA_FILENAME = BASE_EXTRA_NAME + ".extra.FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS = BASE_EXTRA_NAME + ".extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID = BASE_EXTRA_NAME + ".extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = BASE_EXTRA_NAME + ".extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = BASE_EXTRA_NAME + ".extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = BASE_EXTRA_NAME + ".extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_PLAYLIST_ID = BASE_EXTRA_NAME + ".extra.PLAYLIST_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = BASE_EXTRA_NAME + ".extra.SAVE_AFTER_EXPANDING";
    
	private final static String BROADCAST_LOADED = BASE_ACTION_NAME +  ".broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_NOT_LOADED = BASE_ACTION_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_EXPANDED = BASE_ACTION_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private final static String BROADCAST_SAVED = BASE_ACTION_NAME + ".broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_ERROR = BASE_ACTION_NAME + ".broadcast.ERROR";
	
    private static final String ACTION_LOAD = BASE_ACTION_NAME + ".action.LOAD";
    private static final String ACTION_SAVE = BASE_ACTION_NAME + ".action.SAVE";
    private static final String ACTION_EXPAND = BASE_ACTION_NAME + ".action.EXPAND";
    private static final String ACTION_CANCEL = BASE_ACTION_NAME + ".action.CANCEL";
    
    /**
     * Written by onStartCommand on the main thread and read by the worker, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, sent as the status extra of error and not-loaded
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Static so the playlist outlives this instance, which IntentService stops once its queue is
	 * empty.
	 */
	private static Playlist currentPlaylist;
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	@Override
	public void onDestroy() {
		// A save is not cancelled here because savePlaylist reuses the loader field for writing,
		// so a loader present while SAVING is a saver.
		if (status != PlaylistStatus.SAVING) {
			//stop a running load operation
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			//stop a running expansion operation
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
    /**
     * Creates an intent that loads the playlist stored in the given file.
     * 
     * @see android.app.IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588166779_43e6aa5b91_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
        // accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    @Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
	        final String action = intent.getAction();
	        
	        if (ACTION_LOAD.equals(action)) {
	        	updateStatus(PlaylistStatus.LOADING);
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);

	        	// Defaults to one day only when the extra is absent.
	        	long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
	        	
	        	if (filename == null || "".equals(filename)) {
	        		updateStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
	        	} else {
	        		Playlist playlist = loadPlaylist(filename, maxAge);	
	        		// Checked after the load returns because onStartCommand can set these flags
	        		// while the worker is still inside loadPlaylist.
	        		if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
	        			updateStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(filename, null);
	        		} else if (playlist != null){
	        			broadcastOperationSuccessful(BROADCAST_LOADED, filename, playlist);
	        		} else {
	        			broadcastOperationSuccessful(BROADCAST_NOT_LOADED, filename, null);
	        		}
	        	}
	        	
	        } else if (ACTION_EXPAND.equals(action)) {
	        	updateStatus(PlaylistStatus.EXPANDING);
	        	
	        	Playlist playlistToExpand = currentPlaylist;
	        	if (playlistToExpand != null) {
		        	final String playlistId = playlistToExpand.id;
		        	
		        	// A missing extra yields id 0, which getStringArray rejects with
		        	// Resources.NotFoundException.
		        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
		        	boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		
					Playlist expandedPlaylist = null;
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistId);
		        		return;
					} else if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander gets the current playlist's id and name, and the
							// metadata copied below, so the expanded playlist keeps them.
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
							if (expander != null) {			
					    		String[] filenames = resources.getStringArray(filesResId);
					    		String[] titles = resources.getStringArray(titlesResId);
					    		String[] descriptions = resources.getStringArray(descriptionsResId);
					    		String[] trackTypesArray = resources.getStringArray(trackTypesResId);
								expander.author = playlistToExpand.author; 
								expander.description = playlistToExpand.description;
								expander.artwork = playlistToExpand.artwork;
								expander.genre = playlistToExpand.genre;
								// The four arrays are passed together as parallel track data.
								expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypesArray).build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the unexpanded playlist; the broadcast that
						// follows makes the expanded one current.
						AudioService.onPlaylistExpanded(playlistToExpand);
						broadcastOperationSuccessful(BROADCAST_EXPANDED, null, expandedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistId);
					}	
	        	} else {
	        		updateStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
				}
	        } else if (ACTION_CANCEL.equals(action)) {
	        	//handled in onStartCommand
	        } else if (ACTION_SAVE.equals(action)) {
	        	updateStatus(PlaylistStatus.SAVING);
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// A null current playlist or a null or empty filename ends in ERROR_SAVING and an
	        	// error broadcast.
	        	savePlaylist(currentPlaylist, filename);
	        }
		}
	}
	
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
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
	
	/**
	 * The status name lets receivers tell a cancelled operation from a failed one.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());			
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}				
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastOperationSuccessful(String action, String filename, Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Only the not-loaded broadcast carries the status, since it has no playlist to explain
		// the result.
		if (BROADCAST_NOT_LOADED.equals(action)) {
			intent.putExtra(EXTRA_STATUS, status.name());
		}
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}		
		// A successful load or expand also replaces the current playlist.
		if (playlist != null) {
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		}
		broadcaster.sendBroadcast(intent);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Example: saved at 10:00, loaded at 10:30 with a one-hour max age gives an age of 30 minutes,
	 * so the playlist is read and FRESH. At 11:30 it would be STALE and null is returned. A
	 * timestamp later than now gives a negative age, which also counts as STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before loading, so the time spent reading the file is not added to the
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long apparentAgeMillis = now - loader.timestamp;
					if (maxAgeMillis > 0 && (apparentAgeMillis < 0 || apparentAgeMillis > maxAgeMillis)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.readPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Wraps the given playlist for writing and replaces the loader field, which is why
			// onDestroy leaves the loader alone while SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) { 
				try {
					loader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename); //notify listeners
					// Returning here skips the error path below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		// Reached on invalid arguments or an IOException from save.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, (String) null);		
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);	
		broadcaster.sendBroadcast(intent);
	}
	
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(PREFERENCES_KEY_STATUS, status);
	}
	
	private void storeStatus(final String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor prefsEditor = sp.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// value once updateStatus returns.
				prefsEditor.commit();
			}
		}
	}
    
	static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus statusStored = PlaylistStatus.UNKNOWN;
    	SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(PREFERENCES_KEY_STATUS)) {
				String statusStr = sp.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus name.
				return PlaylistStatus.valueOf(statusStr);
			}
		}
		return statusStored;
	}

	/**
	 * These helpers read the persisted status, not the in-memory field, so they work without a
	 * service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
}

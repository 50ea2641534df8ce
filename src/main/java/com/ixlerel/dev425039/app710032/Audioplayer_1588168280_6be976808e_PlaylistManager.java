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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. CANCEL is
 * acted on in onStartCommand, on the main thread, so it can reach the job that is already running.
 * Status is persisted to shared preferences so other components can read it through the static
 * readers without an instance.
 */
public class Audioplayer_1588168280_6be976808e_PlaylistManager extends IntentService {

	/**
	 * Must stay first: static fields initialise in text order, and the ACTION_ and BCAST_
	 * constants below concatenate this value.
	 */
	private static final String ACTION_PREFIX = getActionPrefix();
    private static final String K_STATUS = "STATUS";

	/**
	 * Constants for Intent actions.
	 */
	protected static final String ACTION_LOAD = ACTION_PREFIX
			+ "action.LOAD";
	protected static final String ACTION_EXPAND = ACTION_PREFIX
			+ "action.EXPAND";
	protected static final String ACTION_SAVE = ACTION_PREFIX
			+ "action.SAVE";
	protected static final String ACTION_CANCEL = ACTION_PREFIX
			+ "action.CANCEL";

	/**
	 * Constants for Intent extras.
     */
    protected static final String EXTRA_PREFIX = "com.ixlerel.dev425039.app710032.PlaylistManager.";
	protected static final String EXTRA_FILENAME = EXTRA_PREFIX
			+ "extra.FILENAME";
	protected static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	protected static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "extra.FILES_RES_ID";
	protected static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "extra.TITLES_RES_ID";
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	protected static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Constants for Intent broadcasts.
	 */
	private static final String BCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	protected static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	protected static final String BCAST_PLAYLIST_LOADED = BCAST_PREFIX
			+ "PLAYLIST_LOADED";
	protected static final String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	protected static final String BCAST_PLAYLIST_SAVED = BCAST_PREFIX
			+ "PLAYLIST_SAVED";
	protected static final String BCAST_ERROR = BCAST_PREFIX + "ERROR";

	/**
	 * Constants for Intent extras.
	 */
	protected static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";
	protected static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * @return the prefix of actions, broadcasts and the shared preferences
     *         name of this service
     */
    public static String getActionPrefix() {
        // This also names the shared-preferences file, minus the trailing dot. Changing it orphans
        // the stored status, and readStatus then returns UNKNOWN.
        return "com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.";
    }

    private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist outlives this instance. An IntentService stops once its queue is
     * empty, and EXPAND and SAVE read this field later.
     */
    private static Playlist loadedPlaylist = null;

	/**
	 * Creates an intent to load a saved playlist given its filename.
	 * 
	 * @param context
	 *            the application Context
	 * @param filename
	 *            containing a saved playlist
	 * @return the created Intent
	 * @see com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e_PlaylistManager#loadPlaylist(String, long)
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588168280_6be976808e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 disables the age check in loadPlaylist. The one-day default in onHandleIntent applies
		// only when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Loads a playlist from storage. If max age is specified, won't load a
	 * saved playlist that is older than max age.
	 * 
	 * @param filename
	 *            containing a saved playlist
	 * @param maxAgeMillisecs
	 *            the maximum age of the playlist (only succeeds if the stored
	 *            playlist is no older than this)
	 * @return the loaded playlist, or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Taken before prepare, so age is measured from when the request started.
				final long now = System.currentTimeMillis();

				loader.load(this, filename);
				// If prepare left the loader cancelled or finished, nothing is loaded: null is
				// returned and the status stays LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = now - loader.timestamp;
					// Example: with a max of 86400000 and a save 25 hours old, age is 90000000, so
					// the result is STALE. A negative age, meaning a save time in the future, is
					// also STALE.
					if ((maxAgeMillisecs > 0)
							&& ((age < 0) || (age > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before its superclass IOException, or this
				// will not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

    /**
     * Reads the status from shared preferences.
     *
     * @param contextWrapper
     *            of shared preferences
     * @return the status for this PlaylistManager
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The name must match the one in saveStatus.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1),
                MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(K_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored text matches no constant, for
            // example after a constant is renamed.
            status = PlaylistStatus.valueOf(prefs.getString(K_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

	/**
	 * @return true if the status is expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * The status is either loading or expanding.
	 * 
	 * @return true if the status is loading or expanding, false otherwise
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading here and as saving in isSaving.
		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * The status is either saving or expanding.
	 * 
	 * @return true if the status is saving or expanding, false otherwise
	 */
	 static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Sets up the service.
	 */
	public Audioplayer_1588168280_6be976808e_PlaylistManager() {
		// The name is given to the worker thread.
		super("Audioplayer_1588168280_6be976808e_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING, the loader field holds the saving loader (see savePlaylist), so it is left
		// alone and the write can finish.
		if ((status != PlaylistStatus.SAVING) && (loader != null)
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null)
				&& ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// Set before validation so isLoading reports true at once. Every exit path below
			// overwrites it.
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			final long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 86400000L);

			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
				return;
			}

			final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// A CANCEL can land on the main thread during the load. Any cancellation discards the
			// result without storing it.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
				return;
			}
            if (playlist != null) {
                if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast so receivers calling getLoadedPlaylist see it.
                    loadedPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                }
                return;
            }
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when prepare
            // left nothing to load.
            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(notLoadedIntent);

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Local copy so a concurrent setLoadedPlaylist cannot swap the playlist mid-expansion.
			final Playlist loadedPlaylist = Audioplayer_1588168280_6be976808e_PlaylistManager.loadedPlaylist;
			if (loadedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String loadedPlaylistId = loadedPlaylist.id;
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test. savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = (!"".equals(filename))
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
							false);

			final Playlist expandedPlaylist;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, loadedPlaylist.id);
				expandedPlaylist = null;
				return;
			} else if (loadedPlaylist != null) {
				Resources res = this.getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(
							loadedPlaylist.id,
							loadedPlaylist.name);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						final Playlist.PlaylistExpander playlistExpander = expander;
						// Carries the loaded playlist's items and metadata into the expander, so
						// the built playlist keeps them.
						playlistExpander.items = loadedPlaylist.items;
						playlistExpander.title = loadedPlaylist.title;
						playlistExpander.genre = loadedPlaylist.genre;
						playlistExpander.type = loadedPlaylist.type;
						expandedPlaylist = playlistExpander
								.expand(files, titles, descriptions, trackTypes)
								.build();
					} else {
						expandedPlaylist = null;
					}
				} else {
					expandedPlaylist = null;
				}
			} else {
				expandedPlaylist = null;
			}

			if ((expander != null) && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, loadedPlaylistId);
				return;
			}

			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(loadedPlaylist);
                if (expandedPlaylist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replacing the static field means a later ACTION_SAVE writes the expanded
                    // playlist.
                    Audioplayer_1588168280_6be976808e_PlaylistManager.loadedPlaylist = expandedPlaylist;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                if (saveAfterExpanding) {
					// Runs within the same intent, so the status moves from EXPANDED to SAVING,
					// then SAVED or ERROR_SAVING.
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, loadedPlaylistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			final Playlist loadedPlaylist = Audioplayer_1588168280_6be976808e_PlaylistManager.loadedPlaylist;
			// Saves whatever the static field holds. If it is null, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(loadedPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set only here, so it stays true for the rest of this instance's life. A new
				// instance starts with it false.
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
	 * Sets the status and saves it in shared preferences.
	 * 
	 * @param status
	 *            the new status
	 */
	private void setStatus(PlaylistStatus status) {
		// Assigned before persisting, because broadcastError reads this field.
		this.status = status;
		saveStatus(K_STATUS, status);
	}

	/**
	 * Sets the currently loaded playlist.
	 * 
	 * @param playlist
	 *            the playlist to be assigned
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * @return the currently loaded playlist (and it's items), or null if one
	 *         has not loaded yet.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Saves the given playlist to the given file and broadcasts whether it
	 * was saved or an error occurred.
	 * 
	 * @param playlist
	 *            to be saved
	 * @param filename
	 *            of the file to save to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Reuses the loader field. Together with status SAVING, this keeps onDestroy from
        // cancelling the write.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
	}

    /**
     * Saves the given value in shared preferences by the given key. If the key
     * already exists, it will be overwritten.
     *
     * @param key
     *            to identify the value in shared preferences
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(
                ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1),
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so a readStatus right after sees the value.
                // Blocking is acceptable on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast to notify of the playlist that was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends a broadcast to notify of an error. If either filename or playlistId
     * is not null, adds these as extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Always present, so receivers can tell which step failed.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

}

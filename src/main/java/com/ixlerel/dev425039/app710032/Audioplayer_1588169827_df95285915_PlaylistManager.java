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
 * An {@link IntentService} subclass for handling load / expand / save playlist
 * requests as well as various status queries.
 */
public class Audioplayer_1588169827_df95285915_PlaylistManager extends IntentService {

	/**
	 * Status is persisted under this preferences name so the static getStatus queries can read it
	 * through any Context, even when this service is not running.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager";

	private static final String KEY_STATUS = "STATUS";

	private static final String ACTION_PREFIX = "com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_PREFIX = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	/**
	 * Static so the playlist outlives one service instance and is shared through
	 * getCurrentPlaylist and setCurrentPlaylist. This class replaces it only after a successful
	 * load or expand.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader; // its state is set to
														// cancel loading
	private volatile Playlist.PlaylistExpander expander; // to cancel expanding
															// with
															// expander.cancel()

	private void setStatus(PlaylistStatus newStatus) {
		// The persisted copy is the one the static queries read, so the field and the preferences
		// are always written together.
		status = newStatus;
		saveStatus(KEY_STATUS, status);
	}

	public Audioplayer_1588169827_df95285915_PlaylistManager() {
		super("Audioplayer_1588169827_df95285915_PlaylistManager");
	}

	/**
	 * Creates an intent that starts this service to load a playlist. If the
	 * service is already performing a task this action will be queued.
	 * 
	 * @param context
	 *            the Context
	 * @param filename
	 *            the playlist's filename to load
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588169827_df95285915_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a saved playlist loads
		// whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Gets the last playlist status since the app installation .
	 * 
	 * @param context
	 *            the Context
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Stays UNKNOWN until a status has been written. A stored string that is not a
		// PlaylistStatus name makes valueOf throw IllegalArgumentException.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(KEY_STATUS)) {
				String statusAsString = prefs.getString(KEY_STATUS,
						PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusAsString);
			}
		}
		return result;
	}

	/**
	 * Gets the current playlist being managed by the PlaylistManager.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gets whether the current playlist is being expanded.
	 * 
	 * @param context
	 *            the Context
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether the current playlist is being loaded or expanded.
	 * 
	 * @param context
	 *            the Context
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus statusAsEnum = getStatus(context);
		return statusAsEnum == PlaylistStatus.LOADING
				|| statusAsEnum == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether the current playlist is being saved or expanded.
	 * 
	 * @param context
	 *            the Context
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus statusAsEnum = getStatus(context);
		return statusAsEnum == PlaylistStatus.SAVING
				|| statusAsEnum == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left running. Otherwise an active load or save
		// is asked to cancel.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			// Ask the loader to start cancelling
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// Ask the expander to start cancelling
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String extraFilename = intent
						.getStringExtra(EXTRA_FILENAME);
				// The 24-hour fallback (86,400,000 ms) applies only when the extra is absent.
				// createLoadIntent always supplies 0.
				long extraMaxAgeMillisecs = intent
						.getLongExtra(
								EXTRA_MAX_AGE_MILLISECS,
								24 * 60 * 60 * 1000L);
				// A null or empty filename fails here, before any loader is created.
				if (extraFilename == null || "".equals(extraFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(extraFilename, null);
					return;
				}
				Playlist loadedPlaylist = loadPlaylist(extraFilename,
						extraMaxAgeMillisecs);

				// Cancellation is checked after the load returns, so a cancelled request reports
				// CANCELLED_LOADING even if a playlist was read.
				if (cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					// If cancelled then just broadcast playlist not loaded
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(extraFilename, null);
				} else {
					if (loadedPlaylist != null) {
						// Broadcast a successful load playlist event
						if (loadedPlaylist != null) {
							Intent intentBroadcast = new Intent();
							intentBroadcast
									.setAction(BROADCAST_PLAYLIST_LOADED);
							intentBroadcast
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced only on a successful load.
							currentPlaylist = loadedPlaylist;
							intentBroadcast.putExtra(EXTRA_FILENAME,
									extraFilename);
							intentBroadcast.putExtra(EXTRA_PLAYLIST_ID,
									loadedPlaylist.id);
							broadcastManager.sendBroadcast(intentBroadcast);
						}
					} else {
						// Broadcast an unsuccessful load playlist event
						Intent intentBroadcast = new Intent();
						intentBroadcast
								.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason loadPlaylist left in status, such as STALE or
						// NOT_FOUND.
						intentBroadcast.putExtra(EXTRA_STATUS, status.name());
						intentBroadcast.putExtra(EXTRA_FILENAME,
								extraFilename);
						broadcastManager.sendBroadcast(intentBroadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;

				// Always expand the current playlist
				Playlist playlistToExpand = currentPlaylist;
				String playlistToExpandId = null;
				if (playlistToExpand != null) {
					playlistToExpandId = playlistToExpand.id;

					// All four array ids must be supplied. The default 0 is not a valid resource
					// id, and getStringArray throws Resources.NotFoundException for it.
					int extraFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID,
							0);
					int extraTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
							0);
					int extraDescriptionsId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int extraTrackTypesId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String extraFilename = intent
							.getStringExtra(EXTRA_FILENAME);

					boolean saveAfterExpanding = false;
					// Save-after-expanding is honoured unless the filename is empty. A null
					// filename still gets through here, and savePlaylist then reports
					// ERROR_SAVING.
					if (!"".equals(extraFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// A cancel that arrived before this intent's turn skips the expansion
					// entirely.
					if (cancelled) {
						// If cancelled then just broadcast playlist not
						// expanded
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else {
						// The expanding process
						if (playlistToExpand != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(
										playlistToExpand.id,
										playlistToExpand.name);
								if (expander != null) {
									String[] filenames = resources
											.getStringArray(extraFilesId);
									String[] titles = resources
											.getStringArray(extraTitlesId);
									String[] descriptions = resources
											.getStringArray(extraDescriptionsId);
									String[] trackTypes = resources
											.getStringArray(extraTrackTypesId);
									expander.description = playlistToExpand.description;
									expander.author = playlistToExpand.author;
									expander.genre = playlistToExpand.genre;
									expander.artwork = playlistToExpand.artwork;
									expandedPlaylist = expander.expand(filenames, titles,
											descriptions, trackTypes).build();
								}
							}
						}
					}

					// Checked again because a cancel can arrive while expand is running.
					if (expander != null && expander.isCancelled()) {
						// If cancelled then just broadcast playlist not
						// expanded
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpandId);
					} else {
						if (expandedPlaylist != null) {
							// EXPANDED is persisted before the broadcast, so receivers that call
							// getStatus already see it.
							setStatus(PlaylistStatus.EXPANDED);

							// Remember to update the internal playlist
							// information
							AudioService.onPlaylistExpanded(playlistToExpand);

							// Broadcast a successful expand playlist event
							if (expandedPlaylist != null) {
								Intent intentBroadcast = new Intent();
								intentBroadcast
										.setAction(BROADCAST_PLAYLIST_EXPANDED);
								intentBroadcast
										.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								intentBroadcast.putExtra(EXTRA_PLAYLIST_ID,
										expandedPlaylist.id);
								broadcastManager.sendBroadcast(intentBroadcast);
							}
							// Should we save after expanding?
							if (saveAfterExpanding) {
								// Expanding was successful, so it's safe to
								// save
								savePlaylist(expandedPlaylist, extraFilename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistToExpandId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistToExpandId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set first so that onDestroy leaves the save running.
				setStatus(PlaylistStatus.SAVING);
				String extraFilename = intent
						.getStringExtra(EXTRA_FILENAME);
				// Saves whatever is current at this moment. A null playlist ends as ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, extraFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Shouldn't be here. This is handled in onStartCommand()
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Quickly check if the intent is a cancelation request and handle
			// it. Otherwise allow the pending intent to be queued and wait for
			// its turn
			String action = intent.getAction();
			// Intents reach onHandleIntent one at a time, so a queued cancel would run only after
			// the work it is meant to stop. It is acted on here, on the main thread.
			if (ACTION_CANCEL.equals(action)) {
				// Set the flag that onHandleIntent(Intent intent) reads to
				// report the operation as cancelled, then ask the loader and
				// the expander to stop.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// super.onStartCommand below still queues this cancel intent, and onHandleIntent
				// ignores it.
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMilisecs) {
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			// FileNotFoundException must stay caught ahead of IOException, its superclass, so a
			// missing file reports NOT_FOUND rather than ERROR_LOADING.
			try {
				// The time is taken before the load so the age is measured from the request.
				final long today = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or cancelling load leaves the status at LOADING and returns null.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// For example, a timestamp one hour old gives an age of 3,600,000, which is
					// fresh against 86,400,000. A timestamp in the future gives a negative age and
					// counts as stale unless the max age is 0 or less.
					long age = today - loader.timestamp;
					if (maxAgeMilisecs <= 0L
							|| (age >= 0L && age <= maxAgeMilisecs)) {
						result = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		boolean ok = false;
		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);

				// Stored in the field so that onDestroy and a cancel request can reach the saving
				// loader.
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader != null) {
					try {
						loader.save(this, filename);
						ok = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// A null playlist, a null or empty filename, or an IOException all end here as
		// ERROR_SAVING, broadcast with the filename.
		if (ok) {
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} else {
			// Failed to save the playlist
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				// commit writes synchronously, so the status is on disk before any broadcast that
				// follows.
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction(BROADCAST_ERROR);
		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the current status field, so callers set the failure status before calling this.
		intentBroadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intentBroadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intentBroadcast);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		intentBroadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intentBroadcast);
	}
}

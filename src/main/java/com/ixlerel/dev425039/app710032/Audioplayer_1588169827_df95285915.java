/*
 * Shows one audio playlist, binds to the playback service and the cache service, and drives a
 * header of transport controls, a seek bar and a track title. When the playlist's resources mark
 * it as expandable, the list comes from the playlist manager service: load, expand and save
 * requests go out as intents, and PlaylistManagerReceiver adopts each result. Otherwise the list
 * is built directly from resource arrays. Player broadcasts reach AudioServiceReceiver, which
 * updates the header only while the service holds this activity's playlist. Both services are
 * bound and all receivers registered in onStart, then released in onStop. Shuffle and repeat modes
 * persist in shared preferences, and context-menu actions chain permission prompts, background
 * info tasks and cache downloads.
 */
package com.ixlerel.dev425039.app710032;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the header buttons and as the row click and context-menu
 * listener of the list adapter; refreshList passes this activity into AudioListAdapter for all
 * three roles.
 */
public class Audioplayer_1588169827_df95285915 extends AndromoActivity implements
		View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

	private static boolean enabled = true;

	/**
	 * Shared by every instance of the activity; isParentReachable queries it with the key
	 * "material".
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Id of the managed dialog that shows the collected track fields; onPrepareDialog fills it
	 * from the trackInfo strings each time it is shown.
	 */
	private static final int DIALOG_TRACK_INFO = 2;

	/**
	 * Id of the indeterminate progress dialog; showing it is what starts the metadata fetch,
	 * because onPrepareDialog launches the info task for trackInfoItem.
	 */
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	/**
	 * Request code for the system write-settings screen; onActivityResult matches on it, apart
	 * from the permission request codes 1 to 3 that go to onRequestPermissionsResult.
	 */
	private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

	// Track info

	AudioItem trackInfoItem;
	/**
	 * Together with trackInfoItem, marks an info request in progress: both are set when a task
	 * starts and cleared when its result arrives, when the progress dialog is cancelled, or in
	 * onDestroy.
	 */
	BackgroundTask infoTask;
	/**
	 * Vertical scroll offset of the info dialog's scroll view; saved only while the dialog is
	 * showing and reset to 0 whenever new info is displayed.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings feed the info dialog; a null or empty value hides that section's heading,
	 * rule and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True from showTrackInfo until the info dialog's OK button or cancel; it survives recreation
	 * through the saved state.
	 */
	boolean showingTrackInfo;
	/**
	 * Compared with a live stream's uri in differsFromLastHtml; when they are equal, no stream
	 * task is started and an empty StreamInfo is shown. Declared volatile so a write made on
	 * another thread is seen here.
	 */
	volatile String lastBad7Html;

	// List of tracks

	protected RecyclerView recyclerView;
	/**
	 * Used by saveListPosition and restoreListPosition to read and restore the first fully visible
	 * row.
	 */
	protected LinearLayoutManager layoutManager;

	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set
	 * whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until the menu exists or when refresh is not offered; startRefreshAnimation falls back
	 * to startProgressWhenReady while it is null.
	 */
	private MenuItem refreshItem;

	/**
	 * The activity's own playlist; comparing it with the service's playlist through isSameAs
	 * decides whether the header and the seek bar follow the player.
	 */
	private Playlist playlist;
	/**
	 * True when the playlist resources need the playlist manager; this makes onStop save the list
	 * and onRestart reload or re-expand it.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Set when a refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu starts the spinner once the item is found, and the flag is kept across
	 * recreation.
	 */
	private boolean startProgressWhenReady;

	// Track info dialog

	private View trackInfoView;

	// Audio cache

	final class PlaylistCacheTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The task reads and writes the activity's playlist, cache service and audio service
		 * through this reference.
		 */
		Audioplayer_1588169827_df95285915 activity;

		public PlaylistCacheTask(Audioplayer_1588169827_df95285915 activity) {
			super();
			this.activity = activity;
		}

		/**
		 * Reconciles the cache entries of the playlist's tracks with the files on disk and, when
		 * the player is bound, with the player's state. The result is true if any entry was
		 * pinned, unpinned, reset or restated, and onPostExecute then redraws the list.
		 */
		@Override
		protected final Boolean doInBackground(Void... params) {
			boolean changed = false;

			// Without a playlist or a bound cache service nothing is checked and the result is
			// false.
			if (activity.playlist != null && activity.audioCacheService != null) {
				// When storage is unavailable the file check is skipped, so every pinned entry
				// gets unpinned and every downloaded one is reset to NONE.
				boolean validate = CachePolicy.isStorageAvailable();
				// Only when this is true do QUEUED entries start downloading.
				boolean autoDownload = CachePolicy.canDownload();

				if (activity.audioService != null) {
					// Account for the state of the current track.
					final boolean currentIsPlaylistTrack = activity.playlist.isSameAs(activity.audioService
							.getPlaylist());
					final AudioItem current = currentIsPlaylistTrack ? activity.audioService
							.getCurrentItem()
							: AudioItem.empty();
					// isCancelled is checked on every step, so the cancel in onStop ends the loop
					// early.
					for (int index = 0, count = activity.playlist.size(); index < count
							&& !isCancelled(); index++) {
						final AudioItem track = activity.playlist.getItem(index);
						if (track != null) {
							final String filePath = track.uri;
							final boolean isPlaylistTrack = track.isSameAs(current);

							if (activity.audioCacheService.hasItem(filePath)) {
								final CacheItem cacheItem = activity.audioCacheService.getCacheItem(filePath);
								// A pinned entry stays pinned only while its file still exists;
								// otherwise it is unpinned.
								if (cacheItem.pinned) {
									if (!(validate && activity.isCachedFileExisting(cacheItem.fileName))) {
										activity.audioCacheService.setItemPinned(filePath, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (validate && activity.isCachedFileExisting(cacheItem.fileName)) {
										activity.audioCacheService.setItemPinned(filePath, true);
									} else {
										activity.audioCacheService.setItemState(filePath,
												CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								final CacheItem.CacheState state = cacheItem.state;
								// A queued entry starts downloading only for a cacheable, non-live
								// track.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (track.isCacheable() && !track.type.isLive()) {
										activity.audioCacheService.downloadFile(track.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& !(currentIsPlaylistTrack && isPlaylistTrack)) {
									// An entry still marked PLAYING or STREAMING that is not the
									// player's current track is set to STOPPED.
									activity.audioCacheService.setItemState(filePath,
											CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// Mirror the player state of the current track.
							if (currentIsPlaylistTrack && isPlaylistTrack) {
								// Playing gives STREAMING or PLAYING depending on isStreaming,
								// paused gives PAUSED, and any other player state leaves the entry
								// untouched and does not count as a change.
								CacheItem.CacheState cacheState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										cacheState = CacheItem.CacheState.STREAMING;
									} else {
										cacheState = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									cacheState = CacheItem.CacheState.PAUSED;
								}
								activity.audioCacheService.setItemState(filePath, cacheState);
								changed = true;
							}
						}
					}
				} else {
					// Without a bound player only the pinned and downloaded checks run; player
					// states are left as they are.
					for (int index = 0, count = activity.playlist.size(); index < count
							&& !isCancelled(); index++) {
						final AudioItem track = activity.playlist.getItem(index);
						if (track != null) {
							final String filePath = track.uri;
							if (activity.audioCacheService.hasItem(filePath)) {
								final CacheItem cacheItem = activity.audioCacheService.getCacheItem(filePath);
								if (cacheItem.pinned) {
									if (validate && activity.isCachedFileExisting(cacheItem.fileName)) {
										// A pinned entry whose file is present needs no change and
										// does not set the changed flag.
										continue;
									}
									activity.audioCacheService.setItemPinned(filePath, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										// Unpinned entries in any state other than DOWNLOADED are
										// left alone here.
										continue;
									}
									if (validate && activity.isCachedFileExisting(cacheItem.fileName)) {
										activity.audioCacheService.setItemPinned(filePath, true);
									} else {
										activity.audioCacheService.setItemState(filePath,
												CacheItem.CacheState.NONE);
									}
								}
								// Reached after an unpin, a pin or a reset to NONE.
								changed = true;
							}
						}
					}
				}
			}

			return Boolean.valueOf(changed);
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			// Runs on the main thread; the adapter is redrawn only when the task was not cancelled
			// and something changed.
			if (!isCancelled() && result.booleanValue() && activity.recyclerView != null) {
				final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}

	}

	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistCacheTask playlistCacheTask;

	// Service connections

	private AudioCacheCallbacks cacheCallbacks;

	/**
	 * On connect, the cache service is taken from the binder's serviceRef and switched to the
	 * shared data file before the activity's own cache file is merged into it and deleted.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.mergeAndDelete("Audioplayer_1588169827_df95285915_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			// A disconnect drops the bound flag and the callbacks; the cache service reference
			// itself is kept.
			cacheBound = false;
			cacheCallbacks = null;
		}

	};

	/**
	 * cacheBound is true between onServiceConnected and onServiceDisconnected of the cache
	 * connection.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;

	/**
	 * When true, track 0 is played once both the service and the playlist are present; onCreate
	 * resets it to false.
	 */
	private boolean pendingAutoPlay;

	/**
	 * Holds the value from AppInfo.getAccentColor, set only once, and is later passed as the id
	 * argument of AppInfo.getAppName for the share fallback text.
	 */
	int appNameId = -1;

	private int toolbarColor;

	/**
	 * Request type of a pending ringtone action, 1, 2 or 3 as in the context menu groups; -1 means
	 * nothing is pending.
	 */
	private int permissionRequestCode = -1;

	/**
	 * Playlist index of the pending ringtone action, kept while the user passes through permission
	 * prompts; -1 means none.
	 */
	private int pendingItemIndex = -1;

	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Read from the podcast preferences each time the activity starts.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast is reused by showToast, so a new message replaces the shown text instead of
	 * queuing another toast.
	 */
	private Toast toast = null;

	/**
	 * defaultTint colours the play, pause, previous and next buttons and the time and title text;
	 * activeTint colours the mode indicators. applyTheme overwrites both.
	 */
	private int defaultTint = -536870913;

	private int activeTint = -536870913;

	/**
	 * The text last given to setTrackTitle; it is saved in the instance state and compared with
	 * the no_track string to decide whether a title may be replaced.
	 */
	private String statusText;

	// Track service

	private AudioService audioService;
	/**
	 * serviceBound is set on connect; serviceBindPending is set when bindService is called. Either
	 * one stops onStart from binding again, and onStop clears both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindPending = false;
	/**
	 * Each receiver is non-null only between onStart and onStop, so a null check guards against
	 * registering it twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;

	// Header

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * These flags decide which context-menu entries and which share action are offered; all start
	 * true.
	 */
	private boolean showRingtoneItem = true;

	private boolean showNotificationItem = true;

	private boolean showAlarmItem = true;

	private boolean showShareItem = true;

	private boolean showShareAction = true;

	/**
	 * Flipped on every blink tick; stopBlink forces the time view visible again, whatever this
	 * flag holds.
	 */
	private boolean blinkVisible = false;

	// Blinks the current time while playback is paused.
	private Blinker blinker = new Blinker(new Runnable() {
		@Override
		public final void run() {
			// Each tick shows or hides the current time according to blinkVisible and then flips
			// it; nothing happens before the time view has been looked up.
			if (currentTimeView != null) {
				currentTimeView
						.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Created on the thread that builds the activity, so runnables posted from task callbacks run
	 * on the main thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * The display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra; it is played once the service
	 * and the playlist are both present, then reset to -1.
	 */
	private int autoPlayTrackIndex = -1;

	@Override
	protected void setContentView() {
		setContentView(getLayout());
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1588169827_df95285915_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Inflates the control stub, wires the header buttons, restores saved state, and either builds
	 * the playlist at once or asks the playlist manager for it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1588169827_df95285915_activity_title);

		// When the stub is present it is replaced by the music_controls layout; if inflation
		// returns no view, the stub is hidden.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own id, so onToolbarSwatchReady can later
			// find it by R.id.music_controls.
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		// The play and pause buttons are kept in fields because updatePlayPauseButtons switches
		// their visibility on every state change.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		final ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}

		final ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		final ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}

		final ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Fixed size lets the RecyclerView skip a relayout of itself when the adapter's contents
		// change.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// appNameId starts at -1 and is filled only once.
		if (appNameId == -1) {
			appNameId = AppInfo.getAccentColor(this);
		}

		boolean trackInfoPending;

		// An info request counts as pending if the dialog was showing or a fetch was under way;
		// that later forces a playlist load with a max age of 0.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBad7Html = savedInstanceState
					.getString("LastBad7Html");

			// A saved item means a fetch was in flight when the activity was destroyed.
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				trackInfoPending = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The saved header title is shown again right away, before the service reconnects.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		final Intent intent = getIntent();
		// The auto-play extra is read only on first creation, so a recreated activity does not
		// play the track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);

			intent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoPlay = false;

		// While the manager is neither loading nor expanding, the activity starts the work itself;
		// otherwise it only waits for the manager's broadcast.
		if (!Audioplayer_1588169827_df95285915_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist
					.isExpandable(this,
							R.array.Audioplayer_1588169827_df95285915_track_types,
							R.array.Audioplayer_1588169827_df95285915_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Without a pending info dialog the saved list is accepted up to 86400000 ms (24
				// hours) old; with one, 0 is passed as the max age.
				loadSavedPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L
						: 0L);
			} else {
				// A non-expandable playlist is built at once from the files, titles, descriptions
				// and types arrays, with the saved modes, and shown directly.
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Audioplayer_1588169827_df95285915/playlist_7";
				final Playlist.PlaylistExpander filledExpander = expander.fromResources(this,
						R.array.Audioplayer_1588169827_df95285915_track_files,
						R.array.Audioplayer_1588169827_df95285915_track_titles,
						R.array.Audioplayer_1588169827_df95285915_track_descriptions,
						R.array.Audioplayer_1588169827_df95285915_track_types);
				filledExpander.type = Playlist.PlaylistType.AUTOMATIC;
				filledExpander.shuffleMode = getShuffleMode();
				filledExpander.repeatMode = getRepeatMode();
				// The id is the activity's class name, the same as in requestPlaylistExpand, so
				// both ways of building the list give the same id.
				filledExpander.id = getClass().getName();
				this.playlist = filledExpander.build();
				refreshList();
			}
		} else {
			// While the manager is busy, the flags are recomputed only on first creation; after
			// recreation the restored values stay, and an expansion in progress shows the spinner.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist
						.isExpandable(this,
								R.array.Audioplayer_1588169827_df95285915_track_types,
								R.array.Audioplayer_1588169827_df95285915_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audioplayer_1588169827_df95285915_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, adContainer);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 asks applyTheme to take its tint from the toolbar theme.
		applyTheme(-1);
	}

	/**
	 * The share item is pinned to the toolbar, or removed when showShareAction is off. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner deferred by
	 * startProgressWhenReady starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Checks the submenu entries that match the current modes. For example, RepeatMode.ONE_TRACK
	 * checks repeat_mode_single, ALL_TRACKS checks repeat_mode_all, and any other mode checks
	 * repeat_mode_off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem;
		SubMenu shuffleModeSubmenu;
		Playlist.ShuffleMode shuffleMode;
		shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null
				&& (shuffleModeSubmenu = shuffleModeItem
						.getSubMenu()) != null) {
			shuffleMode = getShuffleMode();
			final MenuItem shuffleModeSubmenuItem = shuffleModeSubmenu
					.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on);
			if (shuffleModeSubmenuItem != null) {
				shuffleModeSubmenuItem.setChecked(true);
			}
		}
		MenuItem repeatModeItem;
		SubMenu repeatModeSubmenu;
		repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null
				&& (repeatModeSubmenu = repeatModeItem.getSubMenu()) != null) {
			final Playlist.RepeatMode repeatMode = getRepeatMode();
			int repeatModeItemId = R.id.repeat_mode_off;
			// repeatModeItemId starts at repeat_mode_off, so modes without a case fall back to it.
			switch (repeatMode) {

			case ONE_TRACK:
				repeatModeItemId = R.id.repeat_mode_single;
				break;

			case ALL_TRACKS:
				repeatModeItemId = R.id.repeat_mode_all;
				break;

			default:
				break;

			}
			final MenuItem repeatModeSubmenuItem = repeatModeSubmenu
					.findItem(repeatModeItemId);
			if (repeatModeSubmenuItem != null) {
				repeatModeSubmenuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	/**
	 * A color of -1 means no color was given, so the toolbar theme's text color becomes
	 * defaultTint; if the theme attribute is missing too, the previous defaultTint stays.
	 * activeTint is then the theme's secondary color, or defaultTint when there is no theme.
	 */
	protected void applyTheme(int color) {
		if (color == -1) {
			// No swatch color given, so use the toolbar's text color.
			final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this,
						toolbarTheme));
				defaultTint = color;
			}
		} else {
			defaultTint = color;
		}
		// activeTint starts equal to defaultTint and is replaced only when a toolbar theme exists.
		activeTint = defaultTint;
		final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			activeTint = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme),
					defaultTint);
		}

		final ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(defaultTint, PorterDuff.Mode.SRC_IN);
		}

		final ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(defaultTint, PorterDuff.Mode.SRC_IN);
		}

		final TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(defaultTint);
		}

		final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(defaultTint);
		}

		final ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(defaultTint, PorterDuff.Mode.SRC_IN);
		}

		final ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(defaultTint, PorterDuff.Mode.SRC_IN);
		}
		// The mode indicators start in activeTint; updateShuffleIcon and updateRepeatIcon later
		// choose per mode.
		final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}
		final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}

		final TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(defaultTint);
		}
	}

	/**
	 * A swatch of -1 leaves the control bar's background unchanged; the tint is reapplied from the
	 * title text color either way, and applyTheme falls back to the toolbar theme if that color is
	 * -1.
	 */
	@Override
	protected void onToolbarSwatchReady(final int swatchColor,
			final int titleTextColor) {
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarColor);
			}
		}
		applyTheme(titleTextColor);
	}

	private int getLayout() {
		return R.layout.audio_main;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		final LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, adContainer);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Saves the scroll position and the playlist state each time the activity leaves the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * mark again.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the same keys that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog is showing; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Reads the player type, binds to the audio service with the START action and player type 0,
	 * registers the three local receivers, and refreshes the header from the service reference
	 * currently held.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to player
		if (!serviceBound && !serviceBindPending) {
			// Marked pending before binding, so a repeated onStart before the connection arrives
			// does not bind again.
			serviceBindPending = true;
			final Intent intent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
		// the receiver.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver,
						intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver,
						intentFilter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
	 * the cache check, unbinds the player, unregisters the receivers, and stops the spinner and
	 * the blink.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistIsExpandable
				&& !Audioplayer_1588169827_df95285915_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}

		if (playlistCacheTask != null) {
			playlistCacheTask.cancel(true);
			playlistCacheTask = null;
		}

		// A pending bind is also unbound, because bindService was already called with this
		// connection.
		if (serviceBound || serviceBindPending) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindPending = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping the cached views makes the next update look them up again; progressUpdater also
		// stops rescheduling once seekBar is null.
		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
		stopBlink();
	}

	/**
	 * Cancels a running info task and drops the item and the service reference before the activity
	 * goes away.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * On coming back to an expandable playlist, EXPANDED status triggers a fresh expansion, while
	 * SAVED reloads the saved file with a max age of 86400000 ms; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			AdHelper.refresh();
			final PlaylistStatus playlistStatus = Audioplayer_1588169827_df95285915_PlaylistManager
					.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				requestPlaylistExpand();
				return;
			}
			if (playlistStatus == PlaylistStatus.SAVED) {
				loadSavedPlaylist(86400000L);
			}
		}
	}

	/**
	 * Delivers the AudioService instance through the binder's serviceRef, adopts or hands over the
	 * playlist, and starts any pending auto-play.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName className,
				IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updateSeekBar();

			// If the service is paused on this playlist, the time starts blinking right away.
			if (audioService != null && isPlayingPlaylistTrack()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlink();
			}

			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService
						.getPlaylist();
				// A service holding a non-empty playlist keeps it. If it is the same list, the
				// activity adopts the service's instance so both share the current index and
				// state, and the adapter is rebound to it.
				if (currentPlaylist != null
						&& currentPlaylist.size() != 0) {
					if (playlist.isSameAs(currentPlaylist)) {
						playlist = currentPlaylist;
						audioService.startPosition = 0;
						audioService.setAutoStart(false);
						final AudioListAdapter adapter = (AudioListAdapter) recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
					}
				} else {
					// A service with no playlist, or an empty one, is given the activity's list
					// without starting playback.
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setAutoStart(false);
				}
				// A track index from the intent wins over pendingAutoPlay, and both requests are
				// cleared after one play.
				if (autoPlayTrackIndex >= 0) {
					playTrack(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					pendingAutoPlay = false;
				} else if (pendingAutoPlay) {
					playTrack(0);
					pendingAutoPlay = false;
				}
			}

			updateModeIcons();
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	/**
	 * Copies the service position into the seek bar and the time text, then re-posts itself after
	 * 1000 ms while the service is playing; it stops once playback stops or the seek bar reference
	 * has been dropped.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					final int position = audioService
							.getCurrentPosition();
					String positionText;
					// A position of -1 is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						positionText = TimeFormatter
								.format(position);
					} else {
						seekBar.setProgress(position);
						positionText = "0:00";
					}
					setCurrentTime(positionText);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Builds a row's context menu; each entry's item id is the row position, and its group id (1
	 * ringtone, 2 notification sound, 3 alarm, 4 share, 6 track info) tells onContextItemSelected
	 * what to do.
	 */
	@Override
	public final void onCreateContextMenu(final ContextMenu contextMenu, final int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		final AudioItem trackInfo = playlist.getItem(position);
		if (trackInfo != null) {
			contextMenu.setHeaderTitle(trackInfo.title);
			// The track-info entry is added only when the row has an item to show.
			contextMenu.add(6, position, Menu.NONE,
					R.string.audio_context_menu_track_info);
		} else {
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry is offered only on devices that hasTelephony accepts.
		if (showRingtoneItem && hasTelephony()) {
			contextMenu.add(1, position, Menu.NONE,
					R.string.audio_context_menu_ringtone);
		}
		if (showNotificationItem) {
			contextMenu.add(2, position, Menu.NONE,
					R.string.audio_context_menu_notification_sound);
		}
		if (showAlarmItem) {
			contextMenu.add(3, position, Menu.NONE,
					R.string.audio_context_menu_alarm_sound);
		}
		if (showShareItem) {
			contextMenu.add(4, position, Menu.NONE,
					R.string.audio_context_menu_share);
		}
	}

	/**
	 * A negative row id is ignored; any other id starts that track.
	 */
	@Override
	public final void onItemClick(int id) {
		if (id < 0) {
			return;
		}
		playTrack(id);
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	/**
	 * "Audio" lowercased gives "audio", so the result is always "audio_event".
	 */
	private static String getAnalyticsEvent() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Dispatches on the group id, using the item id as the playlist index. Groups 1 to 3 start the
	 * ringtone permission chain, 4 shares, 6 fetches info, 11 to 13 and 19 drive the cache, and 14
	 * to 18 control playback; handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int index = item.getItemId();
		// An item id of -1 carries no row index, so it goes to the base class.
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {

		// Groups 1 to 3 need write-settings access first, and then storage access;
		// requestStorageThenSet finally maps them to ringtone types 1, 2 and 4.
		case 1:
			if (showRingtoneItem) {
				if (canWriteSettings()) {
					requestStorageThenSet(1, index);
				} else {
					requestWriteSettingsThenSet(1, index);
				}
			}
			break;

		case 2:
			if (showNotificationItem) {
				if (canWriteSettings()) {
					requestStorageThenSet(2, index);
				} else {
					requestWriteSettingsThenSet(2, index);
				}
			}
			break;

		case 3:
			if (showAlarmItem) {
				if (canWriteSettings()) {
					requestStorageThenSet(3, index);
				} else {
					requestWriteSettingsThenSet(3, index);
				}
			}
			break;

		case 4:
			if (showShareItem) {
				Intent intent = null;

				if (playlist != null) {
					AudioItem selectedTrackInfo = playlist.getItem(index);
					if (selectedTrackInfo != null) {
						// The shared text comes from describeTrack; if it is empty, a generic text
						// with the app name is used instead.
						String trackInfo = describeTrack(selectedTrackInfo);
						if (trackInfo.length() == 0) {
							trackInfo = getString(R.string.listening_to,
									AppInfo.getAppName(this, appNameId));
						}

						String subject = trackInfo;
						intent = new Intent(
								android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, subject);
					} else {
						Toast.makeText(
								this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}

				if (intent != null) {
					startActivity(intent);
				}
			}
			break;

		// Storing the item and then showing the progress dialog starts the fetch, because
		// onPrepareDialog launches the task for trackInfoItem.
		case 6: {
			if (playlist != null) {
				final AudioItem trackInfo = playlist
						.getItem(index);
				if (trackInfo != null) {
					trackInfoItem = trackInfo;
					showDialog(DIALOG_TRACK_INFO_PROGRESS);
				}
			}
		}
			break;

		// Download then play, for cacheable non-live tracks only: a pending PLAY intent with the
		// index, playlist id, manager prefix and title is handed to the cache service, which can
		// fire it once the download is done.
		case 11:
			if (playlist != null) {
				final AudioItem trackInfo = playlist
						.getItem(index);
				if (trackInfo != null && trackInfo.isCacheable()
						&& !trackInfo.type
						.isLive()) {
					// Each PendingIntent gets its own request code from RequestCodes.next; since
					// extras are not part of PendingIntent matching, a shared code could reuse an
					// earlier intent with other extras.
					final int enqueuedActionRequestCode = RequestCodes.next();

					final Playlist currentPlaylist = this.playlist;
					final String titleString = trackInfo.title;

					final Intent enqueuedActionIntent = new Intent(
							"com.ixlerel.dev425039.app710032.audio.action.PLAY",
							null,
							Audioplayer_1588169827_df95285915.this,
							AudioService.class);
					enqueuedActionIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
					enqueuedActionIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);

					if (currentPlaylist != null) {
						enqueuedActionIntent.putExtra(
								"com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", currentPlaylist.id);
					}
					enqueuedActionIntent
							.putExtra(
									"com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX",
									Audioplayer_1588169827_df95285915_PlaylistManager
											.getActionPrefix());
					if (titleString != null && !titleString.isEmpty()) {
						enqueuedActionIntent.putExtra(
								"com.ixlerel.dev425039.app710032.extra.TITLE",
								titleString);
					}
					// The play intent also carries a pending LOAD intent for the saved playlist
					// file, wrapped as a service PendingIntent.
					final Intent restartIntent = Audioplayer_1588169827_df95285915_PlaylistManager
							.createLoadIntent(
									Audioplayer_1588169827_df95285915.this,
									"Audioplayer_1588169827_df95285915_playlist.json");
					enqueuedActionIntent
							.putExtra(
									"com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent
											.getService(
													Audioplayer_1588169827_df95285915.this,
													RequestCodes.next(),
													restartIntent, 0));
					final PendingIntent enqueuedActionPendingIntent = PendingIntent
							.getService(
									Audioplayer_1588169827_df95285915.this,
									enqueuedActionRequestCode,
									enqueuedActionIntent,
									/* flags */0);

					if (enqueuedActionPendingIntent != null) {
						// With the cache service bound the download is queued directly; otherwise
						// the service is started with a DOWNLOAD intent and AUTOPLAY set to true.
						if (audioCacheService != null) {
							audioCacheService.enqueueDownload(
									trackInfo.uri, false, true,
									enqueuedActionPendingIntent);
						} else {
							final Intent intent = new Intent(
									"com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra(
									"com.ixlerel.dev425039.app710032.extra.FROM_URI",
									trackInfo.uri);
							intent.putExtra(
									"com.ixlerel.dev425039.app710032.extra.AUTOPLAY",
									true);
							intent.putExtra(
									"com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT",
									enqueuedActionPendingIntent);

							startService(intent);
						}
						getAnalyticsEvent();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(
								Audioplayer_1588169827_df95285915.this,
								R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;

		// Download only: the same intent path as group 11 but with AUTOPLAY false, or a direct
		// downloadFile call when the cache service is bound.
		case 12:
			if (playlist != null) {
				final AudioItem trackInfo = playlist
						.getItem(index);
				if (trackInfo != null && trackInfo.isCacheable()
						&& !trackInfo.type
						.isLive()) {
					if (audioCacheService == null) {
						final Intent intent = new Intent(
								"com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);

						intent.putExtra(
								"com.ixlerel.dev425039.app710032.extra.FROM_URI",
								trackInfo.uri);
						intent.putExtra(
								"com.ixlerel.dev425039.app710032.extra.AUTOPLAY",
								false);

						startService(intent);
					} else {
						audioCacheService
								.downloadFile(trackInfo.uri);
					}
				}
			}
			break;

		// Cancelling a download needs the bound cache service; without it the action does nothing.
		case 13:
			if (playlist != null && audioCacheService != null) {
				final AudioItem trackInfo = playlist
						.getItem(index);
				if (trackInfo != null) {
					audioCacheService
							.cancelDownload(trackInfo.uri);
				}
			}
			break;

		// Both groups simply play the row, just like a plain click.
		case 14:
		case 15:
			playTrack(index);
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			break;

		// Pause, and in group 17 stop, are sent only when the row is the current index of the
		// playlist that the service holds.
		case 16:
			if (audioService != null && playlist != null) {
				boolean isPlaylistTrack = playlist
						.isSameAs(audioService
								.getPlaylist())
						&& playlist
								.isCurrentIndex(index);
				if (isPlaylistTrack) {
					audioService.startPosition = 0;
					audioService.setAutoStart(false);
					final Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							Audioplayer_1588169827_df95285915.this,
							audioService
									.getClass());
					startService(intent);
				}
			}
			break;

		case 17:
			if (audioService != null && playlist != null) {
				boolean isPlaylistTrack = playlist
						.isSameAs(audioService
								.getPlaylist())
						&& playlist
								.isCurrentIndex(index);
				if (isPlaylistTrack) {
					audioService.startPosition = 0;
					audioService.setAutoStart(false);
					final Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							Audioplayer_1588169827_df95285915.this,
							audioService.getClass());
					startService(intent);
				}
			}
			break;

		// Restart: for the player's current row the service seeks to 0 and the cached size is
		// zeroed. For any other row, only the cached size is zeroed, and only while the cache
		// service is bound; the list is redrawn after either.
		case 18:
			if (audioService != null && playlist != null) {
				boolean isPlaylistTrack = playlist
						.isSameAs(audioService
								.getPlaylist())
						&& playlist
								.isCurrentIndex(index);
				boolean changed = false;
				if (isPlaylistTrack) {
					audioService.startPosition = 0;
					audioService.setAutoStart(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setItemSize(playlist.getUri(index), 0);
					}
					changed = true;
				} else if (audioCacheService != null) {
					audioCacheService.setItemSize(playlist.getUri(index), 0);
					changed = true;
				}
				if (changed) {
					final RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		// Deletes the cached file, through the bound cache service or by starting it with a DELETE
		// intent.
		case 19:
			if (playlist != null) {
				final AudioItem trackInfo = playlist
						.getItem(index);
				if (trackInfo != null) {
					if (audioCacheService == null) {
						final Intent intent = new Intent(
								"com.ixlerel.dev425039.app710032.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);

						intent.putExtra(
								"com.ixlerel.dev425039.app710032.extra.FROM_URI",
								trackInfo.uri);

						startService(intent);
					} else {
						audioCacheService
								.deleteCachedFile(trackInfo.uri);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);

		}

		return true;
	}

	/**
	 * Builds the "listening to" text for a track: the title with album, artist and year in
	 * parentheses, skipping empty parts. For example, title "Intro" with album "Live" and artist
	 * "Band" gives "Intro (Live, Band)"; with only an artist it gives "Intro (Band)".
	 */
	private String describeTrack(final AudioItem trackInfo) {
		String filePath = "";
		if (trackInfo != null) {
			final String title = trackInfo.title;
			if (title != null && title.length() > 0) {
				final String album = trackInfo.album;
				final String artist = trackInfo.artist;
				final String year = trackInfo.year;
				final boolean group1 = album != null && album.length() > 0;
				final boolean group2 = artist != null && artist.length() > 0;
				final boolean group3 = year != null && year.length() > 0;
				// With none of the three extra fields present, the title is used alone.
				if (group1 || group2 || group3) {
					filePath = title + " (";
					if (group1) {
						filePath += album;
						if (group2) {
							filePath += ", " + artist;
						}
						if (group3) {
							filePath += ", " + year;
						}
					} else if (group2) {
						filePath += artist;
						if (group3) {
							filePath += ", " + year;
						}
					} else if (group3) {
						filePath += year;
					}
					filePath += ")";
				} else {
					filePath = title;
				}
				// For a remote track the uri is appended after a space.
				if (trackInfo.isRemote()) {
					if (filePath.length() > 0) {
						filePath += " ";
					}
					filePath += trackInfo.uri;
				}
			} else {
				// A track with no title is described by its uri; with no uri either, the text
				// stays empty before it is wrapped.
				final String f = trackInfo.uri;
				if (f != null && f.length() > 0) {
					filePath = trackInfo.uri;
				}
			}
		}
		// The result is always wrapped in the listening_to string, even when the description is
		// empty.
		String subject = getString(R.string.listening_to, filePath);
		return subject;
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Turns player broadcasts into header updates: state changes, position, now-playing text and
	 * error messages.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Broadcasts are ignored while the service holds a different playlist, so another
			// list's playback does not change this header.
			if (!isPlayingPlaylistTrack()) {
				return;
			}

			if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
				// The state extra must be the exact name of a PlaybackState constant, or valueOf
				// throws.
				switch (AudioService.PlaybackState.valueOf(state)) {

				// Preparing shows the now-playing text and the pause button and resets the
				// position to 0:00.
				case Preparing:
				if (audioService != null) {
					String text = audioService.getNowPlayingText();
					setTrackTitle(text);
				}
				updatePlayPauseButtons(true);

				stopBlink();

				if (seekBar != null) {
					seekBar.setProgress(0);
				}
				setCurrentTime("0:00");
				break;

				// On stop the seek bar resets, the play button returns, and a title other than
				// no_track is blanked.
				case Stopped:
				resetSeekBar();
				updatePlayPauseButtons(false);
				stopBlink();
				if (statusText != null
						&& !statusText
								.equals(getString(R.string.no_track))) {
					setTrackTitle("");
				}
				break;

				// updateSeekBar also restarts the once-per-second progress updates.
				case Playing:
				updateSeekBar();
				updatePlayPauseButtons(true);
				stopBlink();
				break;

				// Paused shows the play button and starts blinking the time.
				case Paused:
				updatePlayPauseButtons(false);
				startBlink();
				break;

				default:
				break;

				}
				// Each state change redraws the rows so their playing indicators follow.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0 when missing.
				if (seekBar != null) {
					int position = intent
							.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			}

			else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent
						.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track string.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else {
					// While the player is stopped and the title is not no_track, new text is
					// replaced by an empty title.
					if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null
							&& !statusText
									.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				setTrackTitle(text);
			}

			else if ("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)) {
			}

			else if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
				// A null error message leaves the title as it is.
				String text = intent
						.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
				if (text != null) {
					setTrackTitle(text);
				}
			}

		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Adopts playlists that the manager loaded or expanded, asks for an expansion when nothing
	 * could be loaded, and stops the spinner when an expansion ends or fails.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before the playlist is replaced, so it compares the service against the
				// old list; a service with no playlist counts as playing it too.
				boolean playlistWasPlaying = audioService != null
						&& (audioService.getPlaylist() == null || audioService
								.getPlaylist().isSameAs(playlist));

				// Preserve current playlist modes.
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();

				final Playlist loadedPlaylist = Audioplayer_1588169827_df95285915_PlaylistManager
						.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// The loaded list goes to the service first, so its current track stays
					// selected before the rows are rebuilt.
					syncServicePlaylist(playlist);

					refreshList();
					updateModeIcons();

					// After a load the state is saved again; the expand path skips this because
					// its request already asks the manager to save after expanding.
					savePlaylistState();

					// audioService is non-null here, since playlistWasPlaying requires it.
					if (playlistWasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					updateSeekBar();

					if (audioService != null && isPlayingPlaylistTrack()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlink();
					}
				}
			} else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// When the manager reports that no playlist was loaded, the list is rebuilt by
				// expanding the resources.
				requestPlaylistExpand();
			} else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same adoption as for a loaded playlist, except that nothing is saved and the
				// spinner is stopped afterwards, even when no playlist came back.
				boolean playlistWasPlaying = audioService != null
						&& (audioService.getPlaylist() == null || audioService
								.getPlaylist().isSameAs(playlist));

				// Preserve current playlist modes.
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();

				final Playlist expandedPlaylist = Audioplayer_1588169827_df95285915_PlaylistManager
						.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();
					updateModeIcons();

					if (playlistWasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}
				// The spinner stops whether or not a playlist was returned.
				stopRefreshAnimation();
			} else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// A local variable, separate from the header's statusText field.
				String statusText = intent
						.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// The extra must name a PlaylistStatus constant exactly; only ERROR_EXPANDING
					// affects the spinner.
					PlaylistStatus playlistStatus = PlaylistStatus
							.valueOf(statusText);
					switch (playlistStatus) {

					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;

					default:
						break;

					}
				}
			}
		}
	}

	// Hands the given playlist to the player, keeping the track that is
	// currently playing selected.
	private void syncServicePlaylist(final Playlist newPlaylist) {
		// Does nothing without a service or a new list. A service with no playlist simply receives
		// the new one; a service holding a different playlist is left as it is.
		if (audioService != null && newPlaylist != null) {
			Playlist loadedPlaylist = audioService.getPlaylist();
			if (loadedPlaylist != null) {
				Playlist.ensureInitialized();

				// Callers have already stored newPlaylist in the playlist field, so this compares
				// the service's list with the new one; when they differ but are the same playlist,
				// the current track is carried over.
				if (!loadedPlaylist.matches(playlist)) {
					if (!loadedPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only if its item is the player's current
					// item; otherwise the playing item is searched in the new list, first as an
					// item and then by uri. For example, a playing item found at index 5 selects
					// 5.
					int currentIndex = loadedPlaylist.getCurrentIndex();
					if (currentIndex == -1
							|| !AudioItem.isSameItem(loadedPlaylist.getItem(currentIndex),
									audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentIndex = newPlaylist.indexOf(currentTrack);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentTrack.uri);
							}
						} else {
							currentIndex = -1;
						}
					}

					// An index of -1 or one out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// The new list takes over the player's state, so its rows show what is playing.
				newPlaylist.playbackState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	/**
	 * Publishes the playlist through the manager's static holder and then starts a SAVE request
	 * for the playlist file; the holder is set first so the service finds the list when it runs.
	 */
	private void savePlaylistState() {
		final Intent intent = new Intent(
				"com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.action.SAVE",
				null,
				Audioplayer_1588169827_df95285915.this,
				Audioplayer_1588169827_df95285915_PlaylistManager.class);
		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
				"Audioplayer_1588169827_df95285915_playlist.json");
		Audioplayer_1588169827_df95285915_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * Asks the manager to load the saved playlist file if it is no older than maxAgeMillis; the
	 * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadSavedPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent(
				"com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.action.LOAD",
				null,
				Audioplayer_1588169827_df95285915.this,
				Audioplayer_1588169827_df95285915_PlaylistManager.class);
		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
				"Audioplayer_1588169827_df95285915_playlist.json");
		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Asks the manager to expand the playlist from its four resource arrays and to save the
	 * result, then shows the spinner until PLAYLIST_EXPANDED or an error arrives.
	 */
	private void requestPlaylistExpand() {
		final Intent intent = new Intent(
				"com.ixlerel.dev425039.app710032.Audioplayer_1588169827_df95285915.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audioplayer_1588169827_df95285915_PlaylistManager.class);

		// An empty list with the current modes and the class-name id is published first, for the
		// manager to fill.
		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Audioplayer_1588169827_df95285915/playlist_7";
		expander.type = Playlist.PlaylistType.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		Audioplayer_1588169827_df95285915_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1588169827_df95285915_track_files);

		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1588169827_df95285915_track_titles);

		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1588169827_df95285915_track_descriptions);

		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1588169827_df95285915_track_types);

		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
				"Audioplayer_1588169827_df95285915_playlist.json");
		intent.putExtra(
				"com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);

		startService(intent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use, with this activity as all three listeners, or rebinds the
	 * existing one. It then restores the scroll position and, once the service is bound, plays any
	 * pending auto-play track.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
					R.layout.audio_list_row_audioplayer_1588169827_df95285915));
		} else {
			final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so auto-play happens when the player is stopped, or
				// paused on some other playlist; a player paused on this list keeps its track.
				if (audioService.isStopped() || audioService.isPaused() && !isServicePlaylist) {
					playTrack(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
			} else {
				if (!pendingAutoPlay) {
					return;
				}
				boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isServicePlaylist) {
					playTrack(0);
				}
			}
			pendingAutoPlay = false;
		}
	}

	/**
	 * Builds the two managed dialogs; the inflated info view is kept so onPrepareDialog can fill
	 * it and onSaveInstanceState can read its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case DIALOG_TRACK_INFO: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).create();
		}
			break;

		// Cancelling the progress dialog cancels the task, forgets the request and removes the
		// dialog, but only while a task is still recorded.
		case DIALOG_TRACK_INFO_PROGRESS: {
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					if (infoTask != null) {
						infoTask.cancel(true);
						infoTask = null;
						trackInfoItem = null;
						removeDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
			});
		}
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * For the info dialog, fills the title and the five optional sections; for the progress
	 * dialog, starts the matching metadata task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				// A missing or empty title shows the track_has_no_title string.
				if (titleText != null) {
					titleText
							.setText(trackInfoTitle != null
									&& trackInfoTitle.length() > 0 ? trackInfoTitle
									: getString(R.string.track_has_no_title));
				}

				final View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				final View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				final View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting the scroll lets the text be laid out first, so the restored
							// offset can be reached.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {

			// With no item to fetch, the failure runnable is posted instead.
			final AudioItem trackInfo = trackInfoItem;
			if (trackInfo != null) {
				if (trackInfo.type.isLive()) {
					// A live stream's metadata is requested from its uri; a uri equal to
					// lastBad7Html skips the request and shows an empty StreamInfo at once.
					if (differsFromLastHtml(trackInfo.uri)) {
						// Ask the stream server for its metadata.
						trackInfoItem = trackInfo;
						final AudioItemDownloadListener metadataCallback = new AudioItemDownloadListener(this, trackInfo);
						StreamInfoTask metadataTask = new StreamInfoTask(metadataCallback);
						infoTask = metadataTask;
						metadataTask.execute(new String[] { trackInfo.uri });
						return;
					}
					showTrackInfo(trackInfo, StreamInfo.empty());
					return;
				}

				trackInfoItem = trackInfo;
				final InfoCallback metadataCallback = new AudioItemTrackInfoListener(this, trackInfo);
				// Asset tracks are read through a file descriptor from the APK assets; every other
				// track is passed to FileInfoTask by uri.
				if (trackInfo.isAsset()) {
					AssetInfoTask metadataTask = new AssetInfoTask(metadataCallback);
					infoTask = metadataTask;
					try {
						final String fileName = trackInfo.uri;
						final String folder = playlist != null ? playlist.folder : null;
						// For example, folder "music" and file "a.mp3" give "music/a.mp3"; a null
						// or empty folder leaves the file name alone.
						final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName
								: fileName;
						metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						return;
					} catch (IOException e) {
						// If the asset cannot be opened, the request is cleared and a reload
						// runnable for the track is posted to the main thread.
						e.printStackTrace();
						infoTask = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new AudioItemReloadRunnable(this, trackInfo));
						}
						return;
					}
				}
				FileInfoTask metadataTask = new FileInfoTask(metadataCallback);
				infoTask = metadataTask;
				metadataTask.execute(new String[] { trackInfo.uri });
				return;
			}
			if (handler != null) {
				handler.post(new UnableToGetTrackInfoRunnable(this));
			}
		}
	}

	/**
	 * True only for a non-null uri that differs from lastBad7Html; null gives false.
	 */
	private boolean differsFromLastHtml(final String html) {
		return html != null && !html.equals(lastBad7Html);
	}

	/**
	 * The stored name is resolved to a path by the cache service; a null or empty name, or no
	 * bound service, counts as missing.
	 */
	private boolean isCachedFileExisting(final String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * Clears the request state on the calling thread, then on the main thread swaps the progress
	 * dialog for the info dialog, with freshly filled fields and the scroll at the top.
	 */
	void showTrackInfo(final AudioItem trackInfo,
			final StreamInfo streamInfo) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_TRACK_INFO_PROGRESS);
					fillTrackInfo(trackInfo, streamInfo);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					differsFromLastHtml(trackInfo.uri);
				}
			});
		}
	}

	/**
	 * Ends the track info request whose result has arrived.
	 */
	void clearTrackInfo() {
		infoTask = null;
		trackInfoItem = null;
	}

	/**
	 * Makes the track info display start at the top.
	 */
	void loadDisplayTrackInfo() {
		trackInfoScrollY = 0;
	}

	/**
	 * Drops the info dialog built for an earlier track, so that the next showDialog(2) builds it
	 * for the fields just set.
	 */
	void registerForTrackInfoUpdatedReceiver() {
		removeDialog(DIALOG_TRACK_INFO);
	}

	/**
	 * Fills the dialog fields for a track. Only a StreamInfo other than the shared empty instance
	 * adds the song title and the stream status lines; artist, album and year are always emptied,
	 * which hides those sections.
	 */
	private void fillTrackInfo(final AudioItem trackInfo,
			final StreamInfo streamInfo) {
		String streamDescription;
		if (streamInfo != null
				&& streamInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			// For example, a track titled "Radio" whose stream reports song "Tune" gives "Radio",
			// two line separators, then "Tune".
			trackInfoTitle = streamInfo.getSongTitle().length() > 0
					? trackInfo.title + newline + newline + streamInfo.getSongTitle()
					: trackInfo.title;

			StringBuilder streamDescriptionBuilder = new StringBuilder();
			// A non-zero status is shown as online, zero as offline.
			streamDescriptionBuilder.append(getString(streamInfo.status != 0
					? R.string.metadata_status_online
					: R.string.metadata_status_offline)).append(newline);
			streamDescriptionBuilder.append(getString(R.string.metadata_current_listeners,
					streamInfo.currentListeners, streamInfo.uniqueListeners)).append(newline);
			streamDescriptionBuilder.append(getString(R.string.metadata_peak_listeners,
					streamInfo.peakListeners)).append(newline);
			streamDescriptionBuilder.append(getString(R.string.metadata_max_listeners,
					streamInfo.maxListeners)).append(newline);
			streamDescriptionBuilder.append(getString(R.string.metadata_bitrate,
					streamInfo.bitrate));
			streamDescription = streamDescriptionBuilder.toString();
		} else {
			trackInfoTitle = trackInfo.title;
			streamDescription = "";
		}
		trackInfoShoutcast = streamDescription;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = trackInfo.description;
	}

	/**
	 * Settings.System.canWrite is only needed from API level 23 on.
	 *
	 * @return boolean
	 */
	private boolean canWriteSettings() {
		// Below API level 23 the permission is treated as already granted.
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Only a phone type of NONE reports no telephony; when no TelephonyManager is available,
	 * telephony is assumed.
	 */
	private boolean hasTelephony() {
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr == null
				|| tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Remembers the pending action and asks for confirmation; OK opens the system write-settings
	 * screen, whose result onActivityResult resumes with the storage step. Any other button or a
	 * cancel drops the pending action.
	 */
	private void requestWriteSettingsThenSet(int itemType, int itemIndex) {
		permissionRequestCode = itemType;
		pendingItemIndex = itemIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {

						switch (which) {

						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The data uri is the package uri of this app.
							intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
							startActivityForResult(
									intent,
									WRITE_SETTINGS_REQUEST_CODE);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
						default:
							permissionRequestCode = -1;
							pendingItemIndex = -1;
							break;

						}

					}

				}, new DialogInterface.OnCancelListener() {

					@Override
					public final void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						pendingItemIndex = -1;
					}

				});
	}

	/**
	 * Ensures storage permission, then sets the sound. When permission is missing, the item type
	 * itself is the request code, so onRequestPermissionsResult can finish the action; when it is
	 * granted, setItemAs runs at once.
	 */
	private void requestStorageThenSet(int itemType, int itemIndex) {
		permissionRequestCode = itemType;
		pendingItemIndex = itemIndex;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface dialog,
									int which) {
								switch (which) {

								case DialogInterface.BUTTON_POSITIVE:
									// permissionRequestCode equals itemType here, set at the top
									// of this method.
									ActivityCompat
											.requestPermissions(
													Audioplayer_1588169827_df95285915.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													permissionRequestCode);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
								default:
									permissionRequestCode = -1;
									pendingItemIndex = -1;
									break;

								}
							}

						}, new DialogInterface.OnCancelListener() {

							@Override
							public final void onCancel(DialogInterface dialog) {
								permissionRequestCode = -1;
								pendingItemIndex = -1;
							}

						});
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, itemType);
			}
		} else {
			// Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4.
			switch (itemType) {

			// Only the types 1, 2 and 3 set a sound; any other type just clears the pending
			// action.
			case 1:
				setItemAs(itemIndex, 1);
				break;

			case 2:
				setItemAs(itemIndex, 2);
				break;

			case 3:
				setItemAs(itemIndex, 4);
				break;

			default:
				break;

			}
			permissionRequestCode = -1;
			pendingItemIndex = -1;
		}
	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED.
	 */
	private static boolean isStorageMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Accepts only the ringtone types 1, 2 and 4 that setItemAs is called with; any other value
	 * throws.
	 */
	private String getTypeLabel(final int type) {
		switch (type) {
		case 1:
			return getString(R.string.ringtone);
		case 2:
			return getString(R.string.notification_sound);
		case 4:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Checks storage, playlist, index and track before starting SetRingtoneService with the item,
	 * its folder and the ringtone type; each failed check shows its own toast.
	 */
	private void setItemAs(int itemIndex, int type) {
		if (isStorageMounted()) {
			if (playlist != null) {
				// An invalid index gives null and the could-not-get-item toast.
				final AudioItem selectedTrackInfo = playlist.isValidIndex(itemIndex) ? playlist
						.getItem(itemIndex) : null;
				if (selectedTrackInfo != null) {
					if (selectedTrackInfo.type.isLive()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else {
						// Notification and alarm sounds are allowed without telephony; only the
						// ringtone type 1 needs it.
						if (hasTelephony()
								|| type != 1) {

							final Intent intent = new Intent(
									Audioplayer_1588169827_df95285915.this,
									SetRingtoneService.class);

							intent.putExtra(
									"com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM",
									selectedTrackInfo);
							intent.putExtra(
									"com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER",
									playlist.folder);
							intent.putExtra(
									"com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE",
									type);

							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the button code it receives.
	 */
	private void showConfirmDialog(final String message,
			final DialogInterface.OnClickListener onClickListener,
			final DialogInterface.OnCancelListener onCancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * Handles the header buttons. Play and pause go to the service as intents; previous and next
	 * do so only while the service holds this playlist, and otherwise just move this list's
	 * selection.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					final Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							Audioplayer_1588169827_df95285915.this,
							audioService.getClass());
					// Play hands this playlist to the service and starts its current index, or 0
					// when there is no playlist.
					intent.putExtra(
							"com.ixlerel.dev425039.app710032.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					intent.putExtra(
							"com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE",
							0);

					startService(intent);

					getAnalyticsEvent();
					getActivityTitleForAnalytics();
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							Audioplayer_1588169827_df95285915.this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							Audioplayer_1588169827_df95285915.this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylistTrack()) {
					final Intent intent = new Intent(
							audioService.getPreviousAction(),
							null,
							Audioplayer_1588169827_df95285915.this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						final RecyclerView.Adapter adapter = recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylistTrack()) {
					final Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							Audioplayer_1588169827_df95285915.this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(Playlist.AdvanceReason.MANUAL);
						final RecyclerView.Adapter adapter = recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle) {
				// The shuffle button toggles between sequential and shuffle, and the repeat button
				// cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; each change shows a toast.
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat) {
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {

				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				default:
					break;

				}
			}
		}
	}

	/**
	 * Menu items left unhandled, including the shuffle entries after they have acted, also go to
	 * the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				final Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						Audioplayer_1588169827_df95285915.this,
						audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.share:
			String trackInfo = "";
			// Sharing prefers the service's now-playing text, plus the uri of a remote item;
			// otherwise the playlist's current track is described, and as a last resort the app
			// name is used.
			if (audioService != null && audioService.hasTrack()) {
				String text = audioService.getNowPlayingText();
				if (text != null
						&& text.length() > 0
						&& !text.equals(getString(R.string.no_track))) {
					trackInfo = getString(R.string.listening_to, text);
				}
				AudioItem selectedTrackInfo = audioService.getCurrentItem();
				if (selectedTrackInfo != null && selectedTrackInfo.isRemote()) {
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += selectedTrackInfo.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem selectedTrackInfo = playlist.getCurrentItem();
				trackInfo = describeTrack(selectedTrackInfo);
			}
			if (trackInfo.length() == 0) {
				trackInfo = getString(R.string.listening_to,
						AppInfo.getAppName(this, appNameId));
			}
			String subject = trackInfo;
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, subject);
			startActivity(intent);
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			break;

		// The scroll position is saved before expanding, so refreshList can return to it
		// afterwards.
		case R.id.refresh:
			saveListPosition();
			requestPlaylistExpand();
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			break;

		// Shuffle entries act and then report unhandled, so the base class sees them too.
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;

		// Without a playlist the repeat entries change nothing and pass on to the base class.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;

		default:
			handled = false;
			break;

		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * SEQUENTIAL draws the indicator in activeTint and SHUFFLE in defaultTint; the SHUFFLE case
	 * does not reset the drawable.
	 */
	private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
		final ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			int iconTint;
			switch (shuffleMode) {

			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				iconTint = activeTint;
				break;

			case SHUFFLE:
				iconTint = defaultTint;
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				indicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
				return;

			}
			indicator.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * OFF and ALL_TRACKS use the plain repeat icon and ONE_TRACK the single-track icon; OFF is
	 * tinted with activeTint, the other two with defaultTint.
	 */
	private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			int iconColor;
			switch (repeatMode) {

			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				iconColor = activeTint;
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				iconColor = defaultTint;
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
				iconColor = defaultTint;
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
				return;

			}
			indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	private void startBlink() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * Forces the time visible again, so a stop during a hidden blink phase never leaves it hidden;
	 * it does nothing before the time view has been looked up.
	 */
	private void stopBlink() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the start of the track without disabling the seek bar.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again. While the service holds this playlist it enables the
	 * bar, fills the duration, position and title, schedules progress updates and installs the
	 * seek listener; otherwise it shows the idle state.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylistTrack()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// An existing title is replaced only when the title view was dropped or the
					// title is missing or no_track, so error texts shown earlier stay.
					if (titleView == null
							|| statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position or duration of -1 is shown as 0:00.
					int position = audioService
							.getCurrentPosition();
					String positionText;
					if (position != -1) {
						seekBar.setProgress(position);
						positionText = TimeFormatter
								.format(position);
					} else {
						seekBar.setProgress(0);
						positionText = "0:00";
					}
					setCurrentTime(positionText);

					int duration = audioService
							.getDuration();
					String durationText = duration != -1 ? TimeFormatter
							.format(duration) : "0:00";
					setTotalTime(durationText);

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public final void onProgressChanged(final SeekBar seekBar,
							final int progress, final boolean fromUser) {
						// Only user drags seek the player, and only while the service still holds
						// this playlist; the time text follows the drag either way.
						if (fromUser) {
							if (audioService != null) {
								if (isPlayingPlaylistTrack()) {
									audioService
											.seekTo(progress);
								}

								setCurrentTime(TimeFormatter
										.format(progress));
							}
						}
					}

					@Override
					public final void onStartTrackingTouch(final SeekBar seekBar) {
					}

					@Override
					public final void onStopTrackingTouch(final SeekBar seekBar) {
					}

				});

				// Update the play and pause buttons.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The idle state disables the bar, zeroes both times, shows no_track and redraws
				// the rows.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);

				// Update the play and pause buttons.
				updatePlayPauseButtons(false);

				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));

				stopBlink();

				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible; pause shows only when playing is true and the
	 * service holds this playlist.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylistTrack();
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The text is stored even when the view is missing, so it is still saved and restored with the
	 * instance state.
	 */
	private void setTrackTitle(final String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	private void setCurrentTime(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTime(final String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Expands the refresh item's action view; before the menu exists, the request is remembered
	 * instead.
	 */
	private void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshAnimation() {
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		startProgressWhenReady = false;
	}

	/**
	 * Stores the first fully visible row, 0 if none is fully visible, along with the playlist's
	 * state name and current index, in this activity's private preferences; commit writes them
	 * synchronously.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int visibleIndex = layoutManager
					.findFirstCompletelyVisibleItemPosition();
			if (visibleIndex == -1) {
				visibleIndex = 0;
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", visibleIndex);
					if (playlist != null) {
						editor.putString("playerState",
								playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Only the row index is read back; the saved state and track are not used here.
	 */
	private void restoreListPosition() {
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final int listIndex = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * A named preferences file shared by the mode getters and setters, separate from the
	 * activity's private preferences.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences(
				"com.ixlerel.dev425039.app710032.AudioActivity",
				MODE_PRIVATE);
	}

	/**
	 * The saved mode wins; because the saved getter defaults to SEQUENTIAL, the playlist and
	 * service fallbacks apply only when no preferences object is returned.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode result = this.getSavedShuffleMode();
		if (result == null) {
			if (playlist != null) result = playlist.shuffleMode;
			else if (audioService != null) result = audioService.getShuffleMode();
			else result = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return result;
	}

	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode result = this.getSavedRepeatMode();
		if (result == null) {
			if (playlist != null) result = playlist.repeatMode;
			else if (audioService != null) result = audioService.getRepeatMode();
			else result = Playlist.RepeatMode.OFF;
		}
		return result;
	}

	/**
	 * A stored string that is not a constant name makes valueOf throw IllegalArgumentException.
	 */
	private Playlist.ShuffleMode getSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			shuffleMode = Playlist.ShuffleMode.valueOf(
				prefs.getString(
					"PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name()
				)
			);
		}

		return shuffleMode;
	}

	private Playlist.RepeatMode getSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;

		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			repeatMode = Playlist.RepeatMode.valueOf(
				prefs.getString(
					"REPEAT_MODE",
					Playlist.RepeatMode.OFF.name()
				)
			);
		}

		return repeatMode;
	}

	/**
	 * Applies the mode to this playlist, reshuffling when it is turned on, then to the service's
	 * playlist. That one is reshuffled only if its order differs from this list's, so a list
	 * shared by both is not shuffled twice. The mode is then stored and announced.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode shuffleMode,
			final String message) {
		if (this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
					&& (this.playlist == null || !playlist
							.hasSameOrder(this.playlist))) {
				playlist.shuffle();
			}
		}

		updateShuffleIcon(shuffleMode);

		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
					"PLAYLIST_MODE",
					shuffleMode.name()
				);
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the mode on the service and on this playlist, redraws the indicator, stores the mode
	 * and shows any message.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode,
			final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
					"REPEAT_MODE",
					repeatMode.name()
				);
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Empty or null text shows nothing.
	 */
	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Codes 1 to 3 come from requestStorageThenSet and map to ringtone types 1, 2 and 4; a denial
	 * does nothing, and the pending action is cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {

		case 1:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setItemAs(pendingItemIndex, 1);
			}
			break;

		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setItemAs(pendingItemIndex, 2);
			}
			break;

		case 3:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setItemAs(pendingItemIndex, 4);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;

		}
		permissionRequestCode = -1;
		pendingItemIndex = -1;
	}

	/**
	 * True whenever the service holds a playlist that isSameAs this one, whatever its playback
	 * state.
	 */
	private boolean isPlayingPlaylistTrack() {
		return audioService != null
				&& playlist != null
				&& playlist.isSameAs(audioService
						.getPlaylist());
	}

	/**
	 * When the write-settings screen returns with access granted, the pending action moves on to
	 * the storage step; otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case WRITE_SETTINGS_REQUEST_CODE:
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingItemIndex != -1) {
					requestStorageThenSet(permissionRequestCode,
							pendingItemIndex);
				}
			} else {
				permissionRequestCode = -1;
				pendingItemIndex = -1;
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Selects the row and, once the adapter has an item for it, makes the service play this
	 * playlist from that index; without an adapter item nothing else happens.
	 */
	private void playTrack(int itemIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(itemIndex);
		}

		AudioItem selectedTrackInfo;
		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		selectedTrackInfo = adapter != null ? (AudioItem) adapter.getItem(itemIndex) : null;
		if (selectedTrackInfo == null) {
			return;
		}

		// Make sure service is playing selected track.

		if (audioService != null) {
			// The service gets this playlist with a start position of 0 before the play intent is
			// sent.
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setAutoStart(false);

			final Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					Audioplayer_1588169827_df95285915.this,
					audioService.getClass());
			intent.putExtra(
					"com.ixlerel.dev425039.app710032.extra.TRACK_INDEX",
					itemIndex);

			startService(intent);

			// The cached title view is dropped so the next title update looks it up again.
			titleView = null;

			// Bind to the player if not bound yet.
			if (!serviceBound) {
				// If the service is not bound yet, the same play intent is used to bind it, and
				// the connection callback refreshes the header; otherwise the header is refreshed
				// now.
				serviceBindPending = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

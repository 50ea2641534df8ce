/*
 * Shows a list of audio tracks and controls their playback through a bound AudioService, using a
 * cache service for downloads and a playlist manager service for loading, expanding and saving the
 * list. onCreate builds the playlist from resource arrays or asks the manager for it, and
 * PlaylistManagerReceiver installs the result, reconciles it with the service's list and redraws
 * the rows. Buttons and menus send action intents to the service, while AudioServiceReceiver and
 * progressUpdater mirror its state only while it holds these tracks. onStart binds and registers
 * receivers; onStop saves, unbinds and unregisters them.
 */
package com.ixlerel.dev425039.app710032;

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

import com.ixlerel.dev425039.app710032.Playlist.RepeatMode;
import com.ixlerel.dev425039.app710032.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Implements the button, row-click and row-context-menu listeners itself, so the buttons and the
 * AudioListAdapter call straight back into this activity.
 */
public class Audioplayer_1588168883_ee02bf1f53 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
	private static boolean important_R;
	/**
	 * Checker that isParentReachable consults; it is created once for the class in the static
	 * block.
	 */
	private static AndromoActivity.ParentChecker helper;
	/**
	 * Starts as -1, which onCreate reads as not yet known and replaces with the app's accent
	 * color. The value is also passed to AppInfo.getAppName when a share text needs a fallback.
	 */
	int appColor = -1;
	private int toolbarColor;
	private LocalBroadcastManager localBroadcastManager;
	private String statusText;
	/**
	 * With pendingPosition, remembers the sound type chosen in the context menu (1 ringtone, 2
	 * notification, 3 alarm) and its row while a permission dialog, the system settings screen or
	 * a runtime permission request is open. -1 means nothing is pending, and each outcome resets
	 * both fields to -1.
	 */
	private int pendingType = -1;
	private int pendingPosition = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;

	/**
	 * Tint for active controls, with unselectedColor for inactive indicators; applyColors
	 * overwrites both from the toolbar theme or from the swatch text color.
	 */
	private int selectedColor = -0x20000001;
	private int unselectedColor = -0x20000001;

	private AudioService audioService;
	/**
	 * audioBound turns true only in onServiceConnected, while bindRequested is set as soon as
	 * bindService is called. Together they keep onStart and playTrack from binding twice and tell
	 * onStop that unbindService is needed even if the connection never arrived.
	 */
	private boolean audioBound = false;
	private boolean bindRequested = false;
	private AudioServiceReceiver audioReceiver;
	/**
	 * These flags gate both the context menu entries and their handlers in onContextItemSelected;
	 * all start enabled.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Flipped by titleBlinker on each tick; it decides whether the elapsed-time view is shown or
	 * hidden on that tick.
	 */
	private boolean titleVisible = false;
	private TextView titleView;
	/**
	 * Main-thread handler through which showTrackInfo posts its dialog switch and onPrepareDialog
	 * posts its error and fallback runnables.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	private CacheSyncTask cacheSyncTask;
	private AudioCacheService cacheService;
	boolean showingTrackInfo;
	private AudioCacheCallbacks cacheCallbacks;
	private boolean cacheBound;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Uri compared by differsFromLast; onPrepareDialog fetches stream info for a live item only
	 * when its uri differs from this value. It is saved and restored with the instance state.
	 */
	volatile String lastBadHtml;
	/**
	 * Vertical scroll of the info dialog's ScrollView; onSaveInstanceState captures it while the
	 * dialog shows, and onPrepareDialog scrolls back to it.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being looked up; non-null means a lookup is in progress, which
	 * onSaveInstanceState persists and onCreate turns into a forced playlist reload.
	 */
	AudioItem trackInfoItem;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private View trackInfoView;

	/**
	 * Track index to play once both the playlist and the service exist, read from the launching
	 * intent's AutoPlayTrack extra on a fresh start; -1 means none. autoPlayPending instead asks
	 * for track 0, and onCreate resets it to false.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayPending = false;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Result of Playlist.isExpandable for the track arrays; it picks the load path in onCreate and
	 * gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistIsExpandable;
	private boolean retainingInstance;
	/**
	 * Running info lookup, kept so that cancelling the progress dialog and onDestroy can cancel
	 * it.
	 */
	BackgroundTask infoTask;
	/**
	 * The refresh menu item, or null while the menu is not built or when the item was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when showRefreshing runs before refreshItem exists, so onCreateOptionsMenu expands the
	 * item once it is built; it survives recreation through the saved state.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The list this screen shows. After onServiceConnected adopts the service's list it is the
	 * same object as the service's playlist, so changes to one reach the other.
	 */
	private Playlist currentPlaylist;

	static {
		helper = new AndromoActivity.ParentChecker();
		important_R = true;
	}

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder carries the service in serviceRef; it is stored and marked bound before
			// anything below reads audioService.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			audioBound = true;
			updateControls();
			// If the service was left paused on this screen's tracks, the elapsed time starts
			// blinking at once, as AudioServiceReceiver does on a Paused broadcast.
			if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
				if (titleBlinker != null) {
					titleBlinker.start();
				}
			}
			if (currentPlaylist != null && audioService != null) {
				// An empty or absent service list is replaced by this screen's playlist with
				// auto-start off, while a service list with different tracks is left untouched so
				// the service keeps playing it.
				Playlist playlist = audioService.getPlaylist();
				if (playlist != null && playlist.size() != 0) {
					// Adopt the service's playlist when it holds the same tracks
					if (currentPlaylist.isSameAs(playlist)) {
						currentPlaylist = playlist;
						audioService.startPosition = 0;
						audioService.setAutoStart(false);
						AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				} else {
					audioService.setPlaylist(currentPlaylist);
					audioService.startPosition = 0;
					audioService.setAutoStart(false);
				}
				// Pending auto-play runs here once the service is reachable: an explicit track
				// index wins over the request for track 0, and both are cleared so refreshList
				// does not play again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// Runs even without a playlist, so the indicators show the saved modes as soon as the
			// service connects.
			updateShuffleIndicator(currentShuffleMode());
			updateRepeatIndicator(currentRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			audioBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// Points the cache service at the shared cache file and hands it this screen's own
			// cache file name through mergeAndDelete.
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			cacheService.selectFile("audio_cache.dat");
			cacheService.mergeAndDelete("Audioplayer_1588168883_ee02bf1f53_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheCallbacks = null;
		}
	};

	/**
	 * Builds the share text for one item. With a title, the details in parentheses are joined with
	 * ", " in the order artist, album, year, skipping empty ones: title "Song", artist "Band", no
	 * album and year "1999" give "Song (Band, 1999)". A remote item then gets a space and its uri
	 * appended. Without a title the uri alone is used, and a null item leaves the text empty;
	 * either way the text is wrapped in R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			final String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String withDetails = title + " (";
					if (hasArtist) {
						withDetails += artist;
						if (hasAlbum) {
							withDetails = withDetails + ", " + album;
						}
						if (hasYear) {
							withDetails = withDetails + ", " + year;
						}
					} else if (hasAlbum) {
						withDetails += album;
						if (hasYear) {
							withDetails = withDetails + ", " + year;
						}
					} else if (hasYear) {
						withDetails += year;
					}
					withDetails += ")";
					text = withDetails;
				} else {
					text = title;
				}
				if (item.isRemote()) {
					String uri = item.uri;
					if (text.length() > 0) {
						text += " ";
					}
					text += uri;
				}
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Storage step that follows any write-settings step: stores the choice, then asks for the
	 * storage permission if it is missing. The request code is the menu type itself (1, 2 or 3),
	 * so onRequestPermissionsResult can map it back. When the permission is already granted, the
	 * choice is applied at once and the pending fields are cleared.
	 */
	private void requestStorageAndSet(final int type, final int position) {
		pendingType = type;
		pendingPosition = position;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// When the system says a rationale should be shown, the explanation dialog comes first
			// and the request is made only from its OK button; any other button or cancelling
			// drops the pending choice.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionDialog(getString(R.string.file_save_permission_request),new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Audioplayer_1588168883_ee02bf1f53.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingType);
								break;
							}
							default: {
								pendingType = -1;
								pendingPosition = -1;
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE: {
								pendingType = -1;
								pendingPosition = -1;
								break;
							}
						}
					}
				},new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						pendingType = -1;
						pendingPosition = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
		} else {
			// Menu types map to sound types here: 1 to 1 (ringtone), 2 to 2 (notification), 3 to 4
			// (alarm), the same mapping used by onRequestPermissionsResult and expected by
			// getTypeLabel.
			switch (type) {
				case 1: {
					setAsSound(position, 1);
					break;
				}
				case 2: {
					setAsSound(position, 2);
					break;
				}
				case 3: {
					setAsSound(position, 4);
					break;
				}
			}
			pendingType = -1;
			pendingPosition = -1;
		}
	}

	/**
	 * maxAgeMillisecs is the maximum age of the saved playlist in milliseconds; 86400000 is 24
	 * hours. onCreate passes 0 to force a reload.
	 */
	private void startPlaylistLoad(final long maxAgeMillisecs) {
		// The manager answers by broadcast: PlaylistManagerReceiver installs a PLAYLIST_LOADED
		// result and falls back to expandPlaylist on PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.action.LOAD", null, this, Audioplayer_1588168883_ee02bf1f53_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168883_ee02bf1f53_playlist.json");
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		this.startService(intent);
	}

	/**
	 * Ends a lookup and switches from the progress dialog (3) to the info dialog (2). The lookup
	 * state is cleared at once, while the dialog work is posted to the main-thread handler.
	 * populateTrackInfo must run before showDialog(2), because onPrepareDialog reads the fields it
	 * sets.
	 */
	void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					populateTrackInfo(audioItem, streamInfo);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					differsFromLast(audioItem.uri);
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
		removeDialog(2);
	}

	/**
	 * Fills the fields that onPrepareDialog shows. Only a StreamInfo other than the shared empty
	 * instance adds stream data: its song title goes below the item title after two line breaks,
	 * and status, listeners, peak, maximum and bitrate become one block of lines. Artist, album
	 * and year are emptied each time, so onPrepareDialog hides those sections for any item passed
	 * through here.
	 */
	private void populateTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			final String separator = System.getProperty("line.separator");
			String title = audioItem.title;
			if (streamInfo.getSongTitle().length() > 0) {
				title = title + separator + separator + streamInfo.getSongTitle();
			}
			trackInfoTitle = title;
			trackInfoShoutcast = getString(streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + separator + getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + separator + getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + separator + getString(R.string.metadata_bitrate, streamInfo.bitrate);
		} else {
			trackInfoTitle = audioItem.title;
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}

	/**
	 * SEQUENTIAL shows the plain shuffle icon in the inactive color and SHUFFLE keeps the current
	 * icon in the active color; any other mode reaches the default branch, which tints it inactive
	 * and returns early.
	 */
	private void updateShuffleIndicator(final ShuffleMode shuffleMode) {
		ImageButton imageButton;
		int color;
		imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			switch (shuffleMode) {
				case SEQUENTIAL: {
					imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = unselectedColor;
					break;
				}
				case SHUFFLE: {
					color = selectedColor;
					break;
				}
				default: {
					imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					imageButton.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies a shuffle mode to both lists and stores it, since currentShuffleMode reads the
	 * preference first. The local list is shuffled first and the service's list only if its order
	 * now differs, so a service holding the very same object is not shuffled a second time. commit
	 * writes the preference synchronously before the toast appears.
	 */
	private void setShuffleMode(final ShuffleMode shuffleMode, final String text) {
		Playlist playlist = null;
		if (currentPlaylist != null) {
			currentPlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				currentPlaylist.shuffle();
			}
		}
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			// The service's copy is shuffled only when it is not the local playlist
			if (shuffleMode == ShuffleMode.SHUFFLE && (currentPlaylist != null ? !playlist.hasSameOrder(currentPlaylist) : true)) {
				playlist.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);
		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * OFF shows the plain repeat icon in the inactive color; ONE_TRACK shows the repeat-one icon
	 * and ALL_TRACKS the plain icon, both in the active color.
	 */
	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		final ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			final int color;
			switch (repeatMode) {
				case OFF: {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = unselectedColor;
					break;
				}
				case ONE_TRACK: {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = selectedColor;
					break;
				}
				case ALL_TRACKS: {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					color = selectedColor;
					break;
				}
				default: {
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Sets the mode on the service and the local list, updates the indicator and stores the mode
	 * name under REPEAT_MODE, which currentRepeatMode reads before any list. A null or empty text
	 * skips the toast, as the options menu uses it.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (currentPlaylist != null) {
			currentPlaylist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		final SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * One click listener serves both OK and Cancel and tells them apart by its which argument;
	 * back or a touch outside goes to the cancel listener instead.
	 */
	private void showPermissionDialog(final String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only while the service
	 * plays this activity's playlist.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isCurrentPlaylistPlaying();
		// Each button is fetched lazily and skipped if the layout lacks it.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(playing?View.GONE:View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * False while the cache service is not bound or the name is null or empty; otherwise the
	 * service maps the name to a path and the file's existence on disk decides.
	 */
	private boolean isFileCached(final String fileName) {
		return (cacheService != null) && (fileName != null) && (fileName.length() > 0)
				&& new File(cacheService.getFilePath(fileName)).exists();
	}

	/**
	 * A null uri counts as not different, so no stream lookup starts for it.
	 */
	private boolean differsFromLast(final String uri) {
		return (uri != null) && (!uri.equals(lastBadHtml));
	}

	@Override
	public final void onItemClick(final int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1588168883_ee02bf1f53_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Takes the sound types used by setAsSound (1 ringtone, 2 notification, 4 alarm), not the menu
	 * types; any other value throws IllegalArgumentException.
	 */
	private String getTypeLabel(final int type) {
		switch (type) {
			case 1: {
				return getString(R.string.ringtone);
			}
			case 2: {
				return getString(R.string.notification_sound);
			}
			case 4: {
				return getString(R.string.alarm_sound);
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
	}

	/**
	 * After the explanation, OK opens the system write-settings screen for this package with
	 * request code 50, and onActivityResult resumes the stored choice if permission was given.
	 * Cancel, another button or dismissing drops the choice.
	 */
	private void requestWriteSettingsAndSet(final int type, final int position) {
		pendingType = type;
		pendingPosition = position;
		showPermissionDialog(getString(R.string.write_settings_permission_request),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
						startActivityForResult(intent, 50);
						break;
					}
					default: {
						pendingType = -1;
						pendingPosition = -1;
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE: {
						pendingType = -1;
						pendingPosition = -1;
						break;
					}
				}
			}
		},new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(final DialogInterface dialog) {
						pendingType = -1;
						pendingPosition = -1;
					}
		});
	}

	/**
	 * Hands playlist to the service and keeps the service's place in it. If the service already holds a
	 * different set of tracks, it returns before setPlaylist, so the service keeps its own list.
	 * Callers assign currentPlaylist = playlist first, so the matches check effectively compares the
	 * service's list against playlist.
	 */
	private void syncPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.matches(currentPlaylist)) {
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}
					// Find the service's current track in the new playlist
					int idx = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the item the service is
					// actually playing; otherwise the playing item is looked up in the new list,
					// first as an item and then by uri. If the service plays X and X sits at index
					// 5 of the new list, the list's current index becomes 5; if X is absent, the
					// index stays as it was.
					if (idx == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(idx), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							idx = playlist.indexOf(currentItem);
							if (idx == -1) {
								idx = playlist.indexOfUri(currentItem.uri);
							}
						} else {
							idx = -1;
						}
					}
					if (playlist.isValidIndex(idx)) {
						playlist.setCurrentIndex(idx);
					}
				}
				// playlist takes over the service's playback state, so saveListState records the real
				// state.
				playlist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
		}
	}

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
	 * Recolors the player controls. -1 means no color was given, so the toolbar theme's text color
	 * becomes the active color, and without a toolbar theme the previous value stays. The inactive
	 * color is derived from the active one through getSecondaryColor when a toolbar theme exists
	 * and equals it otherwise. onCreate passes -1 and onToolbarSwatchReady the swatch text color;
	 * the indicators keep the inactive tint until the indicator methods retint them.
	 */
	private void applyColors(final int color) {
		if(color == (-1)){
			int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if(toolbarTheme != 0) {
				selectedColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
			}
		}else{
			selectedColor = color;
		}
		unselectedColor = selectedColor;
		int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if(0 != themeResId) {
			unselectedColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), selectedColor);
		}
		final ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
		}
		final TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(selectedColor);
		}
		final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(selectedColor);
		}
		final ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
		}
		final TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(selectedColor);
		}
	}

	/**
	 * Preferences file holding REPEAT_MODE and PLAYLIST_MODE, separate from the activity's own
	 * getPreferences file that stores list position and playback state.
	 */
	private SharedPreferences getPrefs(){ return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", Context.MODE_PRIVATE); }

	/**
	 * The stored preference wins. savedRepeatMode falls back to OFF when nothing is stored, so the
	 * playlist, then the service, then OFF are consulted only when no preferences object is
	 * returned.
	 */
	private RepeatMode currentRepeatMode(){
		RepeatMode repeatMode = savedRepeatMode();
		if (repeatMode == null) {
			if(currentPlaylist != null){
				repeatMode = currentPlaylist.repeatMode;
			}else if(audioService!= null){
				repeatMode = audioService.getRepeatMode();
			}else{
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private ShuffleMode currentShuffleMode(){
		ShuffleMode shuffleMode = savedShuffleMode();
		if (shuffleMode == null) {
			if(currentPlaylist!= null){
				shuffleMode = currentPlaylist.shuffleMode;
			}else if(audioService!=null){
				shuffleMode = audioService.getShuffleMode();
			}else{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private RepeatMode savedRepeatMode(){
		SharedPreferences prefs = getPrefs();
		// valueOf throws IllegalArgumentException if the stored name matches no RepeatMode
		// constant; savedShuffleMode below behaves the same way.
		return prefs != null ? RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
	}

	private ShuffleMode savedShuffleMode(){
		SharedPreferences prefs = getPrefs();
		return prefs != null ? ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name())) : null;
	}

	/**
	 * Checks run in order, and each failure shows a long toast and stops: storage not mounted, no
	 * playlist, an invalid position or null item, a live stream, and a ringtone on a device
	 * without telephony. type is a sound type (1, 2 or 4); the work itself, with the item, the
	 * playlist folder and the type, goes to SetRingtoneService.
	 */
	private void setAsSound(final int pos, final int type) {
			if (!isExternalStorageMounted()) {
				Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(type)), Toast.LENGTH_LONG).show();
				return;
			}

			if (currentPlaylist != null) {
				AudioItem item = null;
				if (currentPlaylist.isValidIndex(pos)) {
					item = currentPlaylist.getItem(pos);
				}
				if (item != null) {
					if (item.type.isLive()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!this.hasPhone() && type == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					final Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
					intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", type);
					this.startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.error_no_playlist,Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * A missing TelephonyManager counts as having a phone.
	 */
	private boolean hasPhone() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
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
	 * Marks the track current and, when the adapter returns an item for that index and the service
	 * is known, hands the playlist to the service and starts it with the TRACK_INDEX extra.
	 * Without the service only the current index changes. titleView is dropped so setTitle fetches
	 * it again; an unbound service is bound with the same play intent, otherwise the controls
	 * refresh at once.
	 */
	private void playTrack(final int currentIndex) {
		if(currentPlaylist != null){
			currentPlaylist.setCurrentIndex(currentIndex);
		}
		final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = adapter.getItem(currentIndex);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(currentPlaylist);
			audioService.startPosition = 0;
			audioService.setAutoStart(false);
			final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX",currentIndex);
			startService(playIntent);
			titleView = null;
			if (!audioBound) {
				bindRequested = true;
				bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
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

	private void setTitle(final String statusText) {
		// statusText is kept even when the view is missing, so updateControls and
		// onSaveInstanceState still see the latest text.
		this.statusText = statusText;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
		titleView.setText(statusText);
		}
	}

	/**
	 * Builds an empty automatic playlist with the current modes and the class name as id and
	 * places it in the manager's shared slot before starting the service, which expands the track
	 * arrays into it and saves the result. The refresh indicator stays until a PLAYLIST_EXPANDED
	 * broadcast or an ERROR_EXPANDING status hides it.
	 */
	private void expandPlaylist() {
		final Intent expandIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588168883_ee02bf1f53_PlaylistManager.class);
		final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.name = "Audioplayer_1588168883_ee02bf1f53" + "/playlist_" + "14";
		playlistExpander.type = Playlist.PlaylistType.AUTOMATIC;
		playlistExpander.shuffleMode = currentShuffleMode();
		playlistExpander.repeatMode = currentRepeatMode();
		playlistExpander.id = getClass().getName();
		Audioplayer_1588168883_ee02bf1f53_PlaylistManager.setSharedPlaylist(playlistExpander.build());
		expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588168883_ee02bf1f53_track_files);
		expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588168883_ee02bf1f53_track_titles);
		expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588168883_ee02bf1f53_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588168883_ee02bf1f53_track_types);
		expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168883_ee02bf1f53_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		showRefreshing();
	}

	/**
	 * The adapter is created only once and afterwards only given the new playlist. A pending
	 * auto-play runs only if the service is stopped, or paused on a different playlist. The pending
	 * flag is cleared only when both the playlist and the service exist.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		AudioListAdapter audioListAdapter = null;
		if (recyclerView.getAdapter() == null) {
			audioListAdapter = new AudioListAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audioplayer_1588168883_ee02bf1f53);
			recyclerView.setAdapter(audioListAdapter);
		} else {
			audioListAdapter = (AudioListAdapter) recyclerView.getAdapter();
			if (audioListAdapter != null) {
				audioListAdapter.setPlaylist(currentPlaylist);
			}
		}
		restoreListIndex();
		// Example: with autoPlayTrack 2, a stopped service plays track 2, a service paused on
		// other tracks also plays 2, and a service playing other tracks plays nothing; in each
		// case autoPlayTrack returns to -1.
		if (currentPlaylist != null && audioService != null) {
			if (autoPlayTrack < 0) {
				if (!autoPlayPending) {
					return;
				}
				boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
			} else {
				boolean samePlaylist = currentPlaylist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrack(autoPlayTrack);
				} else if (audioService.isPaused() && !samePlaylist) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Records the first fully visible row, or 0 when no row is fully visible, and, when a playlist
	 * exists, its playback state name and current index; nothing is stored before the layout
	 * manager exists.
	 */
	private void saveListState(){
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION) {
				listIndex = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if(currentPlaylist != null){
						editor.putString("playerState", currentPlaylist.playbackState.name());
						editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}

	}

	/**
	 * Scrolls back to the row saveListState stored, or to the top when none was stored.
	 */
	private void restoreListIndex() {
		final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// Toggles the elapsed time on and off while playback is paused
	private Blinker titleBlinker = new Blinker(new Runnable() {
		@Override
		public void run() {
			// The flag is read before it flips, so each tick applies the previous decision;
			// stopBlinking forces the view visible again.
			if (currentTimeView != null) {
				if (titleVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				titleVisible = !titleVisible;
			}
		}
	});

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Runs on the seek bar's message queue and reposts itself every 1000 ms while the
			// service plays, so the chain ends on pause or stop. A position of -1 is shown as
			// 0:00.
			if (audioService != null) {
				if (seekBar != null) {
					final int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}

				}
			}
		}
	};

	/**
	 * True whenever the service holds the same tracks as this screen, whether it is playing,
	 * paused or stopped; most UI updates are gated by it so that another screen's playback is not
	 * shown here.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return (this.audioService != null) && (this.currentPlaylist != null) && (this.currentPlaylist.isSameAs(audioService.getPlaylist()));
	}

	private boolean canWriteSettings() {
		// Before Android 6.0 (API 23) apps hold the write-settings permission without asking, so
		// the check passes there.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Settings.System.canWrite(this));
	}

	private void showRefreshing() {
		// If the menu is not built yet, the request is remembered and onCreateOptionsMenu expands
		// the refresh item when it exists.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshing() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * While the service holds this screen's tracks, the bar is enabled with the track's duration
	 * as maximum, position and times are filled in, the title is overwritten only when it is empty
	 * or reads no track, the progress chain starts if playing, and dragging seeks. Otherwise the
	 * bar is disabled, everything resets to 0:00 and no track, and the list is redrawn. The seek
	 * bar is looked up each time because onStop clears it.
	 */
	private void updateControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getCurrentPosition();
					String time;
					if (position != -1) {
						seekBar.setProgress(position);
						time = TimeFormatter.format(position);
					} else {
						seekBar.setProgress(0);
						time = "0:00";
					}
					setCurrentTime(time);
					final int duration = audioService.getDuration();
					setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						// Only user drags seek, and only while the service still holds this
						// screen's tracks; the time label follows the drag either way.
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistPlaying()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar bar) {}

					@Override
					public final void onStopTrackingTouch(SeekBar bar) {}
				});
				updatePlayPauseButtons(audioService.isPlaying());
				return;
			}
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTitle(getString(R.string.no_track));
			stopBlinking();
			final RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void savePlaylist() {
		final Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.action.SAVE", null, this, Audioplayer_1588168883_ee02bf1f53_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168883_ee02bf1f53_playlist.json");
		// The playlist travels through the manager's static shared slot, so it is set before the
		// SAVE intent is started.
		Audioplayer_1588168883_ee02bf1f53_PlaylistManager.setSharedPlaylist(currentPlaylist);
		startService(intent);
	}

	private void stopBlinking() {
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		switch (requestCode) {
			// 50 is the request code used by requestWriteSettingsAndSet. If the user granted the
			// permission on the settings screen, the stored choice moves on to the storage step;
			// otherwise it is dropped.
			case 50: {
				if (canWriteSettings()) {
					if (pendingType != -1 && pendingPosition != -1) {
						requestStorageAndSet(pendingType, pendingPosition);
					}
				} else {
					pendingType = -1;
					pendingPosition = -1;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				// Hands this screen's list to the service and plays its current index, or index 0
				// when there is no list; nothing happens before the service connects.
				if (audioService != null) {
					audioService.setPlaylist(currentPlaylist);
					audioService.startPosition = 0;
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					final Playlist playlist = this.currentPlaylist;
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = this.currentPlaylist.getCurrentIndex();
					}
					intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it holds these tracks; otherwise
				// they move the local current index and redraw the list, so the highlighted row
				// changes without anything playing.
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (currentPlaylist != null) {
					currentPlaylist.previous();
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (currentPlaylist != null) {
					currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// The shuffle button toggles between SEQUENTIAL and SHUFFLE, and the repeat button
				// below cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
				if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				final RepeatMode repeatMode = currentRepeatMode();
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu contextMenu, final int position) {
		// Each entry's item id is the row position and its group id the action (6 info, 1
		// ringtone, 2 notification, 3 alarm, 4 share), which onContextItemSelected decodes.
		// Nothing is added for an invalid position, track info needs a non-null item, and the
		// ringtone entry needs telephony.
		if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
			final AudioItem tempItem = currentPlaylist.getItem(position);
			if (tempItem != null) {
				contextMenu.setHeaderTitle(tempItem.title);
				contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneMenuEnabled && this.hasPhone()) {
				contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationMenuEnabled) {
				contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmMenuEnabled) {
				contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareMenuEnabled) {
				contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		// Group 6 only stores the item and opens the progress dialog, whose onPrepareDialog starts
		// the lookup. Groups 1 to 3 go through the write-settings step when needed and then the
		// storage step, 4 shares, and 11 to 19 are cache and playback actions on one row. An item
		// id of -1 or an unknown group goes to super; every handled group returns true.
		boolean redrawList = true;
		final int itemId = menuItem.getItemId();
		if (itemId != -1) {
			final int groupId = menuItem.getGroupId();
			if (groupId == 6) {
				if (currentPlaylist != null) {
					final AudioItem item = currentPlaylist.getItem(itemId);
					if (item != null) {
						trackInfoItem = item;
						showDialog(3);
					}
				}
			} else {
				switch (groupId) {
					case 1: {
						if (!this.ringtoneMenuEnabled) {
							break;
						}
						if (this.canWriteSettings()) {
							this.requestStorageAndSet(1, itemId);
							break;
						}
						this.requestWriteSettingsAndSet(1, itemId);
						break;
					}
					case 2: {
						if (!this.notificationMenuEnabled) {
							break;
						}
						if (this.canWriteSettings()) {
							this.requestStorageAndSet(2, itemId);
							break;
						}
						this.requestWriteSettingsAndSet(2, itemId);
						break;
					}
					case 3: {
						if (!this.alarmMenuEnabled) {
							break;
						}
						if (this.canWriteSettings()) {
							this.requestStorageAndSet(3, itemId);
							break;
						}
						this.requestWriteSettingsAndSet(3, itemId);
						break;
					}
					case 4: {
						if (!this.shareMenuEnabled) {
							break;
						}
						Intent intent = null;
						if (currentPlaylist != null) {
							final AudioItem item = currentPlaylist.getItem(itemId);
							if (item != null) {
								String shareText = this.buildNowPlayingText(item);
								if (shareText.length() == 0) {
									shareText = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.appColor));
								}
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							this.startActivity(intent);
						}
						break;
					}
					default: {
						switch (groupId) {
							case 11: {
								if (currentPlaylist != null) {
									final AudioItem item = currentPlaylist.getItem(itemId);
									if (item != null && item.isCacheable() && !item.type.isLive()) {
										// Download then play: a play intent for this row, carrying
										// the playlist id, the manager's action prefix, the title
										// and a PendingIntent that reloads the saved playlist, is
										// wrapped in a PendingIntent and handed over with the
										// download. With flags 0 the system returns an existing
										// PendingIntent, old extras included, when intent and
										// request code match, so each gets a fresh code from
										// RequestCodes.next(). A bound cache service queues it
										// directly; otherwise a DOWNLOAD intent starts the
										// service.
										final int playRequestCode = RequestCodes.next();
										final Playlist playlist = this.currentPlaylist;
										final String title = item.title;
										final Intent playIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY", null, this, AudioService.class);
										playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", itemId);
										playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
										if (playlist != null) {
											playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", playlist.id);
										}
										playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588168883_ee02bf1f53_PlaylistManager.getActionPrefix());
										if (title != null && !title.isEmpty()) {
											playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", title);
										}
										final Intent loadIntent = Audioplayer_1588168883_ee02bf1f53_PlaylistManager.createLoadIntent(this, "Audioplayer_1588168883_ee02bf1f53_playlist.json");
										playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
										final PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
										if (playPendingIntent != null) {
											if (cacheService != null) {
												cacheService.enqueueDownload(item.uri, false, true, playPendingIntent);
											} else {
												final Intent downloadIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
												downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
												downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
												downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", playPendingIntent);
												startService(downloadIntent);
											}
											getEventName();
											getActivityTitleForAnalytics();
										} else {
											Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
										}
									}
								}
								break;
							}
							case 12: {
								// Group 12 downloads without autoplay; group 13 cancels a download
								// and needs the bound cache service.
								if (currentPlaylist != null) {
									final AudioItem item = currentPlaylist.getItem(itemId);
									if (item != null && item.isCacheable() && !item.type.isLive()) {
										if (this.cacheService != null) {
											this.cacheService.downloadFile(item.uri);
										} else {
											final Intent downloadIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
											downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
											downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
											startService(downloadIntent);
										}
									}
								}
								break;
							}
							case 13: {
								if (currentPlaylist != null && cacheService != null) {
									final AudioItem item = currentPlaylist.getItem(itemId);
									if (item != null) {
										cacheService.cancelDownload(item.uri);
									}
								}
								break;
							}
							case 14:
							case 15: {
								// Both groups play the row the way a tap does.
								playTrack(itemId);
								getEventName();
								getActivityTitleForAnalytics();
								break;
							}
							case 16: {
								// Pause (16) and stop (17) act only on the row that is the
								// service's current track while the service holds these tracks.
								if (audioService != null && currentPlaylist != null && currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
									audioService.startPosition = 0;
									audioService.setAutoStart(false);
									startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
								}
								break;
							}
							case 17: {
								if (audioService != null && currentPlaylist != null && currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
									audioService.startPosition = 0;
									audioService.setAutoStart(false);
									startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
								}
								break;
							}
							case 18: {
								// For the playing row the service first seeks to 0; for any row
								// the cache service then sets the item's size to 0, and the list
								// is redrawn only when the cache service was bound.
								if (audioService != null && currentPlaylist != null) {
									if (currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(itemId)) {
										audioService.startPosition = 0;
										audioService.setAutoStart(false);
										audioService.seekTo(0);
										if (cacheService != null) {
											cacheService.setItemSize(currentPlaylist.getUri(itemId), 0);
										} else {
											// redrawList only gates the list redraw; the method still
											// returns true.
											redrawList = false;
										}
									} else if (cacheService != null) {
										cacheService.setItemSize(currentPlaylist.getUri(itemId), 0);
									} else {
										redrawList = false;
									}
									if (redrawList) {
										final RecyclerView.Adapter adapter = recyclerView.getAdapter();
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								}
								break;
							}
							case 19: {
								if (currentPlaylist == null) {
									break;
								}
								AudioItem item = currentPlaylist.getItem(itemId);
								if (item == null) {
									break;
								}
								// Deletion goes through the bound cache service, or else through a
								// DELETE intent that starts it.
								if (cacheService != null) {
									cacheService.deleteCachedFile(item.uri);
									break;
								}
								final Intent deleteIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE",
										null, this.getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
								startService(deleteIntent);
								break;
							}
							default: {
								return super.onContextItemSelected(menuItem);
							}
						}
						break;
					}
				}
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1588168883_ee02bf1f53_activity_title);
		// The music controls are inflated from the stub first, because the button lookups below
		// and onToolbarSwatchReady need them; each listener is attached only if the layout has
		// that button.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated controls keep their own id, which
			// onToolbarSwatchReady looks up.
			viewStub.setInflatedId(View.NO_ID);
			if (viewStub.inflate() == null) {
				viewStub.setVisibility(View.GONE);
			}
		}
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
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		boolean lookupInProgress;
		if (appColor == -1) {
			appColor = AppInfo.getAccentColor(this);
		}

		lookupInProgress = false;

		// State restored after recreation; a non-null trackInfoItem means a lookup was
		// interrupted, and lookupInProgress then forces a fresh load below.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastBadHtml = bundle.getString("LastBad7Html");
			trackInfoItem = bundle.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				lookupInProgress = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTitle(statusText);
			}
			startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		final Intent intent = getIntent();
		// The auto-play request is read only on a fresh start, so recreation does not play the
		// track again.
		if (intent != null && bundle == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		// When the manager is already loading or expanding, no second job starts and its outcome
		// is left to PlaylistManagerReceiver.
		if (!Audioplayer_1588168883_ee02bf1f53_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588168883_ee02bf1f53_track_types, R.array.Audioplayer_1588168883_ee02bf1f53_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAgeMillisecs;
				// A restored info dialog or an interrupted lookup forces a reload with maximum age
				// 0; otherwise a saved playlist up to 24 hours old is accepted.
				if (showingTrackInfo || lookupInProgress) {
					maxAgeMillisecs = 0L;
				} else {
					maxAgeMillisecs = 86400000L;
				}
				startPlaylistLoad(maxAgeMillisecs);
			} else {
				// Track arrays that need no expanding are turned into a playlist right here and
				// shown without the manager.
				final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.name = "Audioplayer_1588168883_ee02bf1f53" + "/playlist_" + "14";
				final Playlist.PlaylistExpander withArrays = playlistExpander.fromResources(this, R.array.Audioplayer_1588168883_ee02bf1f53_track_files, R.array.Audioplayer_1588168883_ee02bf1f53_track_titles, R.array.Audioplayer_1588168883_ee02bf1f53_track_descriptions, R.array.Audioplayer_1588168883_ee02bf1f53_track_types);
				withArrays.type = Playlist.PlaylistType.AUTOMATIC;
				withArrays.shuffleMode = currentShuffleMode();
				withArrays.repeatMode = currentRepeatMode();
				withArrays.id = getClass().getName();
				currentPlaylist = withArrays.build();
				refreshList();
			}
		} else {
			// On a fresh start the flags are computed here, while after recreation they come from
			// the bundle; a running expansion shows the refresh indicator.
			if (bundle == null) {
				needRefreshAction = (playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588168883_ee02bf1f53_track_types, R.array.Audioplayer_1588168883_ee02bf1f53_track_files));
			}
			if (Audioplayer_1588168883_ee02bf1f53_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		// The volume keys change media volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		final Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}
		applyColors(-1);
	}

	/**
	 * Dialog 2 is the info dialog; its view is inflated with each new dialog and kept in
	 * trackInfoView, which onPrepareDialog fills on every show. Dialog 3 is the indeterminate
	 * lookup progress dialog; cancelling it aborts the task and removes the dialog, so the next
	 * showDialog(3) builds a new one. Any other id goes to super.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 2: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
						setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface di, final int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface di) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
			case 3: {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface d) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							trackInfoItem = null;
							removeDialog(3);
						}
					}
				});
				break;
			}

		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// When sharing is enabled the share item is forced into the toolbar with its own icon;
		// otherwise it is removed.
		if (shareActionEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// refreshItem is kept only when the refresh action is needed, and a refresh that
		// showRefreshing requested earlier is applied now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		// Cancels the lookup and drops references; unbinding and receiver removal already happened
		// in onStop.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Shuffle choices return false, so super also sees them; the return value is handled || super.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean handled = true;
		switch (menuItem.getItemId()) {
			default: {
				handled = false;
				break;
			}
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			case R.id.share: {
				// If the service has a track, the text is its now-playing text, unless that reads
				// no track, followed by the uri for a remote item; otherwise the local list's
				// current item goes through buildNowPlayingText. Empty text falls back to
				// listening_to with the app name.
				String text = "";
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, title);
					}
					final AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (text.length() > 0) {
							text += " ";
						}
						text = text + currentItem.uri;
					}
				} else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
					text = buildNowPlayingText(currentPlaylist.getCurrentItem());
				}

				String shareText = text;
				if (text.length() == 0) {
					shareText = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.appColor));
				}
				final Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", shareText);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before expanding, so refreshList can restore it
				// when the expanded list arrives.
				saveListState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_on: {
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				// Repeat choices need a playlist; without one they count as unhandled and reach
				// super.
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}
		}
		return handled || super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Scroll position and playback state are saved each time the screen leaves the foreground.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		// Runs on every showDialog. For dialog 2, each optional section (artist, album, year,
		// stream, description) shows with its heading and divider when its field is non-empty and
		// is hidden otherwise, and the title falls back to track_has_no_title. For dialog 3 it
		// starts the lookup for trackInfoItem.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : this.getString(R.string.track_has_no_title));
					}
					final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText( trackInfoArtist);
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
					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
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
					final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
					final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
					final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the new description text
								// has been laid out.
								scrollView.post(new Runnable() {
									@Override
									public void run() { scrollView.scrollTo(0, trackInfoScrollY);}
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
			}
		} else if (id == 3) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// A live item fetches stream info only when its uri differs from lastBadHtml;
				// otherwise the dialog opens at once with the empty StreamInfo, which means no
				// stream data.
				if (item.type.isLive()) {
					if (differsFromLast(item.uri)) {
						trackInfoItem = item;
						final StreamInfoTask streamInfoTask = new StreamInfoTask(new Audioplayer_1588168883_ee02bf1f53_StreamInfoCallback(this, item));
						infoTask = streamInfoTask;
						streamInfoTask.execute(item.uri);
						return;
					}
					showTrackInfo(item, StreamInfo.empty());
					return;
				}
				trackInfoItem = item;
				final InfoCallback trackInfoCallback = new Audioplayer_1588168883_ee02bf1f53_TrackInfoCallback(this, item);
				// Asset items are opened from the playlist folder joined with the uri: folder
				// "audio" and uri "a.mp3" give "audio/a.mp3", and a null or empty folder uses the
				// uri alone. If opening fails, the lookup state is cleared and a runnable for the
				// item is posted instead.
				if (item.isAsset()) {
					final AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoCallback);
					infoTask = assetInfoTask;
					try {
						final String uri = item.uri;
						final String folder = currentPlaylist != null ? currentPlaylist.folder : null;
						final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						assetInfoTask.execute(getAssets().openFd(path));
						return;
					} catch (IOException e) {
						e.printStackTrace();
						infoTask = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new Audioplayer_1588168883_ee02bf1f53_ShowTrackInfoRunnable(this, item));
						}
						return;
					}
				}
				// Any other item is looked up by its uri with FileInfoTask.
				final FileInfoTask fileInfoTask = new FileInfoTask(trackInfoCallback);
				infoTask = fileInfoTask;
				fileInfoTask.execute(item.uri);
				return;
			}
			// With no pending item there is nothing to look up, so the progress dialog is
			// dismissed and the failure shown. The removal is posted rather than done inline
			// because this runs while that same dialog is being prepared.
			if (handler != null) {
				handler.post(new Audioplayer_1588168883_ee02bf1f53_TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entries that match the current shuffle and repeat modes; OFF is the
		// entry for any repeat mode without its own entry.
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				final MenuItem shuffleModeItem = shuffleMenu.findItem(
						(currentShuffleMode() == ShuffleMode.SEQUENTIAL)
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				final RepeatMode repeatMode = currentRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK: {
						id = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						id = R.id.repeat_mode_all;
						break;
					}
					default: {
						break;
					}
				}
				final MenuItem repeatModeItem = repeatMenu.findItem(id);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Request codes are the menu types from requestStorageAndSet: 1, 2 and 3 map to sound
		// types 1, 2 and 4. An empty grant array, as from an interrupted request, or a denial sets
		// nothing. The pending fields are cleared after every result, unrelated codes included.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPosition, 1);
					break;
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPosition, 2);
					break;
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingPosition, 4);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		pendingType = -1;
		pendingPosition = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable lists the manager's stored status decides: EXPANDED expands the arrays
		// again, SAVED reloads a saved list up to 24 hours old, and any other status does nothing.
		if (playlistIsExpandable) {
			AdHelper.refresh();
			final PlaylistStatus playlistStatus = Audioplayer_1588168883_ee02bf1f53_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// trackInfoItem is written only while a lookup runs, so onCreate can detect an interrupted
		// one. The scroll offset is read from the live dialog only while it shows; otherwise no
		// offset is stored and onCreate reads 0.
		if (trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Each receiver is registered only if not already registered; onStop unregisters it and clears
	 * the field.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// BIND_AUTO_CREATE creates the service if it is not running; bindRequested is set first so
		// a repeated onStart or a playTrack does not bind again before the connection arrives.
		if (!audioBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Receivers are registered through LocalBroadcastManager, so only broadcasts sent inside
		// this app's process reach them.
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
			audioFilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		// Until the service connects this shows the reset state; onServiceConnected calls
		// updateControls again.
		updateControls();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The playlist is saved only for expandable lists and only when the manager is not already
		// saving or expanding.
		if (playlistIsExpandable && !Audioplayer_1588168883_ee02bf1f53_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinds even when only the bind request was made, since bindService registered the
		// connection at that point.
		if (audioBound || bindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so the next updateControls and setTitle look them up again; the
		// refresh indicator and the blinking stop as well.
		titleView = null;
		seekBar = null;

		hideRefreshing();
		stopBlinking();
	}

	@Override
	protected void onToolbarSwatchReady(final int toolbarColor, final int textColor) {
		// -1 means no toolbar color, so the controls bar keeps its background, but the text color
		// still goes to applyColors.
		if (toolbarColor != -1) {
			this.toolbarColor = toolbarColor;
			final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(this.toolbarColor);
			}
		}
		applyColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.audio_main);
	}

	/**
	 * Off the main thread, reconciles cache entries with files on disk and with the service's
	 * playback, returning whether any changed. Pinned entries whose file is gone are unpinned;
	 * unpinned DOWNLOADED entries are pinned if the file exists, else reset to NONE. With the
	 * service known, QUEUED entries download when allowed, PLAYING or STREAMING entries other than
	 * the service's current item become STOPPED, and the current item gets STREAMING, PLAYING or
	 * PAUSED. Both loops stop early once the task is cancelled, as onStop does.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1588168883_ee02bf1f53 activity;

		@Override
		protected final Object doInBackground(final Object[] params) {
			final Playlist playlist = activity.currentPlaylist;
			boolean stateChanged = false;
			if (playlist != null && activity.cacheService != null) {
				boolean storageAvailable = CachePolicy.isStorageAvailable();
				boolean downloadAllowed = CachePolicy.canDownload();
				if (activity.audioService != null) {
					boolean samePlaylist = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem;
					if (samePlaylist) {
						currentItem = activity.audioService.getCurrentItem();
					} else {
						// When the service plays other tracks an empty item is compared, so no row
						// counts as current.
						currentItem = AudioItem.empty();
					}
					int trackCount = activity.currentPlaylist.size();
					stateChanged = false;
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						final AudioItem item = activity.currentPlaylist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean matchingCurrentItem = item.isSameAs(currentItem);
							if (activity.cacheService.hasItem(uri)) {
								final CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								// Example: a pinned entry whose file was deleted, or whose storage
								// is unavailable, is unpinned and marks the result as changed.
								if (cacheItem.pinned) {
									if (!(storageAvailable && activity.isFileCached(cacheItem.fileName))) {
										activity.cacheService.setItemPinned(uri, false);
										stateChanged = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (storageAvailable && activity.isFileCached(cacheItem.fileName)) {
										activity.cacheService.setItemPinned(uri, true);
									} else {
										activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
									}
									stateChanged = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && !item.type.isLive()) {
										activity.cacheService.downloadFile(item.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !matchingCurrentItem)) {
									activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
									stateChanged = true;
								}
							}
							if (samePlaylist && matchingCurrentItem) {
								CacheItem.CacheState playingState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										playingState = CacheItem.CacheState.STREAMING;
									} else {
										playingState = CacheItem.CacheState.PLAYING;
									}
								} else {
									// A current item that is neither playing nor paused keeps its
									// cache state.
									if (!activity.audioService.isPaused()) {
										continue;
									}
									playingState = CacheItem.CacheState.PAUSED;
								}
								activity.cacheService.setItemState(uri, playingState);
								stateChanged = true;
							}
						}
					}
				} else {
					int trackCount = activity.currentPlaylist.size();
					stateChanged = false;
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem audioItem = activity.currentPlaylist.getItem(i);
						if (audioItem != null) {
							final String uri = audioItem.uri;
							if (activity.cacheService.hasItem(uri)) {
								final CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								if (cacheItem.pinned) {
									if (storageAvailable && activity.isFileCached(cacheItem.fileName)) {
										continue;
									}
									activity.cacheService.setItemPinned(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (storageAvailable && activity.isFileCached(cacheItem.fileName)) {
										activity.cacheService.setItemPinned(uri, true);
									} else {
										activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
									}
								}
								stateChanged = true;
							}
						}
					}
				}
			} else if (activity.currentPlaylist != null) {
				AudioCacheService service = activity.cacheService;
			}
			return stateChanged;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			// The list is redrawn only when the task ran to completion and changed something.
			final Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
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

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Every broadcast is ignored unless the service holds this screen's tracks, so another
			// screen's playback does not touch these controls.
			if (!isCurrentPlaylistPlaying()) {
				return;
			}
			if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState.
				switch (AudioService.PlaybackState.valueOf(stateName)){
					case Stopped:
						// Stopped resets bar and buttons and blanks the title unless it already
						// reads no track; Preparing shows the service's text and the pause button
						// at 0:00; Playing refreshes everything through updateControls; Paused
						// starts blinking the elapsed time. The list is redrawn after every state
						// change.
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopBlinking();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTitle("");
						}
						break;
					case Preparing:
						if (audioService != null) {
							setTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					case Playing:
						updateControls();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (titleBlinker != null) {
							titleBlinker.start();
						}
						break;
					default:
						break;
				}
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						final int seekPosition = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
						final int position = seekPosition;
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(position));
						return;
					}
				} else {
					if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
						String nowPlayingText = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
						// Empty text becomes no track. While the service is stopped and the title
						// shows something other than no track, the title is blanked instead,
						// matching the Stopped handling.
						if (nowPlayingText == null || nowPlayingText.length() == 0) {
							nowPlayingText = getString(R.string.no_track);
						} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
						setTitle(nowPlayingText);
					} else if (!"com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)
							&& "com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
						// A playback error replaces the title when it carries a message.
						final String errorMessage = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
						if (errorMessage != null) {
							setTitle(errorMessage);
						}
					}
				}
			}

		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (!"com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// PLAYLIST_LOADED and PLAYLIST_EXPANDED install the manager's shared playlist,
			// PLAYLIST_NOT_LOADED falls back to expanding the arrays, and an ERROR with status
			// ERROR_EXPANDING hides the refresh indicator.
			if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Push the new playlist to the service only if it has none or already plays this one
				boolean pushToService;
				// Decided before currentPlaylist is replaced, so the service's list is compared
				// with the previous one: true only when the service exists and holds either no
				// list or the same tracks. A service playing another screen's list keeps it.
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(currentPlaylist))) {
					pushToService = false;
				} else {
					pushToService = true;
				}
				RepeatMode repeatMode = currentRepeatMode();
				ShuffleMode shuffleMode = currentShuffleMode();
				final Playlist sharedPlaylist = Audioplayer_1588168883_ee02bf1f53_PlaylistManager.getSharedPlaylist();
				if (sharedPlaylist != null) {
					// The saved repeat and shuffle modes override the loaded list's, and
					// syncPlaylist runs before refreshList so the current index already matches
					// the playing item when the rows are drawn.
					currentPlaylist = sharedPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					syncPlaylist(currentPlaylist);
					refreshList();
					updateShuffleIndicator(currentShuffleMode());
					updateRepeatIndicator(currentRepeatMode());
					// A loaded list is saved back; for an expanded list expandPlaylist already
					// asked the manager to save after expanding.
					savePlaylist();
					if (pushToService) {
						audioService.setPlaylist(currentPlaylist);
						audioService.startPosition = 0;
					}
					updateControls();
				if ((audioService != null) && (isCurrentPlaylistPlaying()) && (audioService.getState() == AudioService.PlaybackState.Paused)) {
					if (titleBlinker != null) {
						titleBlinker.start();
					}
				}
				}
				return;
			}
			if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}
			if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean pushToService;
				if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(currentPlaylist))) {
					pushToService = false;
				} else {
					pushToService = true;
				}
				RepeatMode repeatMode = currentRepeatMode();
				ShuffleMode shuffleMode = currentShuffleMode();
				final Playlist sharedPlaylist = Audioplayer_1588168883_ee02bf1f53_PlaylistManager.getSharedPlaylist();
				if (sharedPlaylist != null) {
					currentPlaylist = sharedPlaylist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;
					syncPlaylist(currentPlaylist);
					refreshList();
					updateShuffleIndicator(currentShuffleMode());
					updateRepeatIndicator(currentRepeatMode());
					if (pushToService) {
						audioService.setPlaylist(currentPlaylist);
						audioService.startPosition = 0;
					}
				}
				hideRefreshing();
				return;
			}
			if (!"com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168883_ee02bf1f53.PlaylistManager.broadcast.ERROR".equals(action)) {
					final String statusName = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
					if (statusName != null) {
						switch (PlaylistStatus.valueOf(statusName)) {
							case ERROR_EXPANDING: {
								hideRefreshing();
								break;
							}
							default: {
								break;
							}
						}
					}
				}
			}
		}
	}
}

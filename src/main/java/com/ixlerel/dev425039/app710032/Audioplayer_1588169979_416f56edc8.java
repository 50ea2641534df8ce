/*
 * Shows one audio playlist as a scrolling list with play, pause, previous, next, shuffle and
 * repeat controls, and drives playback through a bound AudioService. The playlist is either built
 * at once from the track resource arrays or, when those need expanding, fetched through the
 * PlaylistManager service; its load, expand and error results come back as local broadcasts to
 * PlaylistManagerReceiver, while AudioServiceReceiver turns the player's state, position and title
 * broadcasts into UI updates. Shuffle and repeat modes are kept in shared preferences and applied
 * to both this screen's playlist and the service's copy. Per-track context menu actions go through
 * permission checks, info lookups or cache requests. Binding and receiver registration happen in
 * onStart and are undone in onStop, so every service-driven update falls between those two calls.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Audioplayer_1588169979_416f56edc8 extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {
	/**
	 * List of tracks; refreshList gives it an AudioListAdapter on first use, and later code only
	 * swaps the adapter's playlist or calls notifyDataSetChanged to redraw rows after playback or
	 * cache changes.
	 */
	protected RecyclerView recyclerView;

	private static boolean initialized = true;

	/**
	 * The playlist this screen shows. It stays null until onCreate builds it from resources or a
	 * PlaylistManager broadcast supplies one, and onServiceConnected may replace it with the
	 * service's own instance, so most methods test it for null first.
	 */
	private Playlist playlist;
	/**
	 * True when Playlist.isExpandable reports that the track arrays must be expanded by the
	 * PlaylistManager; it decides whether onStop saves the list and onRestart reloads or
	 * re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Static, so one checker serves every instance of this screen; isParentReachable asks it about
	 * the "material" parent.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	protected LinearLayoutManager layoutManager;

	// audio service
	private AudioService audioService;
	/**
	 * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingInstance;
	private boolean needRefreshAction; // refresh action appears when playlist is expandable
	private MenuItem refreshItem; // track refresh action item so we can start/stop progress animation
	private boolean progressPending; // need to start animation as soon as action item is created
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private String currentTitle;
	/**
	 * True while the track info dialog (id 2) should be shown; onPrepareDialog fills the dialog
	 * only when it is set, and it is saved and restored with the instance state.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll offset of the track info dialog; onSaveInstanceState reads it from the live
	 * scroll view and onPrepareDialog posts a scroll back to it.
	 */
	int trackInfoScrollY;
	/**
	 * The next fields hold the texts the track info dialog shows; onPrepareDialog hides the whole
	 * section (heading, line and text) of any that is null or empty, and all of them survive
	 * recreation through the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Starts at -1 and onCreate fills it from AppInfo.getAccentColor; it is later passed to
	 * AppInfo.getAppName when share text has no track to name.
	 */
	int appLogoId = -1;
	/**
	 * Request to start track 0 once both the playlist and the service exist; refreshList and
	 * onServiceConnected consume it and clear it.
	 */
	private boolean pendingAutoPlay;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, -1 meaning none; it takes
	 * precedence over pendingAutoPlay and is reset to -1 once acted on so it never replays.
	 */
	private int autoPlayTrack = -1;
	/**
	 * The context menu request (1 ringtone, 2 notification, 3 alarm) and its track index are kept
	 * here across the permission dialog, the system write-settings screen and the permission
	 * result; -1 in either means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingArg = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * The running background info lookup, kept so the waiting dialog's cancel and onDestroy can
	 * cancel it; showTrackInfo and clearTrackInfo set it back to null.
	 */
	BackgroundTask infoTask;
	/**
	 * Track whose info is being fetched; set before showDialog(3) and read in onPrepareDialog, and
	 * saved as "GettingTrackInfo" so a recreated screen knows a lookup was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Compared by isNewHtml against a live stream's uri; a match makes onPrepareDialog show empty
	 * stream info straight away instead of starting a new lookup. Saved and restored under
	 * "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * One Toast reused by showToast so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private Toast toast = null;
	/**
	 * Tint for the main controls; applyThemeColors overwrites it with the given toolbar text
	 * colour, or with the toolbar theme's text colour when the theme resolves.
	 */
	private int activeColor = -536870913;
	private int toolbarColor;
	private int secondaryColor = -536870913;
	/**
	 * serviceBound turns true in onServiceConnected; serviceBinding marks a bindService call
	 * already made. onStart binds only when both are false, and onStop unbinds when either is
	 * true.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the context menu entries for each sound type and the actions taken
	 * when those entries are chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Chooses between always showing the share action in the toolbar and removing it from the
	 * options menu.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Each receiver is non-null only while registered with the LocalBroadcastManager, between
	 * onStart and onStop.
	 */
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Set by cacheConnection when the cache service connects; the context menu's cache actions
	 * fall back to startService intents while it is null.
	 */
	private AudioCacheService cacheService;
	private boolean cacheBound;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask cacheTask;
	private AudioCacheCallbacks trackInfoHolder;

	/**
	 * Visibility the blinker applies on its next tick; it flips each time so the current time
	 * alternates between shown and hidden.
	 */
	private boolean timeVisible = false;
	/**
	 * Created with the activity, so it posts to the main thread; info callbacks use it to run
	 * dialog changes there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Screen rotation recorded in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Builds the share text for the specified audio item: its title followed by album, artist and year
	 * in parentheses where present, and the path for streams. Falls back to the path when there is no title.
	 */
	private String describeItem(AudioItem audioItem) {
		String description = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title "Song", no album, artist "Band", year "1999" takes the artist
				// branch and gives "Song (Band, 1999)"; with only a year it gives "Song (1999)".
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				// Remote items get a space and their uri appended so the share text carries a
				// playable link.
				if (audioItem.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.uri;
				}
				description = title;
			} else {
				String id = audioItem.uri;
				if (id != null && id.length() > 0) {
					description = audioItem.uri;
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Yields "audio_event"; toLowerCase runs each call on the constant.
	 */
	private static String getAnalyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * With WRITE_EXTERNAL_STORAGE already granted this acts at once: it maps the request code to a
	 * sound type and calls setAudioAs. Otherwise it asks for the permission, first through a
	 * rationale dialog when the system says one is due, and onRequestPermissionsResult finishes
	 * the job using the saved pendingArg.
	 */
	private void ensureStoragePermission(int requestCode, int arg) {
		// save parameters
		pendingRequestCode = requestCode;
		pendingArg = arg;

		// The request code and track are saved first because the granted path may complete later
		// in onRequestPermissionsResult, which has only these fields to go on.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Audioplayer_1588169979_416f56edc8.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode);
										break;
									// Both dialog buttons share this listener, so anything other
									// than OK counts as a refusal and drops the saved request.
									default:
										pendingRequestCode = -1;
										pendingArg = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingArg = -1;
							}
						}
				);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			// Request codes 1, 2 and 3 become sound types 1, 2 and 4; getSoundTypeName rejects any
			// other type, so code 3 must be converted to 4 here.
			switch (requestCode) {
				case 1:
					setAudioAs(arg, 1);
					break;
				case 2:
					setAudioAs(arg, 2);
					break;
				case 3:
					setAudioAs(arg, 4);
					break;
				default:
					break;
			}

			// clear parameters
			pendingRequestCode = -1;
			pendingArg = -1;
		}
	}

	/**
	 * Always explains first; OK opens the system write-settings screen for this package with
	 * request code 50, and onActivityResult then checks canWriteSettings again and continues into
	 * ensureStoragePermission with the saved request and track.
	 */
	private void ensureWriteSettingsPermission(int requestCode, int arg) {
		// save parameters
		pendingRequestCode = requestCode;
		pendingArg = arg;

		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
								intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
								startActivityForResult(intent, 50);
								break;
							default:
								pendingRequestCode = -1;
								pendingArg = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingArg = -1;
					}
				}
		);
	}

	/**
	 * Named preferences file holding "REPEAT_MODE" and "PLAYLIST_MODE"; list position uses the
	 * activity's own getPreferences file instead.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Returns null only when getPrefs gives null; a stored name that is not a RepeatMode constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String defaultName = Playlist.RepeatMode.OFF.name(); // safest value
			// When nothing is stored the default name OFF is parsed, so a readable preferences
			// file always yields a mode.
			repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", defaultName));
		}
		return repeatMode;
	}

	/**
	 * The playlist and service values are consulted only when loadRepeatMode returns null; a
	 * stored value, or the OFF default from the preferences, takes precedence over both.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadRepeatMode();
		if (repeatMode == null) {
			// default to from current playlist or audio service or safe value
			if (this.playlist != null) {
				repeatMode = this.playlist.repeatMode;
			} else {
				if (this.audioService != null) {
					repeatMode = this.audioService.getRepeatMode();
				} else {
					repeatMode = Playlist.RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme as loadRepeatMode with the "PLAYLIST_MODE" key and SEQUENTIAL as the default
	 * name.
	 */
	private Playlist.ShuffleMode loadShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String defaultName = Playlist.ShuffleMode.SEQUENTIAL.name(); // safest value
			shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", defaultName));
		}
		return shuffleMode;
	}

	/**
	 * Falls back to the playlist's mode, then the service's, then SEQUENTIAL, only when
	 * loadShuffleMode returns null.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadShuffleMode();
		if (shuffleMode == null) {
			// default to from current playlist or audio service or safe value
			if (this.playlist != null) {
				shuffleMode = this.playlist.shuffleMode;
			} else {
				if (this.audioService != null) {
					shuffleMode = this.audioService.getShuffleMode();
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	/**
	 * Scrolls to the row index saveListPosition stored under "listIndex", or to row 0 when nothing
	 * was stored.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Records the first fully visible row, plus the playlist's playback state and current track,
	 * in the activity's private preferences so restoreListPosition can scroll back.
	 */
	private void saveListPosition() {
		if (this.layoutManager != null) {
			// Returns -1 when no row is completely visible, for example with an empty list, and
			// that is stored as 0.
			int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (this.playlist != null) {
						editor.putString("playerState", this.playlist.playbackState.name());
						editor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the values are on disk before onPause
					// returns.
					editor.commit();
				}
			}
		}
	}

	/**
	 * A color of -1 means "use the toolbar theme's text colour"; any other value is used directly.
	 * secondaryColor is then derived from activeColor, and the transport buttons and time and
	 * title texts get activeColor while the shuffle and repeat indicators get secondaryColor.
	 */
	private void applyThemeColors(int color) {
		if (color == -1) {
			int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (theme != 0) {
				this.activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
			}
		} else {
			this.activeColor = color;
		}

		// Starts equal to activeColor and keeps that value when the toolbar theme attribute does
		// not resolve.
		this.secondaryColor = this.activeColor;
		int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (theme != 0) {
			this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), this.activeColor);
		}

		ImageView ivPlay = (ImageView) findViewById(R.id.play);
		if (ivPlay != null) {
			ivPlay.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView ivPause = (ImageView) findViewById(R.id.pause);
		if (ivPause != null) {
			ivPause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView tvTrackTitle = (TextView) findViewById(R.id.track_title);
		if (tvTrackTitle != null) {
			tvTrackTitle.setTextColor(activeColor);
		}

		TextView tvCurrentTime = (TextView) findViewById(R.id.time_current);
		if (tvCurrentTime != null) {
			tvCurrentTime.setTextColor(activeColor);
		}

		ImageView ivPrev = (ImageView) findViewById(R.id.prev);
		if (ivPrev != null) {
			ivPrev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView ivNext = (ImageView) findViewById(R.id.next);
		if (ivNext != null) {
			ivNext.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView ivShuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (ivShuffleIndicator != null) {
			ivShuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView ivRepeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (ivRepeatIndicator != null) {
			ivRepeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tvTotalTime = (TextView) findViewById(R.id.time_total);
		if (tvTotalTime != null) {
			tvTotalTime.setTextColor(activeColor);
		}
	}

	/**
	 * OFF shows the plain repeat icon in secondaryColor, ONE_TRACK the repeat-one icon in
	 * activeColor, ALL_TRACKS the plain icon in activeColor. The mode must not be null: a switch
	 * on a null enum throws NullPointerException.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			int color;
			// The filter set after the switch is the one that stays on the image; only the default
			// branch tints and returns inside the switch.
			switch (repeatMode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = secondaryColor;
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeColor;
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					color = activeColor;
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Highlights the shuffle button in activeColor when shuffling and dims it to secondaryColor
	 * when sequential; a null mode throws NullPointerException at the switch.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			int color;
			switch (shuffleMode) {
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = secondaryColor;
					break;
				// SHUFFLE only recolours and keeps whatever drawable the button already shows.
				case SHUFFLE:
					color = activeColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Applies the mode to the service and this screen's playlist, redraws the indicator, stores
	 * the mode so later getRepeatMode calls read it back, and shows the message if one is given.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// update service
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		// update playlist
		if (this.playlist != null) {
			this.playlist.repeatMode = repeatMode;
		}
		// update UI
		updateRepeatIndicator(repeatMode);

		// save preference
		SharedPreferences prefs = getPrefs();
		// The stored name is what getRepeatMode returns from now on, ahead of the playlist and
		// service values.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Switching to SHUFFLE reorders this screen's playlist at once, and the service's list only
	 * under the rule noted below; switching to SEQUENTIAL only records the mode on both lists and
	 * does not reorder anything here.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist p = null;
		if (this.audioService != null) {
			p = this.audioService.getPlaylist();
		}
		if (p != null) {
			p.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// The activity's list was already shuffled above. The service's list is shuffled
				// separately only when there is no activity list, or hasSameOrder says it does not
				// hold the same items.
				if (this.playlist == null || !p.hasSameOrder(this.playlist)) {
					p.shuffle();
				}
			}
		}

		// update UI
		updateShuffleIndicator(shuffleMode);

		// save preference
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as unavailable.
	 */
	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Below API 23 WRITE_SETTINGS is granted at install, so this is true; from API 23 it asks
	 * Settings.System.canWrite.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.System.canWrite(this)) {
				canWrite = false;
			}
		}
		return canWrite;
	}

	/**
	 * A missing TelephonyManager is counted as having telephony; only a reported PHONE_TYPE_NONE
	 * returns false, which hides the ringtone entry and blocks ringtone type 1.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Checks in order that storage is mounted, a playlist exists, the index is valid, the track is
	 * not live and, for a ringtone, that the device has telephony; each failure shows its own
	 * toast. On success the item, playlist folder and type go to SetRingtoneService, whose outcome
	 * comes back to SetRingtoneReceiver.
	 */
	private void setAudioAs(int trackIndex, int ringtoneType) {
		if (isStorageMounted()) {
			if (this.playlist != null) {
				AudioItem audioItem = null;
				if (this.playlist.isValidIndex(trackIndex)) {
					audioItem = this.playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.type.isLive()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Type 1 is the ringtone; notification and alarm sounds are allowed
						// without telephony.
						if (!hasTelephony() && ringtoneType == 1) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
							intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only types 1, 2 and 4 are accepted; any other throws IllegalArgumentException, which is why
	 * alarm requests use type 4.
	 */
	private String getSoundTypeName(int ringtoneType) {
		int resId;
		switch (ringtoneType) {
			case 1:
				resId = R.string.ringtone;
				break;
			case 2:
				resId = R.string.notification_sound;
				break;
			case 4:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}

	/**
	 * Both buttons call the same listener, which tells them apart by the which argument; leaving
	 * the dialog with back or an outside touch calls cancelListener instead.
	 */
	private void showPermissionDialog(String message,
									  DialogInterface.OnClickListener listener,
									  DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		AlertDialog alertDialog = b.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create();
		alertDialog.show();
	}

	/**
	 * Expanding the refresh item's action view shows its progress animation; if the menu is not
	 * created yet, the flag makes onCreateOptionsMenu start it later.
	 */
	private void startRefreshProgress() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			progressPending = false;
		} else {
			progressPending = true; // start as soon as the refresh item is created
		}
	}

	/**
	 * Clears the flag even without a menu item so a later onCreateOptionsMenu does not start an
	 * animation nobody stops.
	 */
	private void stopRefreshProgress() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		progressPending = false;
	}

	/**
	 * True only when the service exists and its playlist isSameAs this screen's, so a service
	 * playing another screen's list does not drive these controls.
	 */
	private boolean isPlayingPlaylist() {
		boolean playing = false;
		if (this.audioService != null && this.playlist != null) {
			playing = this.playlist.isSameAs(this.audioService.getPlaylist());
		}
		return playing;
	}

	/**
	 * Looks the view up on first use and keeps it; with no such view the text is dropped.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * currentTitle is stored even when no view exists, so onSaveInstanceState still saves the
	 * latest title.
	 */
	private void setTrackTitle(String title) {
		currentTitle = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Looks up the seek bar if it was cleared, then sets both the bar and the time text back to
	 * zero.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Exactly one of the play and pause buttons ends up visible. Pause shows only when asked for
	 * and the service is playing this playlist; for example, a service playing another list leaves
	 * the play button shown.
	 */
	private void updatePlayPauseButtons(boolean showPause) {
		showPause = showPause && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE); // hide play icon
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE); // hide pause icon
			}
		}
	}

	/**
	 * With the service playing this playlist it enables seeking and copies duration, position and
	 * title from the service; otherwise it disables the bar, zeroes the times, shows the no-track
	 * title, stops blinking and redraws the rows.
	 */
	private void updatePlaybackUi() {
		// Looked up every call because onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when no title view is cached or the
					// no-track text is showing, so a title set by broadcasts is not overwritten.
					if (trackTitleView == null || currentTitle == null
							|| currentTitle.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position of -1 means the service has none, and the bar and time are shown
					// as zero.
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					String timeText = "0:00";
					if (duration != -1) {
						timeText = TimeFormatter.format(duration);
					}
					setTotalTimeText(timeText);

					// start updating position every second
					if (audioService.isPlaying()) {
						// progressUpdater re-posts itself each second while the service plays, so
						// one post here keeps the bar moving.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Only user drags seek; progress set by code reports fromUser false and is
				// ignored. The seek itself happens only while this playlist is the one playing.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							if (audioService != null) {
								if (isPlayingPlaylist()) {
									audioService.seekTo(progress);
								}
								setCurrentTimeText(TimeFormatter.format(progress));
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Reached when there is no service or it plays another list.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false); // allow user to play the list
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				resetBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Marks the track as current, then, if the adapter returns an item and the service is known,
	 * hands the playlist to the service and sends a play intent for that index through
	 * startService. If no item or no service is available nothing is played.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is read through the adapter, so playTrack needs the list's adapter to be in
		// place.
		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (audioItem != null && audioService != null) {
			// setAutoStart(false) below keeps the service from playing on bind, so playback starts
			// only from the explicit play intent.
			audioService.setPlaylist(this.playlist);
			audioService.startPosition = 0;
			audioService.setAutoStart(false); // set service to not play on binding
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
			// Started with startService so playback continues after this screen unbinds in onStop.
			startService(intent);
			// With the title view cleared, the next updatePlaybackUi replaces the title with the
			// service's now-playing text.
			trackTitleView = null; // title view is no longer valid
			// When not yet bound, the UI update happens in onServiceConnected instead.
			if (!serviceBound) {
				this.serviceBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	// toggles the current time view while playback is paused
	private Blinker blinker = new Blinker(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Does nothing until the current time view has been cached; otherwise it stops the blinker and
	 * leaves the time visible.
	 */
	private void resetBlink() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the service position to the bar and time text, then re-posts itself one second later
	 * while the service plays; the loop ends when playback stops or onStop clears seekBar.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					// Checked after updating, so the final position is shown once before the loop
					// stops.
					if (audioService.isPlaying()) {
						// do it again in one second
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Creates or updates the adapter for the current playlist, restores the saved scroll position,
	 * then acts on any auto-play request.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}

		// The adapter is created once and afterwards only given the new playlist.
		if (recyclerView.getAdapter() == null) {
			AudioListAdapter adapter = new AudioListAdapter(this, this, this, this.playlist,
					R.layout.audio_list_row_audioplayer_1588169979_416f56edc8);
			recyclerView.setAdapter(adapter);
		} else {
			AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(this.playlist);
			}
		}

		restoreListPosition();

		if (this.playlist != null && this.audioService != null) {
			// autoPlayTrack wins over pendingAutoPlay. Play starts only when the service is
			// stopped, or paused on a different list, so a track already playing or paused on this
			// list is not interrupted.
			if (autoPlayTrack >= 0) {
				boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
				// Requests wait while the playlist or service is missing; onServiceConnected runs
				// them then.
				if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
					playTrack(autoPlayTrack);
				}
				// Cleared even when nothing was played, so the launch request never applies twice.
				autoPlayTrack = -1; // so it won't happen again
			} else if (pendingAutoPlay) {
				boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
					playTrack(0);
				}
			} else {
				// With no request pending there is nothing to clear.
				return;
			}
			pendingAutoPlay = false;
		}
	}

	/**
	 * Loads a saved playlist that should have been expanded and saved earlier.
	 *
	 * @param maxAge max age in milliseconds to consider playlist valid.
	 */
	private void loadPlaylist(long maxAge) {
		// maxAge 0 is passed from onCreate when track info is being restored. The PlaylistManager
		// answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by PlaylistManagerReceiver.
		Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.action.LOAD", null,
				this, Audioplayer_1588169979_416f56edc8_PlaylistManager.class);
		String playlistFilename = "Audioplayer_1588169979_416f56edc8_playlist.json";
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", playlistFilename);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The playlist is handed over through the manager's static setCurrentPlaylist before the
	 * service starts, because the intent carries only the file name.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.action.SAVE", null,
				this, Audioplayer_1588169979_416f56edc8_PlaylistManager.class);
		String playlistFilename = "Audioplayer_1588169979_416f56edc8_playlist.json";
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", playlistFilename);
		// Must come before startService so the manager can find the list when it handles the
		// intent.
		Audioplayer_1588169979_416f56edc8_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * Builds an empty playlist carrying name, type, current modes and this class's name as id,
	 * parks it with the PlaylistManager and asks it to fill the list from the four resource arrays
	 * and save it. The progress animation started here stops on PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1588169979_416f56edc8_PlaylistManager.class);
		String playlistFilename = "Audioplayer_1588169979_416f56edc8_playlist.json";
		// The modes come from getShuffleMode and getRepeatMode so the expanded list keeps the
		// user's choices.
		Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
		pe.name = "Audioplayer_1588169979_416f56edc8/playlist_16";
		pe.type = Playlist.PlaylistType.AUTOMATIC;
		pe.shuffleMode = getShuffleMode();
		pe.repeatMode = getRepeatMode();
		pe.id = this.getClass().getName();
		Audioplayer_1588169979_416f56edc8_PlaylistManager.setCurrentPlaylist(pe.build());
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588169979_416f56edc8_track_files);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588169979_416f56edc8_track_titles);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588169979_416f56edc8_track_descriptions);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588169979_416f56edc8_track_types);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", playlistFilename);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// Started after the request so the toolbar shows work while expansion runs.
		startRefreshProgress();
	}

	/**
	 * Hands the new playlist to the audio service, carrying over the current track and playback state
	 * when the service is already playing the same list.
	 */
	private void updateServicePlaylist(Playlist newList) {
		// Nothing happens without a service or a new list. A service with no playlist gets the new
		// list as it is.
		if (this.audioService != null && newList != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				// When the service's list does not match this screen's, the new list is handed
				// over only if it isSameAs the service's list; another screen's list is left
				// alone.
				if (!servicePlaylist.matches(this.playlist)) {
					if (!servicePlaylist.isSameAs(newList)) {
						return;
					}
					// Keeps the service's index when it still points at the service's current
					// item; otherwise the current item is looked up in the new list, first as an
					// item and then by uri, and -1 is kept if it is absent.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newList.indexOf(currentItem);
							if (index == -1) {
								index = newList.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index that is -1 or out of range leaves the new list's current index
					// unchanged.
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state so saved state and UI agree with
				// the player.
				newList.playbackState = this.audioService.getState();
			}
			this.audioService.setPlaylist(newList);
			this.audioService.startPosition = 0;
		}
	}

	/**
	 * True only with a connected cache service, a non-empty uri and a file present at the path the
	 * service gives for it.
	 */
	private boolean isCached(String cacheUri) {
		return this.cacheService != null && cacheUri != null && cacheUri.length() > 0
				&& new File(this.cacheService.getFilePath(cacheUri)).exists();
	}

	/**
	 * True for any non-null string that differs from lastBadHtml; while lastBadHtml is null every
	 * non-null uri counts as new.
	 */
	private boolean isNewHtml(String html) {
		return (html != null) && !html.equals(lastBadHtml);
	}

	/**
	 * Empty or null text shows nothing; otherwise the single shared toast is updated and shown.
	 */
	private void showToast(String text) {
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
	 * Called with the lookup result, which may be StreamInfo.empty(). It clears the lookup state
	 * at once, then on the main thread removes the waiting dialog, fills the track info fields and
	 * shows dialog 2.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Remove the dialog that was showing
					removeDialog(3);
					String title;
					String shoutcast = "";

					// The reference comparison with StreamInfo.empty() separates a failed lookup
					// from real stream data.
					if (info != null && info != StreamInfo.empty()) {
						// Show track info
						String br = System.getProperty("line.separator");
						if (info.getSongTitle().length() > 0) {
							// Example: item title "Radio" and song title "Tune" give "Radio", a
							// blank line, then "Tune".
							title = item.title + br + br + info.getSongTitle();
						} else {
							title = item.title;
						}
						// A non-zero status reads as online; listener counts, peak, maximum and
						// bitrate follow, one per line.
						shoutcast = getString(info.status != 0
								? R.string.metadata_status_online
								: R.string.metadata_status_offline) + br
								+ getString(R.string.metadata_current_listeners, info.currentListeners,
										info.uniqueListeners) + br
								+ getString(R.string.metadata_peak_listeners, info.peakListeners) + br
								+ getString(R.string.metadata_max_listeners, info.maxListeners) + br
								+ getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						// Show info indicating failure
						title = item.title;
					}
					trackInfoTitle = title;
					// Album, artist and year are cleared so onPrepareDialog hides those sections
					// for this item.
					trackInfoAlbum = "";
					trackInfoArtist = "";
					trackInfoYear = "";
					trackInfoShoutcast = shoutcast;
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// showDialog(2) calls onPrepareDialog, which reads the fields just set.
					showDialog(2);

					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Ends the track info request whose result has arrived.
	 */
	void clearTrackInfo() {
		infoTask = null;
		pendingItem = null;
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
	 * On connect it stores the service, updates the UI, starts blinking if this list is paused,
	 * then reconciles playlists and runs any pending auto-play.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder holds a reference to the service that get() resolves; the result may be
			// null, which is checked below.
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			// Runs before the playlist reconciliation, so it reflects the service's state as
			// found.
			updatePlaybackUi();

			if (audioService != null && isPlayingPlaylist() &&
					audioService.getState() == AudioService.PlaybackState.Paused) {
				// indicate that playback is paused by blinking the time
				if (blinker != null) {
					blinker.start();
				}
			}

			// update service playlist
			if (playlist != null && audioService != null) {
				// When the service already holds a non-empty list that isSameAs this screen's,
				// this screen adopts the service's instance; when the service holds none or an
				// empty one, it receives this screen's list. A service list that differs is left
				// untouched.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSameAs(servicePlaylist)) {
						Audioplayer_1588169979_416f56edc8.this.playlist = servicePlaylist;
						// Adopting the service's own list object means both sides share one
						// instance. A later matches() check in updateServicePlaylist depends
						// on that.
						audioService.startPosition = 0;
						audioService.setAutoStart(false); // set service to not play on binding
						AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// setAutoStart(false) below means handing over the list does not start
					// playback.
					audioService.setPlaylist(Audioplayer_1588169979_416f56edc8.this.playlist);
					audioService.startPosition = 0;
					audioService.setAutoStart(false); // set service to not play on binding
				}

				// Auto-play runs here only when the playlist was ready before the connection;
				// otherwise refreshList handles it after the list arrives.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					pendingAutoPlay = false;
				} else if (pendingAutoPlay) {
					playTrack(0);
					pendingAutoPlay = false;
				}
			}
			// Refreshed on every connection because the mode fallbacks can read from the service.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the bound flag is cleared; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * On connect it stores the cache service, selects "audio_cache.dat" and then calls
	 * mergeAndDelete with this screen's cache file name; on disconnect it clears the bound flag
	 * and trackInfoHolder.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			cacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			cacheService.selectFile("audio_cache.dat");

			cacheService.mergeAndDelete("Audioplayer_1588169979_416f56edc8_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			trackInfoHolder = null;
		}
	};

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Translates AudioService broadcasts into UI changes, ignoring all of them unless the service
	 * is playing this screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Checked before looking at the action so broadcasts about another list never touch
			// these controls.
			if (!isPlayingPlaylist()) {
				// current audio service is not managing the playlist being used
				return;
			}
			if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlaybackState name: valueOf throws
				// NullPointerException when it is missing and IllegalArgumentException when it is
				// unknown.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state) {
					// Pause shows while preparing, so the user can stop a track that is still
					// buffering, and the time restarts at zero.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						resetBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					// The title is blanked unless it already shows the no-track text.
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						resetBlink();
						// Blanking the title means a later now-playing broadcast while stopped
						// keeps it blank.
						if (currentTitle != null && !currentTitle.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						resetBlink();
						break;
					// Pausing swaps in the play button and makes the time blink until resetBlink.
					case Paused:
						updatePlayPauseButtons(false);
						// indicate that playback is paused by blinking the time
						if (blinker != null) {
							blinker.start();
						}
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so the list's per-track state matches
				// the player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing extra reads as 0.
					int progress = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormatter.format(progress));
				}
			} else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
				String title;
				// An empty or missing text shows the no-track string; while stopped, a real track
				// title is replaced by a blank rather than the new text.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					title = getString(R.string.no_track);
				} else {
					if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped
							&& currentTitle != null
							&& !currentTitle.equals(getString(R.string.no_track))) {
						// player is stopped and current title is some track name
						title = "";
					} else {
						title = nowPlayingText;
					}
				}
				setTrackTitle(title);
			} else if ("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
				// The error text is shown in place of the title; a missing message leaves the
				// title as it was.
				String errorMessage = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Broadcast Receiver to handle broadcast messages sent from the PlaylistManager.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Loaded list: the current modes are applied, the service and list are updated, the
			// indicators redrawn, the list saved, and the player UI refreshed.
			if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// hand the new list to the service only if it is playing the same list or none
				boolean sameList = !(audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist));
				// sameList was computed from the old playlist before it is replaced. No service
				// gives false; a service with no list, or with a list isSameAs the old one, gives
				// true, which also keeps the setPlaylist call below from running without a
				// service.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// The manager hands the list over through static state; a null result leaves this
				// screen unchanged.
				Playlist newList = Audioplayer_1588169979_416f56edc8_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// updateServicePlaylist runs before refreshList so any auto-play started there
					// sees the service's current index and state.
					updateServicePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();

					// When the service was on this list or none, it gets the new instance
					// outright, whatever updateServicePlaylist decided.
					if (sameList) {
						audioService.setPlaylist(playlist); // make sure service has new items too
						audioService.startPosition = 0;
					}

					updatePlaybackUi();

					if (audioService != null && isPlayingPlaylist() &&
							audioService.getState() == AudioService.PlaybackState.Paused) {
						// indicate that playback is paused by blinking the time
						if (blinker != null) {
							blinker.start();
						}
					}
				}
			} else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list was usable, so the track list is rebuilt from resources.
				expandPlaylist();
			} else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// hand the new list to the service only if it is playing the same list or none
				boolean sameList = !(audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// Same steps as a loaded list, without saving (the expansion request asked the
				// manager to save) and without a playback UI refresh.
				Playlist newList = Audioplayer_1588169979_416f56edc8_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					updateServicePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (sameList) {
						audioService.setPlaylist(playlist); // make sure service has new items too
						audioService.startPosition = 0;
					}
				}
				// The progress animation stops even when the manager returned no list.
				stopRefreshProgress();
			} else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.ERROR".equals(action)) {
				// A missing status is ignored; an unknown name makes valueOf throw
				// IllegalArgumentException. Only ERROR_EXPANDING stops the progress animation.
				String statusName = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else {
				if ("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action)) {
				}
			}
		}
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
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1588169979_416f56edc8_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Uses the static checker shared by all instances.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Sets up the controls and list, restores saved dialog and title state, reads an auto-play
	 * index from a fresh launch, then obtains the playlist: loaded through the PlaylistManager
	 * when it needs expanding, or built directly from resources when it does not. If the manager
	 * is already busy, results arrive through the receivers registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1588169979_416f56edc8_activity_title);

		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own root id instead of taking a new one.
			musicControlsStub.setInflatedId(View.NO_ID);
			if (musicControlsStub.inflate() == null) {
				musicControlsStub.setVisibility(View.GONE);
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Set here before any refreshList or updatePlaybackUi call, both of which use it.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Only filled once, while still at its initial -1.
		if (appLogoId == -1) {
			appLogoId = AppInfo.getAccentColor(this);
		}

		boolean restoringTrackInfo;
		// restoringTrackInfo is true when the info dialog was showing or a lookup was pending when
		// the screen was saved.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			currentTitle = savedInstanceState.getString("StatusText");
			if (currentTitle != null) {
				setTrackTitle(currentTitle);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();
		// Read only on a fresh start so recreation, such as a rotation, does not restart playback.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		pendingAutoPlay = false;

		// With the manager idle, the list is either loaded from the saved file or built here;
		// while it is loading or expanding, only the flags and progress animation are restored.
		if (!Audioplayer_1588169979_416f56edc8_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1588169979_416f56edc8_track_types,
					R.array.Audioplayer_1588169979_416f56edc8_track_files);
			if (playlistExpandable) {
				// A day-old saved list is accepted normally (86400000 ms is 24 × 60 × 60 × 1000);
				// with track info being restored the maximum age is 0.
				needRefreshAction = true;
				// reload a day-old playlist only when no track info is being restored
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// Non-expandable lists are built synchronously from the four resource arrays, so
				// refreshList can fill the list at once.
				Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
				pe.name = "Audioplayer_1588169979_416f56edc8/playlist_16";
				Playlist.PlaylistExpander expander = pe.fromResources(this,
						R.array.Audioplayer_1588169979_416f56edc8_track_files,
						R.array.Audioplayer_1588169979_416f56edc8_track_titles,
						R.array.Audioplayer_1588169979_416f56edc8_track_descriptions,
						R.array.Audioplayer_1588169979_416f56edc8_track_types);
				expander.type = Playlist.PlaylistType.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.id = getClass().getName();
				playlist = expander.build();
				refreshList();
			}
		} else {
			if (savedInstanceState == null) {
				// On a fresh start the flags are not in a saved state, so expandability is
				// recomputed; both flags get the same value.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1588169979_416f56edc8_track_types,
						R.array.Audioplayer_1588169979_416f56edc8_track_files);
			}
			// Resumes the refresh animation for an expansion that is still running.
			if (Audioplayer_1588169979_416f56edc8_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Only the rotation is recorded here.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		// -1 makes applyThemeColors take the colour from the toolbar theme until
		// onToolbarSwatchReady supplies one.
		applyThemeColors(-1);
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarBackgroundColor, int toolbarTextColor) {
		// A background of -1 means none was found and the controls keep their background; the text
		// colour is passed on either way, with -1 again meaning the theme colour.
		if (toolbarBackgroundColor != -1) {
			toolbarColor = toolbarBackgroundColor;
			LinearLayout llMusicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (llMusicControls != null) {
				llMusicControls.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(toolbarTextColor);
	}

	/**
	 * Dialog 2 shows track info and keeps its view in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState; dialog 3 is the waiting message whose cancel stops the lookup. Other
	 * ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 2: // track info
				// Inflated once per dialog instance; removeDialog(2) forces a new one.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
			// Dialog 3 only shows the wait; onPrepareDialog starts the lookup each time it is
			// shown.
			case 3: // waiting message
			{
				ProgressDialog p = new ProgressDialog(this);
				p.setMessage(getString(R.string.getting_track_info));
				p.setIndeterminate(true);
				p.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// With no task running, cancelling only closes the dialog and leaves
						// pendingItem as it was.
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				return p;
			}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * For dialog 2 this copies the track info fields into the view; for dialog 3 it starts the
	 * lookup for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section has a heading, a line and a text; all three are shown for a non-empty value
		// and hidden otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A null or empty title shows the track_has_no_title text instead.
					String title = trackInfoTitle;
					if (title == null || title.length() <= 0) {
						title = getString(R.string.track_has_no_title);
					}
					titleText.setText(title);
				}
				// Artist, album, year, stream stats and description all follow the same
				// show-or-hide pattern.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						// force scroll so we can use saved position
						final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// The scroll is posted because the dialog has not been laid out yet;
						// scrolling at once would have no content height to move through.
						if (scroll != null) {
							scroll.post(new Runnable() {
								@Override
								public void run() {
									scroll.scrollTo(0, trackInfoScrollY);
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
		} else if (id == 3) {
			// Set up a new task
			final AudioItem item = pendingItem;
			// Live items get stream info; other items are read as assets or files. With no item,
			// an error runnable is posted so the waiting dialog closes.
			if (item != null) {
				if (item.type.isLive()) {
					// A uri equal to lastBadHtml skips the lookup and shows empty stream info
					// immediately.
					if (isNewHtml(item.uri)) {
						// Post a background task to get stream info for this item
						pendingItem = item;
						StreamInfoTask.LoadCallback infoCallbacks = new Audioplayer_1588169979_416f56edc8_StreamInfoCallback(this, item);
						StreamInfoTask streamInfoTask = new StreamInfoTask(infoCallbacks);
						infoTask = streamInfoTask;
						streamInfoTask.execute(new String[]{item.uri});
					} else {
						// We've recently failed to get info for this AudioItem; show it right away.
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					// Non-live tracks are read by AssetInfoTask when packaged as assets and by
					// FileInfoTask otherwise, each reporting to the same callback.
					InfoCallback infoCallbacks = new Audioplayer_1588169979_416f56edc8_TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(infoCallbacks);
						infoTask = assetInfoTask;
						try {
							String filename = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							// Assets live under the playlist folder when one is set; for example
							// folder "music" and uri "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + item.uri;
							}
							assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
						} catch (IOException e) {
							// If the asset cannot be opened, the lookup is abandoned and a
							// runnable is posted to show the info without it.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audioplayer_1588169979_416f56edc8_ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						FileInfoTask fileInfoTask = new FileInfoTask(infoCallbacks);
						infoTask = fileInfoTask;
						fileInfoTask.execute(new String[]{item.uri});
					}
				}
			} else {
				// Nothing to look up; remove the waiting dialog and show the failure
				if (handler != null) {
					// Posted so the dialog change runs after the current onPrepareDialog call
					// returns.
					handler.post(new Audioplayer_1588169979_416f56edc8_TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * The menu item id carries the track index and the group id selects the action; handled groups
	 * return true even when nothing happens, unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// -1 means the item was not built by onCreateContextMenu and is passed to the superclass.
		int index = menuItem.getItemId();
		if (index != -1) {
			switch (menuItem.getGroupId()) {
				case 1:
					// Groups 1 to 3 set the ringtone, notification or alarm sound; on API 23 and
					// later the write-settings permission is asked for before the storage one.
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							ensureStoragePermission(1, index);
						} else {
							ensureWriteSettingsPermission(1, index);
						}
					}
					break;
				case 2:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							ensureStoragePermission(2, index);
						} else {
							ensureWriteSettingsPermission(2, index);
						}
					}
					break;
				case 3:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							ensureStoragePermission(3, index);
						} else {
							ensureWriteSettingsPermission(3, index);
						}
					}
					break;
				case 4:
					if (shareEnabled) {
						// The share text comes from describeItem; an empty result falls back to a
						// generic listening-to line with the app name.
						Intent sendIntent = null;
						if (this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(index);
							if (audioItem != null) {
								String audioItemDescription = describeItem(audioItem);
								if (audioItemDescription.length() == 0) {
									audioItemDescription = getString(R.string.listening_to,
											AppInfo.getAppName(this, this.appLogoId));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, audioItemDescription);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				// Track info: the item is stored so onPrepareDialog for dialog 3 can start its
				// lookup.
				case 6:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							this.pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
							// Download and play: the play intent is wrapped in a PendingIntent the
							// cache service fires when the download ends. Only cacheable, non-live
							// items qualify.
							int requestCode = RequestCodes.next();
							Playlist p = this.playlist;
							String title = audioItem.title;
							Intent playIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY", null,
									this, AudioService.class);
							playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
							if (p != null) {
								playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", p.id);
							}
							playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX",
									Audioplayer_1588169979_416f56edc8_PlaylistManager.getPrefix());
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", title);
							}
							// The load intent lets the player rebuild this playlist from the saved
							// file if it needs it when the PendingIntent fires.
							Intent loadIntent = Audioplayer_1588169979_416f56edc8_PlaylistManager.createLoadIntent(this,
									"Audioplayer_1588169979_416f56edc8_playlist.json");
							playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
							// Separate RequestCodes.next() values keep the play and load
							// PendingIntents from being matched to each other or to earlier ones.
							PendingIntent playNow = PendingIntent.getService(this, requestCode, playIntent, 0);
							// enqueue pending intent and start download
							if (playNow != null) {
								// With the cache service connected the download is queued
								// directly; otherwise an intent starts the service with the same
								// uri and auto-play request.
								if (this.cacheService != null) {
									this.cacheService.enqueueDownload(audioItem.uri, false,
											true, playNow);
								} else {
									Intent downloadIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);
									downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", playNow);
									startService(downloadIntent);
								}
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 12:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
							// just queue download
							if (this.cacheService != null) {
								// Download only: queued without a play request.
								this.cacheService.downloadFile(audioItem.uri);
							} else {
								Intent downloadIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a connected cache service; otherwise nothing happens.
					if (this.playlist != null && this.cacheService != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							this.cacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				// Play and stream share this code path.
				case 14:
					// Play
				case 15:
					// Stream
					playTrack(index);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				case 16:
					// Pause
					if (audioService != null && this.playlist != null) {
						// Pause and stop act only when this playlist is the service's and the
						// chosen row is the current track.
						boolean isSame = this.playlist.isSameAs(audioService.getPlaylist());
						if (isSame && this.playlist.isCurrentIndex(index)) {
							audioService.startPosition = 0;
							audioService.setAutoStart(false); // just pause
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					// Stop
					if (audioService != null && this.playlist != null) {
						boolean isSame = this.playlist.isSameAs(audioService.getPlaylist());
						if (isSame && this.playlist.isCurrentIndex(index)) {
							audioService.startPosition = 0;
							audioService.setAutoStart(false); // just stop
							Intent stopIntent = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18:
					// Reset
					if (audioService != null && this.playlist != null) {
						boolean isSame = this.playlist.isSameAs(audioService.getPlaylist());
						// Reset: the current track of a playing list is rewound to 0 and its
						// cached size cleared; any other row only has its cached size cleared when
						// the cache service is connected. Rows are redrawn only when something
						// changed.
						boolean needListUpdate = false;
						if (isSame && this.playlist.isCurrentIndex(index)) {
							audioService.startPosition = 0;
							audioService.setAutoStart(false); // do not start
							// Seeking to zero makes the current track show as restarted without
							// playing.
							audioService.seekTo(0); // set position to zero so current track looks reset
							if (cacheService != null) {
								cacheService.setItemSize(this.playlist.getUri(index), 0);
							}
							needListUpdate = true;
						} else if (cacheService != null) {
							cacheService.setItemSize(this.playlist.getUri(index), 0);
							needListUpdate = true;
						}
						if (needListUpdate) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Deletes the cached file through the connected service, or by starting the
					// cache service with a delete intent.
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(audioItem.uri);
							} else {
								Intent intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
		} else {
			return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	/**
	 * Builds the long-press menu for one row; each entry's item id is the track index and its
	 * group id the action onContextItemSelected runs. Invalid indexes get no menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		AudioItem audioItem = this.playlist.getItem(index);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.title);
			// Track info is offered only when the row has an item; the header falls back to a
			// generic title otherwise.
			menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry needs telephony as well as the flag, matching the check in
		// setAudioAs.
		if (this.ringtoneEnabled && hasTelephony()) {
			menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
		}

		if (this.notificationEnabled) {
			menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
		}

		if (this.alarmEnabled) {
			menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
		}

		if (this.shareEnabled) {
			menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Request code 50 comes back from the write-settings screen; the result code is not used
	 * because canWriteSettings is checked directly.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				// Continues into the storage permission step only when both a request and a track
				// were saved.
				if (pendingRequestCode != -1 && pendingArg != -1) {
					ensureStoragePermission(pendingRequestCode, pendingArg);
				}
			} else {
				pendingRequestCode = -1;
				pendingArg = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request codes 1, 2 and 3 map to sound types 1, 2 and 4 as in ensureStoragePermission; a
	 * denial or empty result does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAudioAs(this.pendingArg, 1);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAudioAs(this.pendingArg, 2);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAudioAs(this.pendingArg, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending request is cleared on every outcome, granted or not.
		pendingRequestCode = -1;
		this.pendingArg = -1;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Because the list position is important, we always store it when pausing.
		saveListPosition();
		// Paired with onRetainCustomNonConfigurationInstance, which sets this flag.
		this.retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds to the AudioService unless already bound or binding, registers the three local
	 * receivers, and refreshes the playback UI in case the service is ready.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Read on every start so a changed preference applies when the screen comes back.
		this.playerType = PodcastPreferences.getPlayerType(this);

		// Bind to AudioService if not yet bound.
		if (!serviceBound && !serviceBinding) {
			// Set before bindService so a second onStart before the connection does not bind
			// twice.
			this.serviceBinding = true;
			Intent intent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null,
					this,
					AudioService.class);
			intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// LocalBroadcastManager delivers only broadcasts sent inside this process.
		if (this.audioReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new AudioServiceReceiver();
			if (this.audioReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioReceiver, filter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588169979_416f56edc8.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new PlaylistManagerReceiver();
			if (this.playlistReceiver != null) {
				this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
			}
		}

		// Set the UI according to audio service playback state.
		updatePlaybackUi(); // audio service may be ready
	}

	/**
	 * Saves an expandable list unless the manager is busy, cancels the cache task, unbinds,
	 * unregisters receivers, drops cached views and stops the refresh animation and blinking.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding; the manager's current list is not
		// replaced during its own work.
		if (this.playlistExpandable && !Audioplayer_1588169979_416f56edc8_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (this.cacheTask != null) {
			this.cacheTask.cancel(true);
			this.cacheTask = null;
		}

		if (this.serviceBound || this.serviceBinding) {
			// Unbinding while only the bind is pending also drops that pending connection.
			unbindService(this.playerConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}

		if (this.audioReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Clearing seekBar also ends the progressUpdater loop on its next tick, and the cleared
		// title view makes updatePlaybackUi take the service title again.
		this.trackTitleView = null;
		this.seekBar = null;
		stopRefreshProgress();
		resetBlink();
	}

	/**
	 * For an expandable list, an EXPANDED status starts a new expansion and a SAVED status reloads
	 * the saved file with a one-day maximum age; other statuses do nothing here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdHelper.refresh();
			// The manager's status tells whether the file reflects the last completed expansion.
			PlaylistStatus status = Audioplayer_1588169979_416f56edc8_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L); // milliseconds in a day
			}
		}
	}

	/**
	 * Cancels any running info lookup before the activity goes away and drops the service
	 * reference.
	 */
	@Override
	public void onDestroy() {
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingItem = null;
		// Released before super.onDestroy so no later callback sees it.
		this.audioService = null;
		super.onDestroy();
	}

	/**
	 * Marks the instance as retained across a configuration change; onPause clears the mark.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * Stores the info lookup, dialog texts and scroll offset, refresh flags and title under the
	 * keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The item is saved only while a lookup is pending; onCreate treats its presence as
		// restoring track info.
		if (this.pendingItem != null) {
			state.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		state.putString("LastBad7Html", this.lastBadHtml);

		state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value is saved.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View decor = this.trackInfoView.findViewById(R.id.scrollview);
			if (decor != null) {
				this.trackInfoScrollY = decor.getScrollY();
				state.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", this.trackInfoTitle);
		state.putString("TrackInfoAlbum", this.trackInfoAlbum);
		state.putString("TrackInfoArtist", this.trackInfoArtist);
		state.putString("TrackInfoYear", this.trackInfoYear);
		state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		state.putString("TrackInfoDescription", this.trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", this.progressPending);
		state.putBoolean("NeedRefreshAction", this.needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		state.putString("StatusText", this.currentTitle);
	}

	/**
	 * Inflates the options menu, keeps or removes the share and refresh actions according to the
	 * flags, and starts a pending refresh animation now that the refresh item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Share is pinned to the toolbar with its icon when enabled and removed from the menu
		// otherwise.
		if (shareMenuEnabled) {
			MenuItem itemShare = menu.findItem(R.id.share);
			if (itemShare != null) {
				itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (itemShare != null) {
					itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					itemShare.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// refreshItem is kept so startRefreshProgress and stopRefreshProgress can animate it;
		// without a refresh action it is set to null so they do nothing.
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				startRefreshProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		// A superclass overload taking the inflater finishes the menu.
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Checks the shuffle and repeat radio items that match the current modes each time the menu
	 * opens, so changes made with the indicator buttons show up.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				int itemId = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem item = shuffleMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				// OFF and any mode not listed check the repeat-off item.
				switch (repeatMode) {
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem item = repeatMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Menu actions; the result is true when handled here, otherwise the superclass is asked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		String msg;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent stopIntent = new Intent(this.audioService.getStopAction(), null,
							this, this.audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.share:
				msg = "";
				// With a loaded track the text is the service's now-playing title plus the uri for
				// remote items, skipping the no-track text.
				if (this.audioService != null && this.audioService.hasTrack()) {
					String trackTitle = this.audioService.getNowPlayingText();
					// only add title if there is one and it is not the "no track" text
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						msg = getString(R.string.listening_to, trackTitle);
					}
					AudioItem audioItem = this.audioService.getCurrentItem();
					if (audioItem != null && audioItem.isRemote()) {
						if (msg.length() > 0) {
							msg += " ";
						}
						msg += audioItem.uri;
					}
				} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					// Without a service track, the playlist's current item is described instead.
					msg = describeItem(this.playlist.getCurrentItem());
				}
				// An empty message falls back to a listening-to line naming the app.
				if (msg.length() == 0) {
					msg = getString(R.string.listening_to, AppInfo.getAppName(this, this.appLogoId));
				}

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(sendIntent);
				break;
			case R.id.refresh:
				// The scroll position is saved first so the rebuilt list can return to it in
				// refreshList.
				saveListPosition();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case R.id.goto_current_track:
				// Always reports that there is no current track.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.shuffle_mode_off:
				msg = null;
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, msg);
				// Shuffle items apply the mode and still report unhandled, so the superclass also
				// receives them.
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				msg = null;
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, msg);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat items apply only with a playlist loaded; otherwise they go to the
				// superclass.
				if (this.playlist != null) {
					msg = null;
					setRepeatMode(Playlist.RepeatMode.OFF, msg);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					msg = null;
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, msg);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					msg = null;
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, msg);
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
	 * Plays the clicked track.
	 */
	@Override
	public void onItemClick(int index) {
		// Negative positions are ignored.
		if (index < 0) {
			return;
		}
		playTrack(index);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Loads the content ad into the same layout onCreate uses.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadContentAd(this, adLayout);
	}

	/**
	 * Handles the music control buttons; previous and next steer the player when it plays this
	 * list, and only move the list selection otherwise.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
			case R.id.play:
				// The service gets this playlist before the play request, so it plays from this
				// list even if it held another.
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.startPosition = 0;
					Intent playIntent = new Intent(this.audioService.getPlayAction(), null,
							this, this.audioService.getClass());
					// Without a playlist the index 0 is sent.
					playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
					startService(playIntent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if (this.audioService != null) {
					Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null,
							this, this.audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case R.id.stop:
				if (this.audioService != null) {
					Intent stopIntent = new Intent(this.audioService.getStopAction(), null,
							this, this.audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.prev:
				// Previous and next call the service only while it plays this list; otherwise they
				// change the local current track and redraw the rows without starting playback.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null,
							this, this.audioService.getClass());
					startService(prevIntent);
				} else {
					if (this.playlist != null) {
						this.playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(this.audioService.getNextAction(), null,
							this, this.audioService.getClass());
					startService(nextIntent);
				} else {
					if (this.playlist != null) {
						this.playlist.advance(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle:
				// The shuffle button toggles between SEQUENTIAL and SHUFFLE and confirms with a
				// toast.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				// The repeat button cycles OFF → ONE_TRACK → ALL_TRACKS → OFF with a toast each
				// step.
				Playlist.RepeatMode repeatMode = getRepeatMode();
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
				break;
		}
	}

	/**
	 * Background pass over this screen's playlist that brings cache records in line with files on
	 * disk and with the player's state, returning whether any row changed; onPostExecute then
	 * redraws the list unless cancelled.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * The task reads the activity's playlist and services through this field, so it must be
		 * set before execute.
		 */
		Audioplayer_1588169979_416f56edc8 activity;

		@Override
		protected void onCancelled() {
		}

		/**
		 * Without a playlist or a cache service it returns false and changes nothing.
		 */
		@Override
		protected Object doInBackground(Object... objects) {
			boolean needUpdate = false;

			// With the player known, each row is checked for pin, download, queue and playing
			// states; without it only downloaded and pinned rows are checked.
			if (this.activity.playlist != null && this.activity.cacheService != null) {
				boolean cacheEnabled = CachePolicy.isStorageAvailable();
				boolean autoDownload = CachePolicy.canDownload();
				if (this.activity.audioService != null) {
					boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
					// When the service plays another list, AudioItem.empty() is compared against
					// each row and samePlaylist stays false.
					AudioItem currentAudioItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = this.activity.playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}
						AudioItem audioItem = this.activity.playlist.getItem(i);
						if (audioItem == null)
							continue;
						String path = audioItem.uri;
						// isCurrent marks the row the service is playing; only that row may keep a
						// playing or streaming state.
						boolean isCurrent = audioItem.isSameAs(currentAudioItem);
						if (this.activity.cacheService.hasItem(path)) {
							CacheItem item = this.activity.cacheService.getCacheItem(path);
							// if pinned requires cache, unpin if cache not enabled
							if (item.pinned) {
								if (!(cacheEnabled && this.activity.isCached(item.fileName))) {
									// cache no longer enabled or file no longer exists; unpin it
									this.activity.cacheService.setItemPinned(path, false);
									needUpdate = true;
								}
							} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
								if (cacheEnabled && this.activity.isCached(item.fileName)) {
									this.activity.cacheService.setItemPinned(path, true);
								} else {
									this.activity.cacheService.setItemState(path, CacheItem.CacheState.NONE);
								}
								needUpdate = true;
							}
							// a queued item should be downloading; that takes priority over updating stream state
							CacheItem.CacheState itemState = item.state;
							if (autoDownload && itemState == CacheItem.CacheState.QUEUED) {
								if (audioItem.isCacheable() && !audioItem.type.isLive()) {
									this.activity.cacheService.downloadFile(audioItem.uri);
								}
							} else {
								// Playing or streaming records for rows the service is not playing
								// are set to STOPPED.
								if ((itemState == CacheItem.CacheState.PLAYING
										|| itemState == CacheItem.CacheState.STREAMING)
										&& (!samePlaylist || !isCurrent)) {
									// state indicates streaming but audioService is not streaming
									this.activity.cacheService.setItemState(path, CacheItem.CacheState.STOPPED);
									needUpdate = true;
								}
							}
						}
						// update state of the current item from the service state
						if (samePlaylist && isCurrent) {
							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.cacheService.setItemState(path, CacheItem.CacheState.STREAMING);
								} else {
									this.activity.cacheService.setItemState(path, CacheItem.CacheState.PLAYING);
								}
							} else {
								// A stopped current track keeps its record and does not trigger a
								// redraw.
								if (!this.activity.audioService.isPaused()) {
									continue;
								}
								this.activity.cacheService.setItemState(path, CacheItem.CacheState.PAUSED);
							}
							needUpdate = true;
						}
					}
				} else {
					// not using service; update only downloaded files
					int count = this.activity.playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}
						AudioItem audioItem = this.activity.playlist.getItem(i);
						if (audioItem == null)
							continue;
						String path = audioItem.uri;
						if (this.activity.cacheService.hasItem(path)) {
							CacheItem item = this.activity.cacheService.getCacheItem(path);
							// if pinned requires cache, unpin if cache not enabled
							if (item.pinned) {
								// Pinned items whose file is still present need no change.
								if (cacheEnabled && this.activity.isCached(item.fileName)) {
									continue;
								}
								this.activity.cacheService.setItemPinned(path, false);
							} else {
								// Unpinned items other than finished downloads are skipped.
								if (item.state != CacheItem.CacheState.DOWNLOADED) {
									continue;
								}
								if (cacheEnabled && this.activity.isCached(item.fileName)) {
									this.activity.cacheService.setItemPinned(path, true);
								} else {
									this.activity.cacheService.setItemState(path, CacheItem.CacheState.NONE);
								}
							}
							needUpdate = true;
						}
					}
				}
			}

			return needUpdate;
		}

		/**
		 * Redraws the rows when doInBackground reported a change and the task was not cancelled.
		 */
		@Override
		protected void onPostExecute(Object o) {
			// doInBackground always returns a Boolean, so the cast and unboxing hold.
			Boolean needUpdate = (Boolean) o;
			if (!isCancelled() && needUpdate && this.activity.recyclerView != null) {
				RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}

/*
 * Runs an audio player screen: a RecyclerView lists a Playlist's tracks above playback controls
 * and a seek bar, while playback itself runs in a bound AudioService driven by start-service
 * intents. The playlist is built from resource arrays or, when expandable, requested from the
 * PlaylistManager service, which loads, expands or saves a JSON file and replies through local
 * broadcasts. onStart binds the service and registers the receivers, and onStop releases both, so
 * service updates reach the UI only in between. Shuffle and repeat modes live in shared
 * preferences and are pushed into both the local and the service playlist.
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
 * Implements the click listener for its own control buttons and both the item-click and
 * context-menu callbacks of the AudioListAdapter that refreshAdapter creates, passing itself for
 * all three roles.
 */
public class Audioplayer_1588166779_43e6aa5b91 extends AndromoActivity implements
        View.OnClickListener, AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {
    /**
     * Vertical scroll offset of the track info dialog's scroll view; onSaveInstanceState reads it
     * from the view, onCreate restores it, onPrepareDialog scrolls back to it, and every freshly
     * shown track info resets it to 0.
     */
    int trackInfoScrollY;

    private static boolean enableCache = true;
    /**
     * Background colour for the controls bar, taken from the toolbar swatch only when that swatch
     * is not -1.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so
     * onSaveInstanceState can store it; refreshPlaybackUi and the Stopped handling compare it with
     * the no_track string to decide whether to retitle.
     */
    private String statusText;
    /**
     * Tint for the play, pause, previous and next icons, the time and title texts, and the active
     * state of the shuffle and repeat icons; applyThemeColors overwrites this initial value when a
     * toolbar theme or swatch colour is available.
     */
    private int primaryColor = -536870913;
    /**
     * Tint for the inactive state of the shuffle and repeat icons; applyThemeColors derives it
     * from primaryColor.
     */
    private int accentColor = -536870913;
    /**
     * Static, so one checker is shared by every instance; isParentReachable asks it about the
     * "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Kept so saveListIndex and restoreListIndex can read and restore the first fully visible row
     * across pauses.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView playlistView;

    /**
     * Set from the binder when serviceConnection connects and cleared in onDestroy; it is null
     * before the first connection, so every playback path checks it before sending intents or
     * reading state.
     */
    private AudioService audioService;
    /**
     * serviceBinding turns true when bindService is issued and serviceBound when the connection
     * arrives; onStart binds only when both are false and onStop unbinds when either is true,
     * which keeps one binding per start/stop cycle.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Control views are looked up lazily and cached; titleView and progressBar are nulled in
     * onStop and playTrackAt so the next use looks them up again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    /**
     * Flipped by the blinker runnable on each call, deciding whether the next call shows or hides
     * the elapsed time.
     */
    private boolean timeBlinkOn = false;
    /**
     * One Toast reused by showToast, so a new mode message replaces the text of the one on screen
     * instead of queuing behind it.
     */
    private Toast toast = null;

    /**
     * Gates for the per-track context menu entries and their handlers; none of them is changed
     * anywhere in the class, so every entry they gate is enabled.
     */
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = true;
    private boolean showShareAction = true;

    /**
     * Refreshed from PodcastPreferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created with the activity, so it posts to the main thread's looper; the track info callbacks
     * use it to swap dialogs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Each receiver is non-null only between onStart and onStop; the null checks there make
     * registration happen once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The runnable given to Blinker flips currentTimeView between visible and invisible on each
     * call, so repeated calls make the elapsed time flash; startTimeBlink is used while playback
     * is paused and resetTimeBlink stops it and leaves the view visible.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeBlinkOn ? View.VISIBLE : View.INVISIBLE);
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Local broadcasts stay inside the app process; the audio service, the playlist manager and
     * the ringtone service report back through this manager.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * refreshItem exists only after onCreateOptionsMenu kept the refresh entry; refreshSpinning
     * records a spinner request made before that, so onCreateOptionsMenu can start the spinner
     * late.
     */
    private MenuItem refreshItem;
    private boolean refreshSpinning;
    /**
     * Whether the refresh menu entry is kept; it follows playlistExpandable.
     */
    private boolean needRefresh;
    /**
     * True when the playlist comes from the PlaylistManager service; it enables saving in onStop
     * and the status check in onRestart, and is stored in the saved state.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;

    /**
     * -1 means unresolved; onCreate fills it with the app accent colour, later passed to
     * AppInfo.getAppName for share texts.
     */
    int themeColor = -1;
    private boolean retained;
    /**
     * The activity's playlist; replaced when PlaylistManager reports a loaded or expanded list,
     * and after onServiceConnected it may be the very instance the service holds, so index changes
     * show on both sides.
     */
    private Playlist playlist;
    /**
     * Track index from the starting intent's "AutoPlayTrack" extra, -1 for none; whichever of
     * onServiceConnected and refreshAdapter first sees both a playlist and a service consumes it
     * and resets it to -1, so the track starts once.
     */
    private int autoPlayTrack = -1;
    /**
     * Null until cacheConnection connects; the cache actions then fall back to start-service
     * intents aimed at AudioCacheService.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private AudioCacheCallbacks cacheLoader;
    private CacheStatusTask loadTask;

    /**
     * Action type (1 ringtone, 2 notification, 3 alarm) and track index carried across the
     * settings screen and permission dialogs; -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestArg = -1;

    private int displayRotation = -1;

    /**
     * True while the track info dialog is meant to show; both dismiss paths of that dialog reset
     * it, and onCreate uses the restored value to pick a max age of 0 for the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Texts for the track info sections; a null or empty value hides that section's heading,
     * divider line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while progress dialog 3 shows; it is parcelled into the
     * saved state so that after recreation onPrepareDialog can start the lookup again.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task; canceled when the progress dialog is canceled or the activity is
     * destroyed, and set to null when a result arrives.
     */
    BackgroundTask pendingTask;
    /**
     * Last stream URI for which StreamInfoTask returned no info; a later lookup of that same URI
     * skips the fetch and shows the item with empty stream info. Stored under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Reads the service position, updates the seek bar and the elapsed time, and reposts itself
     * every 1000 ms while the service reports playing; the chain ends at the first run that finds
     * playback not playing, and refreshPlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && progressBar != null) {
                int seekPos = audioService.getCurrentPosition();
                // -1 means the service has no position; ProgressBar clamps the negative progress
                // to its minimum and the label shows "0:00".
                if (seekPos != -1) {
                    progressBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                } else {
                    progressBar.setProgress(seekPos);
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    progressBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs on the main thread once bindService connects. It stores the service, redraws the
        // controls, then reconciles playlists: a service with no or an empty playlist receives the
        // local one, a service holding the same playlist lends its instance to the activity and
        // adapter, and any other playlist in the service is left alone.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // serviceRef.get() may return null, which is why audioService is checked again before
            // use below.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // Runs before the playlists are reconciled, so this first redraw uses whatever
            // playlist the service already holds.
            refreshPlaybackUi();

            // A paused session of this playlist starts the flashing time straight away rather than
            // waiting for the next state broadcast.
            if (audioService != null && isPlayingThisPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    // setAutoStart(false) and startPosition 0 hand the playlist over without
                    // starting playback; playback waits for an explicit play intent.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.isSameAs(svcPlaylist)) {
                    // Adopting the service's instance means the current index and playback state
                    // the service updates are the ones this activity and its list show.
                    playlist = svcPlaylist;
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                    AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
                // A track from the starting intent wins over autoPlayPending; both are cleared so
                // the request is served once.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // Icons follow getShuffleMode and getRepeatMode, which can now fall back to the
            // service's modes.
            updateModeIcons();
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Selects "audio_cache.dat" as the cache file first, then calls mergeAndDelete with the
        // per-activity cache file name, in that order.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1588166779_43e6aa5b91_cache.dat");
        }

        // Dropping cacheLoader together with the binding means a later connection starts without
        // the old loader.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * Builds the share text for one item: title followed by the non-empty artist, album and year
     * in parentheses, then the URI for remote items; with no title the URI alone is used. The
     * result is wrapped in the listening_to string. Example: title "Song", artist "A", album
     * empty, year "1999" gives "Song (A, 1999)".
     */
    private String getString(AudioItem audioItem) {
        String str = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of the three is present; album "B"
                // without artist gives "Song (B)" and year alone gives "Song (1999)".
                if (haveArtist || haveAlbum || haveYear) {
                    title += " (";
                    if (haveArtist) {
                        title += artist;
                        if (haveAlbum) {
                            title += ", " + album;
                        }
                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else if (haveAlbum) {
                        title += album;
                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else if (haveYear) {
                        title += year;
                    }
                    title += ")";
                }
                // Remote items get their URI after a space, so the shared text carries the stream
                // address.
                if (audioItem.isRemote()) {
                    if (title.length() > 0) title += " ";
                    title += audioItem.uri;
                }
                str = title;
            } else {
                // An untitled item falls back to its URI; with neither title nor URI, or with a
                // null item, the empty string is still passed to listening_to.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    str = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, str);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588166779_43e6aa5b91_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * toolbarSwatch -1 means no swatch and leaves the controls bar colour as it is;
     * colorPrimarySwatch goes to applyThemeColors, where -1 means read the colour from the toolbar
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarSwatch, int colorPrimarySwatch) {
        if (toolbarSwatch != -1) {
            toolbarColor = toolbarSwatch;
            // set the background color of the playback controls
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) controls.setBackgroundColor(toolbarColor);
        }

        // apply tint colors
        applyThemeColors(colorPrimarySwatch);
    }

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

    /**
     * Order matters: the controls stub is inflated before the buttons are looked up, the
     * RecyclerView is set up before any refreshAdapter call, and saved state is read before
     * choosing how to obtain the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588166779_43e6aa5b91_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id of the inflated layout's root instead of overriding it with one
            // set on the stub.
            stub.setInflatedId(ViewStub.NO_ID);
            if (stub.inflate() == null) {
                // inflation failed to happen, we hide the view
                stub.setVisibility(View.GONE);
            }
        }

        // All control buttons report to onClick, which dispatches on the view id.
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
        
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that adapter changes do not alter its own size, so updates skip
        // relayout of the list view itself.
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppInfo.getAccentColor(this);
        }

        // Restore values from a previous saved state
        boolean showingTrackInfo = false;
        // The local showingTrackInfo and this flag pick the playlist load's max age below; the
        // field copy is what the dialog code reads.
        boolean trackInfoWasPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // Keys here must match those written in onSaveInstanceState, including the spelling
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A parcelled item means a track info lookup was running when the state was saved.
            trackInfoWasPending = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Spinner and refresh-entry state are restored so onCreateOptionsMenu rebuilds the
            // menu as it was.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // look for any autoplay request
        Intent startingIntent = getIntent();
        // Autoplay is read only on a fresh start; after recreation savedInstanceState is non-null
        // and the track is not started again.
        if (startingIntent != null && savedInstanceState == null) {
            autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
            startingIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When the manager is idle, the playlist source is decided: an expandable one is requested
        // through loadPlaylist and arrives later by broadcast, any other is built here from the
        // resource arrays. When the manager is busy, only the flags are set and the spinner shows
        // while expanding; the result reaches PlaylistManagerReceiver.
        if (!Audioplayer_1588166779_43e6aa5b91_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1588166779_43e6aa5b91_track_types,
                    R.array.Audioplayer_1588166779_43e6aa5b91_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // Max age 0 when track info was showing or being fetched before recreation,
                // otherwise 86400000 ms (24 hours).
                loadPlaylist(showingTrackInfo || trackInfoWasPending ? 0L : 86400000L);
            } else {
                // Name, type, modes and id here match those set in expandPlaylist, with the class
                // name as id.
                Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
                playlistBuilder.name = "Audioplayer_1588166779_43e6aa5b91/playlist_0";
                Playlist.PlaylistExpander filledBuilder = playlistBuilder.fromResources(this,
                        R.array.Audioplayer_1588166779_43e6aa5b91_track_files,
                        R.array.Audioplayer_1588166779_43e6aa5b91_track_titles,
                        R.array.Audioplayer_1588166779_43e6aa5b91_track_descriptions,
                        R.array.Audioplayer_1588166779_43e6aa5b91_track_types);
                filledBuilder.type = Playlist.PlaylistType.AUTOMATIC;
                // Modes come from getShuffleMode and getRepeatMode, which read shared preferences
                // first, so saved user choices apply to the new playlist.
                filledBuilder.shuffleMode = getShuffleMode();
                filledBuilder.repeatMode = getRepeatMode();
                filledBuilder.id = this.getClass().getName();
                playlist = filledBuilder.build();
                refreshAdapter();
            }
        } else {
            // On recreation the restored playlistExpandable and needRefresh are kept; only a fresh
            // start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1588166779_43e6aa5b91_track_types,
                        R.array.Audioplayer_1588166779_43e6aa5b91_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audioplayer_1588166779_43e6aa5b91_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // let hardware buttons change music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, mainLayout);

        // The current display rotation is recorded once per creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take the toolbar theme's text colour until
        // onToolbarSwatchReady supplies a swatch.
        applyThemeColors(-1);
    }

    /**
     * A late ad load repeats the content ad placement made in onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, mainLayout);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The share entry is forced into the toolbar when showShareAction is set, else removed. The
     * refresh entry stays only when needRefresh is true, and a spinner requested before the menu
     * existed starts now that refreshItem is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The superclass overload takes the inflater and a false flag; its result becomes this
        // method's result.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu radio items matching the current modes: any shuffle mode other than
     * SEQUENTIAL checks "on", and any repeat mode other than ONE_TRACK and ALL_TRACKS checks
     * "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu smenu = shuffleMode.getSubMenu();
            if (smenu != null) {
                MenuItem modeItem;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    modeItem = smenu.findItem(R.id.shuffle_mode_off);
                } else {
                    modeItem = smenu.findItem(R.id.shuffle_mode_on);
                }
                if (modeItem != null) modeItem.setChecked(true);
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu smenu = repeatMode.getSubMenu();
            if (smenu != null) {
                MenuItem modeItem = null;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ONE_TRACK:
                        modeItem = smenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        modeItem = smenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        modeItem = smenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (modeItem != null) modeItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the toolbar menu, returning true when an entry was handled and otherwise deferring
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()) {
            case R.id.stop: {
                // The stop action string comes from the service and the intent targets the
                // service's own class, so the request is delivered through startService rather
                // than a direct call.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            // Shows the no_current_track message unconditionally.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // Share text priority: the service's now-playing text, unless it is the no_track
            // placeholder, plus the URI of a remote item; then the playlist's selected item
            // through getString(AudioItem); then the app name.
            case R.id.share: {
                String str = "";

                if (audioService != null && audioService.hasTrack()) {
                    // share name of currently playing item
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared, so it leaves str empty.
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) str = getString(R.string.listening_to, title);

                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.isRemote()) {
                        if (str.length() > 0) str += " ";
                        str += item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // if no current playing item, share the selected item
                    AudioItem item2 = playlist.getCurrentItem();
                    str = getString(item2);
                }
                if (str.length() == 0) {
                    str = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                }

                // share it
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, str);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            // The list position is saved first so restoreListIndex can bring it back once the
            // expanded playlist reaches refreshAdapter.
            case R.id.refresh: {
                saveListIndex();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off :
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on :
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off :
                // Repeat changes need a playlist; shuffle changes go through even without one.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            default: break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Play hands the local playlist to the service and requests its current index; pause and stop
     * only send intents. Previous and next drive the service when it holds this playlist,
     * otherwise they move the local selection and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service receives the local playlist before the play intent, so it plays from
                // this list whatever it held before.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // getCurrentIndex gives -1 when nothing is selected, the same value the share
                // action checks for; without a playlist 0 is sent.
                intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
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
            // isPlayingThisPlaylist only means the service holds this playlist; paused or stopped
            // sessions of it also take the service path.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF to ONE_TRACK to
            // ALL_TRACKS and back to OFF, each change with a toast.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            switch (getRepeatMode()) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Managed dialogs: id 2 is the track info dialog, id 3 the indeterminate progress dialog shown
     * while info is fetched; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Resetting the flag on OK and on cancel keeps onSaveInstanceState
                                // from recording a dismissed dialog as showing.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Canceling the progress dialog cancels the running task and forgets the item;
                // removeDialog makes the next showDialog(3) build a fresh dialog. Nothing happens
                // when no task is set.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs before each display of a managed dialog. Dialog 2 is filled from the trackInfo fields;
     * dialog 3 starts the lookup for pendingItem, whose callback later removes dialog 3 and shows
     * dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Each of the artist, album, year, stream status and description sections follows
                // the same rule: a non-empty value shows heading, divider line and text, an empty
                // or null one hides all three with GONE so no gap remains.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after layout; ScrollView clamps
                            // scrollTo to its content size, which is not known before the text is
                            // measured.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tv != null) tv.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams query StreamInfoTask unless this URI failed last time; files
                    // and assets read their tags through AssetInfoTask or FileInfoTask.
                    if (item.type.isLive()) {
                        if (differsFromLastBadHtml(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask.LoadCallback listener = new StreamInfoTask.LoadCallback() {
                                @Override
                                public void onLoaded(StreamInfo info) {
                                    if (info == null) {
                                        // remember the failed URI so it isn't fetched again
                                        lastBadHtml = item.uri;
                                        info = StreamInfo.empty();
                                    }
                                    showTrackInfo(item, info);
                                }

                                @Override
                                public void onError(String url, int errorCode) {
                                    // The null result that follows records the failed URI.
                                }
                            };
                            // Keeping the task in pendingTask lets the progress dialog's cancel
                            // listener and onDestroy cancel it.
                            StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                            pendingTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        } else {
                            // fetching this URI failed before, show the item without stream info
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingItem = item;
                        InfoCallback listener = new InfoCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                // A file that could not be read gives no tags.
                                final String title = info != null ? info.title : "";
                                final String album = info != null ? info.album : "";
                                final String artist = info != null ? info.artist : "";
                                final String year = info != null ? info.year : "";
                                // Cleared before posting, so a cancel of the progress dialog after
                                // this point finds no task to cancel.
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            // The tag title wins; a null or empty tag title falls
                                            // back to the playlist title. The stream status
                                            // section is blanked for files.
                                            trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                            trackInfoAlbum = album;
                                            trackInfoArtist = artist;
                                            trackInfoYear = year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        };
                        // Asset paths are joined with the playlist folder when it is non-empty,
                        // e.g. folder "audio" and uri "a.mp3" open "audio/a.mp3"; otherwise the
                        // uri is used as is.
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            pendingTask = assetInfoTask;
                            try {
                                String uri = item.uri;
                                String dir = playlist != null ? playlist.folder : null;
                                String path = dir != null && !"".equals(dir) ? dir + "/" + uri : uri;
                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            fillTrackInfo(item, null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            FileInfoTask fileInfoTask = new FileInfoTask(listener);
                            pendingTask = fileInfoTask;
                            fileInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no item to query, the progress dialog is only removed, from a posted
                    // runnable so it happens after this prepare call returns.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared end of a stream lookup: clears the pending state and, on the UI thread, replaces
     * progress dialog 3 with the filled info dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a stream. Real info makes the title the item title, a blank line
     * and the song title when one exists, e.g. "Radio" and "Tune", and builds a five-line status
     * of online or offline, current and unique listeners, peak, max and bitrate. Null info or the
     * StreamInfo.empty() instance, compared by reference, gives the bare title and no status.
     * Artist, album and year are always cleared.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcast;
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ?
                    item.title + newline + newline + info.getSongTitle() : item.title;
            shoutcast = new StringBuilder()
                    .append(getString(info.status != 0 ?
                            R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            info.currentListeners, info.uniqueListeners))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.maxListeners))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, info.bitrate))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Binds to AudioService with the START action and player type 0, creating the service if
     * needed, then registers the receivers and redraws the controls with whatever service
     * reference is held; onServiceConnected redraws again once bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null,
                    this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // State, now-playing text, position, track change and error broadcasts of the audio
            // service, handled by AudioServiceReceiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            // Success and error results from SetRingtoneService.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            // Loaded, not-loaded, saved, expanded and error results from this activity's
            // PlaylistManager.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache status task, unbinds and unregisters everything, and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1588166779_43e6aa5b91_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // A completed or pending binding is unbound. Both flags reset so onStart binds anew.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Nulling titleView makes refreshPlaybackUi retitle from the service on the next start;
        // progressBar is looked up again there.
        titleView = null;
        progressBar = null;

        stopRefreshSpinner();
        resetTimeBlink();
    }

    /**
     * Cancels any running lookup and drops the service reference before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Background pass that reconciles the cache service's records for every playlist item with the
     * files on storage and with what the audio service is doing. It returns whether any record
     * changed, and onPostExecute redraws the list only then. All state is read through the
     * activity field.
     */
    final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {

        Audioplayer_1588166779_43e6aa5b91 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {

                // isSdCard reports storage availability and onWebState whether downloads are
                // allowed; both are sampled once for the whole pass.
                boolean isSdCard = CachePolicy.isStorageAvailable();
                boolean onWebState = CachePolicy.canDownload();

                if (activity.audioService != null) {
                    // trackInPlay holds only when the service has this playlist; otherwise each
                    // item is compared against AudioItem.empty() as the current item.
                    boolean trackInPlay = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem trakInfo = trackInPlay ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int playlistCount = activity.playlist.size();
                    // Each iteration checks isCancelled, so onStop's cancel ends the pass early.
                    for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem == null) continue;

                        String uri = playlistItem.uri;
                        boolean isCurrentItem = playlistItem.isSameAs(trakInfo);

                        if (activity.cacheService.hasItem(uri)) {
                            CacheItem item = activity.cacheService.getCacheItem(uri);
                            // A pinned record whose file is gone, or whose storage is unavailable,
                            // loses the pin. A downloaded, unpinned record becomes pinned when its
                            // file exists, else drops back to NONE; either way it counts as a
                            // change.
                            if (item.pinned) {
                                // clear the cached flag when the cached file is not available
                                if (!(isSdCard && activity.isCachedFileAvailable(item.fileName))) {
                                    activity.cacheService.setItemPinned(uri, false);
                                    changed = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (isSdCard && activity.isCachedFileAvailable(item.fileName)) {
                                    activity.cacheService.setItemPinned(uri, true);
                                } else {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState state = item.state;
                            // Queued records start downloading when downloads are allowed, except
                            // for non-cacheable items and live streams.
                            if (onWebState && state == CacheItem.CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.type.isLive()) {
                                    activity.cacheService.downloadFile(playlistItem.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!trackInPlay || !isCurrentItem) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current track's record mirrors the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused; any other service state leaves it
                        // unchanged.
                        if (trackInPlay && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the pin and download reconciliation runs.
                    int playlistCount = activity.playlist.size();
                    for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem == null) continue;

                        String uri = playlistItem.uri;

                        if (activity.cacheService.hasItem(uri)) {
                            CacheItem item = activity.cacheService.getCacheItem(uri);
                            if (item.pinned) {
                                // clear the cached flag when the cached file is not available
                                if (!(isSdCard && activity.isCachedFileAvailable(item.fileName))) {
                                    activity.cacheService.setItemPinned(uri, false);
                                    changed = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (isSdCard && activity.isCachedFileAvailable(item.fileName)) {
                                    activity.cacheService.setItemPinned(uri, true);
                                } else {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // No redraw after cancelation, when nothing changed, or when the list view is gone.
            if (!isCancelled() && changed && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service resolves for that name.
     */
    private boolean isCachedFileAvailable(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is stored on every pause, so it survives leaving the screen.
        saveListIndex();
        retained = false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys mirror those read in onCreate; the dialog's scroll offset is read live from its
        // scroll view, since trackInfoScrollY is otherwise only reset when new info is shown.
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * For expandable playlists, asks the manager's stored status whether work finished while the
     * activity was stopped: EXPANDED runs expandPlaylist again and SAVED reloads with a max age of
     * 86400000 ms (24 hours).
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.refresh();
            // check if the expander/loader has finished and needs a kick from the UI thread
            PlaylistStatus status = Audioplayer_1588166779_43e6aa5b91_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int selectedTrack = item.getItemId();
        // The item id is the track position set by onCreateContextMenu. -1 is passed to the
        // superclass.
        if (selectedTrack != -1) {
            boolean refreshAdapter = false;
            Intent intent;
            // The group id is the action. onCreateContextMenu adds groups 1 ringtone, 2
            // notification, 3 alarm, 4 share and 6 track info.
            switch (item.getGroupId()) {
                case 1:
                    // ringtone
                    if (allowRingtone) {
                        // Setting a sound needs write-settings access first; without it the
                        // request goes through the system settings screen and resumes in
                        // onActivityResult, with it the storage permission is checked next.
                        if (canWriteSettings()) {
                            handleStoragePermission(1, selectedTrack);
                        } else {
                            requestWriteSettingsPermission(1, selectedTrack);
                        }
                    }
                    break;
                case 2:
                    // notification sound
                    if (allowNotification) {
                        if (canWriteSettings()) {
                            handleStoragePermission(2, selectedTrack);
                        } else {
                            requestWriteSettingsPermission(2, selectedTrack);
                        }
                    }
                    break;
                case 3:
                    // alarm sound
                    if (allowAlarm) {
                        if (canWriteSettings()) {
                            handleStoragePermission(3, selectedTrack);
                        } else {
                            requestWriteSettingsPermission(3, selectedTrack);
                        }
                    }
                    break;
                case 4:
                    // share
                    if (allowShare) {
                        // Share builds a plain-text ACTION_SEND; a missing playlist or item gives
                        // an error toast and no intent.
                        intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(selectedTrack);
                            if (item2 != null) {
                                String share = getString(item2);
                                if (share.length() == 0) {
                                    share = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                                }
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, share);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) startActivity(intent);
                    }
                    break;
                case 6:
                    // track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(selectedTrack);
                        if (item2 != null) {
                            // pendingItem must be set before showDialog(3), since onPrepareDialog
                            // reads it to start the lookup.
                            pendingItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // download to the cache and play when ready
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(selectedTrack);

                        if (item2 != null && item2.isCacheable() && !item2.type.isLive()) {
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(). With flags 0, a matching earlier
                            // PendingIntent would otherwise be returned with its old extras, such
                            // as a different track index.
                            int requestCode = RequestCodes.next();
                            // The PLAY intent carries track index, player type, playlist id, the
                            // manager's action prefix, the title and a nested PendingIntent that
                            // loads the playlist JSON; the wrapping autoplay PendingIntent is
                            // handed over with the download request.
                            Playlist svcPlaylist = playlist;
                            String nowPlayingName = item2.title;
                            Intent startingIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY",
                                    null, this, AudioService.class);
                            startingIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", selectedTrack);
                            startingIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);

                            if (svcPlaylist != null) {
                                startingIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", svcPlaylist.id);
                            }
                            startingIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1588166779_43e6aa5b91_PlaylistManager.getActionPrefix());

                            if (nowPlayingName != null && !nowPlayingName.isEmpty()) {
                                startingIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", nowPlayingName);
                            }
                            Intent reloadIntent = Audioplayer_1588166779_43e6aa5b91_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1588166779_43e6aa5b91_playlist.json");
                            startingIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), reloadIntent, 0));
                            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, startingIntent, 0);
                            if (autoPlayIntent != null) {
                                // A bound cache service takes the request directly; otherwise the
                                // same URI and autoplay PendingIntent go in a DOWNLOAD intent with
                                // AUTOPLAY true.
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(item2.uri, false, true, autoPlayIntent);
                                } else {
                                    intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item2.uri);
                                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", autoPlayIntent);

                                    startService(intent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    // download to the cache
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(selectedTrack);
                        // Non-cacheable items and live streams are ignored.
                        if (item2 == null || !item2.isCacheable() || item2.type.isLive()) break;
                        if (cacheService == null) {
                            intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item2.uri);
                            intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.downloadFile(item2.uri);
                        }
                    }
                    break;
                case 13:
                    // Canceling needs a bound cache service; without one nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(selectedTrack);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Both groups start the selected track.
                    playTrackAt(selectedTrack);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // pause
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedTrack)) {
                        // Pause and stop act only when the service holds this playlist and the
                        // selected row is its current track.
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    // stop
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedTrack)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    // rewind the track to the start
                    if (audioService != null && playlist != null) {
                        // The current track of this playlist seeks to 0 and has its cached size
                        // reset; any other track only has its size reset, and only with a bound
                        // cache service. The list is redrawn after either change.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getUri(selectedTrack), 0);
                            }
                            refreshAdapter = true;
                        } else if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(selectedTrack), 0);
                            refreshAdapter = true;
                        }
                        if (refreshAdapter) {
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    // remove from the cache
                    if (playlist != null) {
                        // Deletion goes straight to a bound cache service or, without one, through
                        // a DELETE intent.
                        AudioItem item2 = playlist.getItem(selectedTrack);
                        if (item2 != null) {
                            if (cacheService == null) {
                                intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item2.uri);
                                startService(intent);
                            } else {
                                cacheService.deleteCachedFile(item2.uri);
                            }
                        }
                    }
                    break;
                // Unknown groups go to the superclass.
                default: return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Expands the refresh entry's action view. Before onCreateOptionsMenu has run refreshItem is
     * null and the request is remembered in refreshSpinning instead; e.g. onCreate calls this
     * while the manager expands, and onCreateOptionsMenu finds the flag and calls again with
     * refreshItem set, which clears it.
     */
    private void startRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinning = false;
    }

    /**
     * Registers an empty playlist template with the manager, then asks it to fill the template
     * from the four resource arrays and save the result to the JSON file; PLAYLIST_EXPANDED brings
     * the list back and stops the spinner.
     */
    private void expandPlaylist() {
        Intent serviceIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1588166779_43e6aa5b91_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1588166779_43e6aa5b91/playlist_0";
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = this.getClass().getName();
        // The intent carries only resource ids, the file name and the save flag; the playlist
        // itself travels through setCurrentPlaylist, called before startService.
        Audioplayer_1588166779_43e6aa5b91_PlaylistManager.setCurrentPlaylist(expander.build());
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1588166779_43e6aa5b91_track_files);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1588166779_43e6aa5b91_track_titles);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1588166779_43e6aa5b91_track_descriptions);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1588166779_43e6aa5b91_track_types);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588166779_43e6aa5b91_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);

        startRefreshSpinner();
    }

    /**
     * As with expanding, the playlist reaches the manager through setCurrentPlaylist before the
     * SAVE intent; the intent names only the file.
     */
    private void savePlaylist() {
        Intent serviceIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1588166779_43e6aa5b91_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588166779_43e6aa5b91_playlist.json");
        Audioplayer_1588166779_43e6aa5b91_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * The result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
     * receiver expand the playlist from resources.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent serviceIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1588166779_43e6aa5b91_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588166779_43e6aa5b91_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter on first use, otherwise swaps in the current playlist; then restores the
     * saved scroll position and serves a pending autoplay.
     */
    private void refreshAdapter() {
        if (playlistView == null) {
            return;
        }
        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1588166779_43e6aa5b91));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Parsed as isStopped() || (isPaused() && !samePlaylist): a stopped service plays
                // the track, a paused session of another playlist is replaced, and a paused
                // session of this playlist is kept.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                // Cleared even when nothing was played, so the request never fires later.
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Before API 23 (M) there is no runtime check for write-settings access, so it counts as
     * granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * Remembers the action and track, then offers to open the system screen for this package's
     * write-settings access; request code 50 routes the return to onActivityResult. Declining or
     * canceling clears the pending request.
     */
    private void requestWriteSettingsPermission (int type, int idx) {
        // save the parameters for later
        pendingRequestCode = type;
        pendingRequestArg = idx;

        // The application doesn't have permission to change system settings
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            default :
                            // default shares the negative case, so any button other than OK clears
                            // the request.
                            case DialogInterface.BUTTON_NEGATIVE : {
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE : {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                                startActivityForResult(intent, 50);
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                    }
                });
    }

    /**
     * On return from the settings screen the access is checked again; if granted and a request is
     * pending the storage step runs next, otherwise the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRequestArg != -1) {
                    handleStoragePermission(pendingRequestCode, pendingRequestArg);
                }
            } else {
                pendingRequestCode = -1;
                pendingRequestArg = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Second step of setting a sound. Without storage permission it either explains first or asks
     * directly, using the action type 1, 2 or 3 as request code so onRequestPermissionsResult can
     * map the answer back. With permission it sets the sound at once and clears the pending
     * request.
     */
    private void handleStoragePermission (final int type, final int idx) {
        // save the parameters for later
        pendingRequestCode = type;
        pendingRequestArg = idx;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The application doesn't have permission to write to external storage, so ask for it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation dialog
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            // OK asks for the permission with the stored action as request code;
                            // any other button clears the request.
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    default :
                                    case DialogInterface.BUTTON_NEGATIVE : {
                                        pendingRequestCode = -1;
                                        pendingRequestArg = -1;
                                        break;
                                    }
                                    case DialogInterface.BUTTON_POSITIVE : {
                                        ActivityCompat.requestPermissions(Audioplayer_1588166779_43e6aa5b91.this,
                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission directly
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            switch (type) {
                case 1:
                    setRingtoneOrSound(idx, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneOrSound(idx, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneOrSound(idx, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingRequestArg = -1;
        }
    }

    /**
     * Request codes 1, 2 and 3 are the action types from handleStoragePermission, and
     * pendingRequestArg holds the track index. An empty result array or a denial does nothing; the
     * pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingRequestArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingRequestArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingRequestArg, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    /**
     * True when the device reports a phone type, and also when no TelephonyManager is returned;
     * PHONE_TYPE_NONE gives false, which hides the ringtone entry and refuses ringtones.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps the three RingtoneManager types to display names for error toasts; any other value
     * throws IllegalArgumentException. Only those three are passed within this class.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        return getString(resId);
    }

    /**
     * Returns "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and for ringtones a phone; each failure shows its own toast. Otherwise SetRingtoneService
     * gets the item, the playlist folder and the ringtone type, and its result broadcasts reach
     * SetRingtoneReceiver.
     */
    private void setRingtoneOrSound(int which, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item2 = null;
            if (playlist.isValidIndex(which)) {
                item2 = playlist.getItem(which);
            }
            if (item2 != null) {
                if (item2.type.isLive()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", item2);
                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the position from this activity's private preferences, defaulting to row 0.
     */
    private void restoreListIndex() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, 0 when none is fully visible, plus the playlist's
     * playback state name and current index. commit() writes synchronously, so the values are
     * stored before the activity continues.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Selects the row in the playlist, hands the playlist to the service and sends a PLAY intent
     * with that index. Nothing is sent when the adapter has no item at that index or no service is
     * connected.
     */
    private void playTrackAt(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }

        AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
        AudioItem item2 = adapter != null ? (AudioItem) adapter.getItem(which) : null;
        if (item2 != null && audioService != null) {
            audioService.setPlaylist(playlist); // update service playlist
            audioService.startPosition = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audioplayer_1588166779_43e6aa5b91.this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", which);
            startService(intent);
            // Nulling titleView makes refreshPlaybackUi retitle from the service.
            titleView = null;
            // Without a binding the same PLAY intent is reused for bindService and
            // onServiceConnected redraws once connected; with one the redraw happens now.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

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
     * statusText is set first, so the text is kept for saved state even when no title view exists.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * False for a null URI and for the URI that failed last, true otherwise.
     */
    private boolean differsFromLastBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * True when the service holds a playlist isSameAs this one, whether it is playing, paused or
     * stopped.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private void startTimeBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Stops the blinker and forces the time visible, so it never stays hidden; skipped while the
     * time view has not been looked up.
     */
    private void resetTimeBlink() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    // hands the given playlist to the service, keeping the current track when it moved
    private void syncServicePlaylist(Playlist appPlaylist) {
        // Leaves the service alone when its playlist neither matches the current one nor isSameAs
        // the new one. Otherwise, if the service's index is -1 or no longer points at the item it
        // plays, that item is looked up in the new list by indexOf, then by URI; a track moved
        // from index 2 to 5 gives 5. The index is set only when valid, the service's state is
        // copied, and the new list is handed over.
        if (audioService != null && appPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.ensureInitialized();
                if (!svcPlaylist.matches(playlist)) {
                    if (!svcPlaylist.isSameAs(appPlaylist)) {
                        return;
                    }
                    // change track index if currently playing track was moved
                    int currentTrack = svcPlaylist.getCurrentIndex();
                    if (currentTrack == -1 ||
                            !AudioItem.isSameItem(svcPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem itemInfo = audioService.getCurrentItem();
                        if (itemInfo != null) {
                            currentTrack = appPlaylist.indexOf(itemInfo);
                            if (currentTrack == -1) {
                                currentTrack = appPlaylist.indexOfUri(itemInfo.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (appPlaylist.isValidIndex(currentTrack)) {
                        appPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                appPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(appPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Pause shows only while playing this playlist; in every other case Play shows.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean thisPlaylist = isPlaying && isPlayingThisPlaylist();

        // Show either the Play button or the Pause button depending on whether
        // the activity's playing this playlist or not, respectively.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (thisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (thisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the controls from the service. Without a service holding this playlist everything
     * resets to "0:00", no_track and Play. Otherwise the seek bar is enabled and filled from
     * duration and position once the service has a track, the progress updater starts while
     * playing, and a seek listener is attached.
     */
    private void refreshPlaybackUi() {
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetTimeBlink();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                progressBar.setEnabled(true);

                // only set the seek bar once the service has prepared the track
                if (audioService.hasTrack()) {
                    progressBar.setMax(audioService.getDuration());
                    // Retitles when the title view was just reset, when no title is stored, or
                    // when it still shows the no_track placeholder; a title set by a broadcast is
                    // kept.
                    if (titleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPos = audioService.getCurrentPosition();
                    String str = null;
                    if (seekPos != -1) {
                        progressBar.setProgress(seekPos);
                        str = TimeFormatter.format(seekPos);
                    } else {
                        progressBar.setProgress(0);
                        str = "0:00";
                    }
                    setCurrentTimeText(str);
                    int totalTime = audioService.getDuration();
                    str = null;
                    // A duration of -1 shows "0:00".
                    if (totalTime != -1) {
                        str = TimeFormatter.format(totalTime);
                    } else {
                        str = "0:00";
                    }
                    setTotalTimeText(str);
                    if (audioService.isPlaying()) {
                        // Starts the once-per-second updater chain; progressUpdater keeps
                        // reposting itself while playing.
                        progressBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    progressBar.setProgress(0);
                }

                // Only user moves seek, and only while the service holds this playlist; the time
                // label follows the thumb either way.
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) audioService.seekTo(progress);
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });

                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * -1 means read the text colour of the toolbar theme, keeping the previous primaryColor when
     * no theme is set; any other value is used directly. accentColor is the theme's secondary
     * colour derived from primaryColor, or primaryColor itself without a theme. Controls and texts
     * get primaryColor, the shuffle and repeat icons accentColor.
     */
    private void applyThemeColors(int primaryColor) {
        if (primaryColor == -1) {
            int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                this.primaryColor = primaryColor;
            }
        } else {
            this.primaryColor = primaryColor;
        }
        accentColor = this.primaryColor;
        int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), this.primaryColor);
        }
        ImageView controlIcon = (ImageView) findViewById(R.id.play);
        if (controlIcon != null) {
            controlIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        controlIcon = (ImageView) findViewById(R.id.pause);
        if (controlIcon != null) {
            controlIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }
        controlIcon = (ImageView) findViewById(R.id.prev);
        if (controlIcon != null) {
            controlIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        controlIcon = (ImageView) findViewById(R.id.next);
        if (controlIcon != null) {
            controlIcon.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        controlIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (controlIcon != null) {
            controlIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        controlIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (controlIcon != null) {
            controlIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(this.primaryColor);
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) return;
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the row position and its group id the action onContextItemSelected
     * dispatches on. Track info needs an item at that position, the ringtone entry a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotification) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarm) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Ignores every broadcast unless the service holds this playlist, then updates title, buttons,
     * seek bar and time label from the service's state, position, now-playing text and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                // Only handle this broadcast if we're playing this playlist
                return;
            }

            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
                String str = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; Enum.valueOf throws on
                // anything else, null included.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(str);
                switch (state) {
                    // Preparing shows Pause and zeroes the bar and time for the track that has not
                    // started yet.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        resetTimeBlink();
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        if (progressBar == null) {
                            progressBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayButtons(false);
                        resetTimeBlink();
                        // A stopped track blanks the title, but an existing no_track placeholder
                        // stays.
                        if (statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // A full refresh sets the bar's maximum for the new track and restarts the
                        // progress updater.
                        refreshPlaybackUi();
                        updatePlayButtons(true);
                        resetTimeBlink();
                        break;
                    case Paused:
                        updatePlayButtons(false);
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn on each state change so they can reflect the new playback
                // state.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    int seekPos = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackName = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder; a real text that arrives while the
                // service is stopped and a real title already shows becomes blank instead.
                if (trackName == null || trackName.length() == 0) {
                    trackName = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    trackName = "";
                }
                setTrackTitle(trackName);
            } else if ("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
                // Error messages replace the title; a missing message leaves it as is.
                String msg = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
                if (msg != null) setTrackTitle(msg);
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action)) {

            }
        }

    }

    /**
     * Receives the playlist manager's results. Loaded and expanded lists replace the local one,
     * keep the current modes, are synced into the service and redrawn; an unloaded list is rebuilt
     * by expanding; an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced below, so it compares against the old
                // playlist. It is true when the service has no playlist or holds one that
                // isSameAs with the old one. It is false when no service is bound.
                boolean playlistChanged = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                // Modes are read before the playlist is replaced, so the new list inherits the
                // ones in use.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loaded = Audioplayer_1588166779_43e6aa5b91_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    updateModeIcons();
                    // The loaded list is saved straight back through the manager, which also makes
                    // it the manager's current playlist.
                    savePlaylist();
                    // playlistChanged is false without a service, so audioService is never null
                    // here.
                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();

                    if (audioService != null && isPlayingThisPlaylist()) {
                        // Sync the blink with the service status
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            startTimeBlink();
                        }
                    }
                }
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports no loaded playlist, it is rebuilt from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistChanged = audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expanded = Audioplayer_1588166779_43e6aa5b91_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    updateModeIcons();
                    // No save here: expandPlaylist already asked the manager to save after
                    // expanding.
                    if (playlistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                stopRefreshSpinner();
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588166779_43e6aa5b91.PlaylistManager.broadcast.ERROR".equals(action)) {
                String str = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
                if (str != null) {
                    // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // gets a reaction.
                    PlaylistStatus status = PlaylistStatus.valueOf(str);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sets the mode on the local playlist and reshuffles it, then on the service's playlist, which
     * is shuffled only when hasSameOrder reports a different order or there is no local list. When
     * the service holds the very instance just shuffled, hasSameOrder compares it with itself. The
     * mode is stored under "PLAYLIST_MODE" and an optional toast shown.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {

        if (playlist != null) {

            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {

            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {

                svcPlaylist.shuffleMode = mode;
                if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !svcPlaylist.hasSameOrder(playlist) : true)) {
                    svcPlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Applies the mode to the service and the local playlist, updates the icon, stores it under
     * "REPEAT_MODE" and shows an optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {

        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.repeatMode = mode;

        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * SHUFFLE tints the icon with primaryColor; every other mode restores the shuffle drawable
     * tinted with accentColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable; ONE_TRACK and ALL_TRACKS end tinted with
     * primaryColor, the other modes with accentColor. In ALL_TRACKS the second setColorFilter call
     * replaces the first.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Null or empty messages are skipped.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by BUTTON_POSITIVE and
     * BUTTON_NEGATIVE; dismissing by back or outside touch goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * A named preferences file for shuffle and repeat modes, separate from getPreferences, which
     * holds the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored preference wins. readSavedRepeatMode returns OFF when nothing is stored, so the
     * playlist, service and OFF fallbacks apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = null;
        mode = readSavedRepeatMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Same precedence for shuffle: the stored value, defaulting to SEQUENTIAL, then playlist,
     * service and SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        mode = readSavedShuffleMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * The stored string comes from mode.name() in setRepeatMode; Enum.valueOf throws if it names
     * no constant.
     */
    private Playlist.RepeatMode readSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String str = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(str);
        }
        return mode;
    }

    /**
     * Same for shuffle, under "PLAYLIST_MODE", written by setShuffleMode.
     */
    private Playlist.ShuffleMode readSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String str = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(str);
        }
        return mode;
    }
}

/*
 * Shows a playlist of audio tracks in a RecyclerView, with a control bar for play, pause,
 * previous, next, shuffle, repeat and seeking, and drives playback through a bound AudioService
 * using intents and direct calls. The playlist is built straight from resource arrays, or a
 * PlaylistManager service loads, expands and saves it as a JSON file and reports back through
 * local broadcasts. PlaylistManagerReceiver installs each result and reconciles it with the
 * playlist the service is playing. A per-track context menu offers track info, ringtone,
 * notification and alarm sounds, sharing and cache actions; setting a sound passes through a
 * write-settings check, then the storage permission, then SetRingtoneService. Service binding and
 * receiver registration happen in onStart and are undone in onStop, and the track-info dialog
 * state goes into the saved Bundle so the dialog survives recreation.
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

public class Audioplayer_1588167499_d25e2354ff
    extends AndromoActivity
    implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener
{
    /**
     * Static, so every instance of this activity shares it; isParentReachable is its only caller
     * here, and it passes the "material" key.
     */
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * A value of -1 means unset; onCreate replaces it with the app accent color, which is later
     * passed to AppInfo.getAppName when share text falls back to the app name.
     */
    int defaultColor = -1;
    private int toolbarColor;
    /**
     * Holds a set-as-sound request while it waits on a dialog, the system settings screen or a
     * permission result. The value 1, 2 or 3 matches the context menu group (ringtone,
     * notification, alarm), and -1 means no request is pending.
     */
    private int pendingRequestCode = -1;
    /**
     * The playlist index the pending sound request applies to, or -1; it is set and cleared
     * together with pendingRequestCode.
     */
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;
    /**
     * True once onServiceConnected has run. Together with serviceBinding it stops onStart from
     * binding twice and tells onStop that it must unbind.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService is called and cleared only in onStop, so it stays true after the
     * connection succeeds.
     */
    private boolean serviceBinding = false;
    /**
     * Computed by Playlist.isExpandable from the track types and files. It decides whether
     * onCreate and onRestart go through the PlaylistManager and whether onStop saves the playlist
     * file, and it is carried through the saved Bundle.
     */
    private boolean playlistExpandable;
    /**
     * The four option flags below gate the matching context menu entries in both
     * onCreateContextMenu and onContextItemSelected; showShareAction decides whether the toolbar
     * share item is kept.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    private TextView trackTitleView;
    /**
     * The last text passed to setTrackTitle, kept even when the view is missing. Comparing it with
     * the no_track string decides whether later updates may replace or clear the title, and it is
     * saved across recreation.
     */
    private String statusText;
    /**
     * Flipped on every blinker tick so the current-time label alternates between hidden and shown.
     */
    private boolean blinkState = false;
    /**
     * Created while the activity is being constructed, so posted runnables run on the main thread;
     * track-info callbacks use it to show and remove dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start.
     * It is consumed once, by onServiceConnected or refreshPlaylistView, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * When true and no explicit track is given, track 0 is played once the playlist and service
     * are both available.
     */
    private boolean autoPlayPending;
    private int displayRotation = -1;
    private SeekBar seekBar;
    /**
     * True while the track-info dialog (id 2) is on screen; the dialog's OK and cancel handlers
     * clear it.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState and reapplied by a post
     * in onPrepareDialog once the layout exists.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings below are the dialog's contents. They are filled by prepareTrackInfo
     * or the file and asset info callback, and saved and restored so the dialog can be rebuilt
     * after recreation.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched, or null. It is saved under "GettingTrackInfo", and
     * onCreate treats a restored non-null value as a fetch that was underway.
     */
    AudioItem pendingItem;
    /**
     * The running info task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    BackgroundTask pendingTask;
    /**
     * The URI of the last live stream whose status query returned no info. isNewHtml compares
     * against it so that stream is not queried again; volatile makes a write from a callback
     * visible to later readers on other threads.
     */
    volatile String lastBadHtml;
    /**
     * When false, onCreateOptionsMenu removes the refresh item; it is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show refresh progress made before the menu existed, so
     * onCreateOptionsMenu can replay it.
     */
    private boolean progressWhenReady;
    /**
     * Set while the activity is torn down for a configuration change and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * The list's playlist. After onServiceConnected it can be the same object as the service's
     * playlist, in which case index and state changes are shared with the service.
     */
    private Playlist playlist;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Non-null only after onCreateOptionsMenu has kept the refresh item; showRefreshItem and
     * hideRefreshItem expand and collapse its action view.
     */
    private MenuItem refreshMenuItem;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Used by onStart and playTrack to bind the playback service. Its callbacks either hand the
     * service this activity's playlist or adopt the service's equal playlist, then replay any
     * pending autoplay.
     */
    private ServiceConnection playbackConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The service comes out of the binder's serviceRef; the later null checks on
            // audioService allow for it being absent.
            audioService = ((AudioService)((ServiceBinder)service).serviceRef.get());
            serviceBound = true;
            refreshPlayerControls();

            // Reconnecting to playback of this playlist that is already paused restarts the
            // blinking time label, so the paused state stays visible.
            if ((audioService != null) && (isPlayingPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // If the service holds no playlist or an empty one, it receives this activity's
            // playlist without auto-start and from position 0.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
                {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);

                } else if (playlist.isSameAs(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                    AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // The pending autoplay runs only now that a service exists, and is cleared so a
                // later rebind does not replay it. For example, with AutoPlayTrack 2, playTrack(2)
                // runs and autoPlayTrack becomes -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The icons are refreshed here because getShuffleMode and getRepeatMode may fall back
            // to the service's modes when no preferences object is available.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only serviceBound is cleared. serviceBinding stays true, so onStart does not bind
            // again and onStop still unbinds.
            serviceBound = false;
        }
    };
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cache service is unwrapped from the binder the same way as the playback service.
            cacheService = ((AudioCacheService)((ServiceBinder)service).serviceRef.get());
            cacheBound = true;
            // The target cache file is selected first, then this activity's own cache file is
            // passed to mergeAndDelete.
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1588167499_d25e2354ff_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // playbackTimer is dropped together with the cache binding.
            playbackTimer = null;
        }
    };
    private CacheSyncTask cacheTask;
    private AudioCacheCallbacks playbackTimer;
    /**
     * normalColor tints active controls and themeColor tints inactive indicators; both are
     * recomputed by applyThemeColors.
     */
    private int normalColor = -536870913;
    private int themeColor = -536870913;
    // Toggles the current time label on each tick while playback is paused.
    private Blinker blinker = new Blinker(new Runnable()
    {
        @Override
        public final void run()
        {
            if (timeCurrentView != null) {
                TextView timeView;
                int visibility;
                // The first tick after start finds blinkState false, hides the label and sets the
                // flag true; the next tick shows the label again.
                if (blinkState) {
                    timeView = timeCurrentView;
                    visibility = View.VISIBLE;
                } else {
                    timeView = timeCurrentView;
                    visibility = View.INVISIBLE;
                }

                timeView.setVisibility(visibility);
                blinkState = (!blinkState);
            }
        }
    });
    /**
     * A single Toast is reused so that rapid messages replace each other instead of queueing.
     */
    private Toast toast = null;
    /**
     * Updates the seek bar and elapsed time, then reposts itself every 1000 ms while the service
     * reports playing, so the chain ends by itself once playback stops.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 shows "0:00" instead of formatting the value.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeCurrent("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds "title (artist, album, year)", leaving out empty parts, then adds the URI for remote
     * items and wraps the result in the listening_to string. For example, title "Song", artist
     * "A", no album and year "1999" give "Song (A, 1999)".
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0))
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                // Each part is present only when it is non-null and non-empty, recorded as 0 or 1.
                int hasYear = 0;
                int hasArtist;
                if ((artist != null) && (artist.length() > 0)) {
                    hasArtist = 1;
                } else {
                    hasArtist = 0;
                }

                int hasAlbum;
                if ((album != null) && (album.length() > 0)) {
                    hasAlbum = 1;
                } else {
                    hasAlbum = 0;
                }

                if ((year != null) && (year.length() > 0)) {
                    hasYear = 1;
                }

                // Parentheses are added only when at least one detail is present; otherwise the
                // bare title is used.
                if ((hasArtist != 0) || (hasAlbum != 0) || (hasYear != 0)) {
                    String titleWithDetails = title + " (";
                    // The first present detail has no leading comma; an album-only item with a
                    // year gives "Song (Album, 1999)".
                    if (hasArtist != 0)
                    {
                        titleWithDetails = titleWithDetails + artist;
                        if (hasAlbum != 0)
                        {
                            titleWithDetails = titleWithDetails + ", " + album;
                        }
                        if (hasYear != 0)
                        {
                            titleWithDetails = titleWithDetails + ", " + year;
                        }
                    }
                    else if (hasAlbum != 0)
                    {
                        titleWithDetails = titleWithDetails + album;
                        if (hasYear != 0)
                        {
                            titleWithDetails = titleWithDetails + ", " + year;
                        }
                    }
                    else if (hasYear != 0)
                    {
                        titleWithDetails = titleWithDetails + year;
                    }

                    title = titleWithDetails + ")";
                }

                text = title;
                // Remote items get their web address appended after a space.
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }

                    text = text + item.uri;
                }
            } else {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.uri;
                }
            }
        }

        // Even an empty text is substituted into the listening_to resource, so the returned string
        // is whatever that format yields.
        return getString(R.string.listening_to, text);
    }

    /**
     * Stores the request first so that the dialog and permission callbacks can find it. With the
     * permission already granted it applies the sound at once: code 1 is ringtone, 2 notification
     * and 3 alarm; other codes only clear the request.
     */
    private void checkStoragePermissionAndSet(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // Setting a sound needs the external-storage write permission.
        int permission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // When Android advises showing a rationale, the confirm dialog comes first; otherwise
            // the system request goes out directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // One listener serves both dialog buttons. Any other value is treated as a
                        // refusal.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code comes back in onRequestPermissionsResult, which
                                // calls setAsSound with pendingTrackIndex.
                                ActivityCompat.requestPermissions(Audioplayer_1588167499_d25e2354ff.this,
									new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });

            } else {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
            }

        } else {
            // Example: code 2 with track 5 calls setAsSound(5, TYPE_NOTIFICATION).
            switch (requestCode) {
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // On the granted path the request is finished, so the pending values are cleared here.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the PlaylistManager to load the saved JSON playlist if it is younger than maxAgeMillis.
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, and
     * the second one triggers an expand.
     */
    private void startPlaylistLoad(long maxAgeMillis)
    {
        Object intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.LOAD", null, this, Audioplayer_1588167499_d25e2354ff_PlaylistManager.class);
        ((Intent)intent).putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167499_d25e2354ff_playlist.json");
        ((Intent)intent).putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService((Intent)intent);
    }

    /**
     * Clears the pending fetch and posts the dialog swap to the handler, so callbacks from
     * background tasks still change dialogs on the main thread: the progress dialog (3) is removed
     * and the info dialog (2) is shown from the top.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info)
    {
        pendingTask = null;
        pendingItem = null;
        if (handler != null)
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(3);
                    prepareTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
    }

    /**
     * Fills the dialog fields for a live stream. Real stream info puts the song title two line
     * breaks under the item title and builds five status lines; no info, or the shared empty
     * instance, leaves only the item title.
     */
    private void prepareTrackInfo(AudioItem item, StreamInfo info)
    {
        String streamDetails = "";
        // The empty instance is recognised by reference, so only the object returned by
        // StreamInfo.empty() counts as no info.
        if ((info != null) && (info != StreamInfo.empty()))
        {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = (item.title + lineSeparator + lineSeparator + info.getSongTitle());
            } else {
                trackInfoTitle = item.title;
            }
            int statusResId;
            // A non-zero status selects the online text, zero the offline one.
            if (info.status != 0) {
                statusResId = R.string.metadata_status_online;
            } else {
                statusResId = R.string.metadata_status_offline;
            }
            String statusLine = getString(statusResId);
            String listenersLine = getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
            String peakLine = getString(R.string.metadata_peak_listeners, info.peakListeners);
            String maxLine = getString(R.string.metadata_max_listeners, info.maxListeners);
            String bitrateLine = getString(R.string.metadata_bitrate, info.bitrate);

            streamDetails = statusLine + lineSeparator + listenersLine + lineSeparator + peakLine + lineSeparator + maxLine + lineSeparator + bitrateLine;
        }else{
            trackInfoTitle = item.title;
            streamDetails = "";
		}

        // Stream results never have artist, album or year, so those sections are cleared and then
        // hidden in onPrepareDialog.
        trackInfoShoutcast = streamDetails;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Returns false for a null URI or for the URI remembered as failed; while lastBadHtml is null,
     * any non-null URI counts as new.
     */
    private boolean isNewHtml(String uri)
    {
        return (uri != null) && (!uri.equals(lastBadHtml));
    }

    /**
     * Remembers the request and asks whether to open the system write-settings screen. A positive
     * answer starts that screen with request code 50, which onActivityResult picks up to continue
     * the flow; any other outcome drops the request.
     */
    private void requestWriteSettings(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // The screen is opened for this app's own package.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                }
            }
        }
                , new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    // Carries the current track of the service's playlist over to a newly loaded playlist.
    private void syncPlaylist(Playlist newPlaylist)
    {
        // Nothing happens without a service or a new playlist; if the service has no playlist, the
        // new one is handed over directly.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Playlist state is initialised before the playlists are compared.
                Playlist.ensureInitialized();
                // If the service's playlist matches the current list playlist, index recovery is
                // skipped. Otherwise, unless it is the same as the new playlist, the service keeps
                // what it plays and the method returns early.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's current index is used only if it still points at the service's
                    // current item. If not, the item is searched in the new playlist, first as an
                    // object and then by URI; for example, a track moved from index 3 to 5 is
                    // found at 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || (!AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index not found (-1) or out of range leaves the new playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied so the list shows the same state the service has.
                newPlaylist.playbackState = audioService.getState();
            }
            // The service then plays from the new playlist, from position 0.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * A color of -1 means the text color is taken from the toolbar theme; any other value is used
     * as normalColor directly. themeColor is derived from normalColor as the toolbar theme's
     * secondary color, or equals normalColor when no toolbar theme is set.
     */
    private void applyThemeColors(int color)
    {
        int themeResId;
        // If the color is -1 and no toolbar theme exists, normalColor keeps its previous value.
        if (color == -1)
        {
            themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                normalColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            normalColor = color;
        }

        themeColor = normalColor;

        themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            themeColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), normalColor);
        }

        // Playback buttons, title and times get the active color.
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(normalColor);
        }

        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(normalColor);
        }

        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        // The shuffle and repeat indicators start in the inactive color; updateShuffleIcon and
        // updateRepeatIcon retint them for the active modes.
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(normalColor);
    }

    /**
     * Checks in order: mounted storage, a playlist, a valid index, a non-live item, and for
     * ringtones a device with telephony. Only when every check passes does it start
     * SetRingtoneService with the item, the playlist folder and the sound type; each failure shows
     * its own long toast.
     */
    private void setAsSound(int trackIndex, int soundType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    // Live streams cannot be saved as a sound; the toast names the requested sound
                    // type.
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else if ((!canSetRingtone()) && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up once and cached; onStop does not clear this cache.
     */
    private void setTimeTotal(String time)
    {
        if (timeTotalView == null) {
            timeTotalView = ((TextView)findViewById(R.id.time_total));
        }
        if (timeTotalView != null)
            timeTotalView.setText(time);
    }

    /**
     * Marks the index as current in the list playlist first, so the index changes even when
     * playback cannot start. The item comes from the adapter, and playback starts only when both
     * an item and a service exist.
     */
    private void playTrack(int index)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // recyclerView is used here without a null check.
        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem item;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        else {
            item = null;
        }
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);
            // The play action goes to the service class with the chosen index in TRACK_INDEX.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes refreshPlayerControls look it up again and
            // rewrite the title for the new track.
            trackTitleView = null;
            // If the service is not bound, the same intent is used to bind it, and
            // onServiceConnected refreshes the controls.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerControls();
            }
        }
    }
    private void setTimeCurrent(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = ((TextView)findViewById(R.id.time_current));
        }
        if (timeCurrentView != null)
            timeCurrentView.setText(time);
    }

    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getSoundTypeName(int soundType)
    {
        int nameResId = 0;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(nameResId);
    }

    /**
     * statusText is updated even when the title view is not found, so later comparisons still see
     * the latest title.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = ((TextView)findViewById(R.id.track_title));
        }
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Publishes a new expander playlist as the manager's current playlist, then sends EXPAND with
     * the resource arrays, the file name and save-after-expanding. Progress shows until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void startPlaylistExpand()
    {
        Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588167499_d25e2354ff_PlaylistManager.class);

        // The name, type and id match the playlist built directly in onCreate, and the modes come
        // from the stored preferences.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1588167499_d25e2354ff/playlist_8";
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // This must be set before the intent is sent so that the manager works on this playlist.
        Audioplayer_1588167499_d25e2354ff_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588167499_d25e2354ff_track_files);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588167499_d25e2354ff_track_titles);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588167499_d25e2354ff_track_descriptions);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588167499_d25e2354ff_track_types);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167499_d25e2354ff_playlist.json");
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshItem();
    }

    /**
     * Creates the adapter on first use, with this activity as item click, context menu and
     * listener, and afterwards only swaps in the playlist. Scroll position is restored, then a
     * pending autoplay runs only if the service is stopped, or paused on a different playlist.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588167499_d25e2354ff));
        } else {
            AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if ((playlist != null) && (audioService != null)) {
            boolean samePlaylist;
            if (autoPlayTrack >= 0) {
                samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Example: if the service is playing another playlist, it is neither stopped nor
                // paused, so nothing plays, but the pending track is still cleared.
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
                    playTrack(autoPlayTrack);
                }
                // autoPlayTrack is cleared whether or not playback started.
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }
    /**
     * Stored under the AudioActivity name rather than this class, holding the REPEAT_MODE and
     * PLAYLIST_MODE keys.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Order of sources is stored preference, then list playlist, then service, then OFF.
     * loadRepeatMode falls back to OFF when the key is missing, so the later sources are reached
     * only without a preferences object.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Enum.valueOf throws IllegalArgumentException if the stored string is not a
            // RepeatMode name.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the inactive themeColor, and SHUFFLE tints the current
     * drawable with normalColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode)
    {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
			int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = themeColor;
                    break;
                case SHUFFLE:
                    color = normalColor;
                    break;
				default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
					return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the list playlist and, separately, to the service's playlist, then
     * stores it and shows the message. When both refer to one shared object, the first shuffle
     * already changed the order, so hasSameOrder stops a second shuffle.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Object target = null;
        if (audioService != null) {
            target = audioService.getPlaylist();
        }
        // With no list playlist, the service's playlist is always shuffled when switching to
        // SHUFFLE.
        if (target != null) {
            ((Playlist)target).shuffleMode = mode;
            if ((mode == Playlist.ShuffleMode.SHUFFLE) &&
				    (playlist != null ? !((Playlist)target).hasSameOrder(playlist) : true)) {
                ((Playlist)target).shuffle();
            }
        }
        updateShuffleIcon(mode);
        target = getPrefs();
        if (target != null) {
            SharedPreferences.Editor editor = ((SharedPreferences)target).edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getShuffleMode reads the new value right away.
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Reads "listIndex" from this activity's own preferences file, defaulting to the top of the
     * list.
     */
    private void restoreListPosition()
    {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's state name and current track.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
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
     * The seek bar is looked up again if onStop dropped it.
     */
    private void resetProgress()
    {
        if (seekBar == null) {
            seekBar = ((SeekBar)findViewById(R.id.seekbar));
        }
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    /**
     * True only when the service is playing a playlist that equals the list playlist; most UI
     * updates and broadcasts are gated on this.
     */
    private boolean isPlayingPlaylist()
    {
        return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Before Android M the write-settings permission is granted at install, so the check is true.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * A missing TelephonyManager counts as able; only a phone type of NONE blocks ringtones.
     */
    private boolean canSetRingtone()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it sets
     * progressWhenReady, so onCreateOptionsMenu does it later.
     */
    private void showRefreshItem()
    {
        int deferred = 1;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            deferred = 0;
        }
        progressWhenReady = (deferred != 0);
    }

    private void hideRefreshItem()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Re-reads every control from the service when it is playing this playlist: enables seeking,
     * sets max and position, updates the title if needed, and restarts the progress updater while
     * playing. Otherwise it resets everything to the no-track state and redraws the list.
     */
    private void refreshPlayerControls()
    {
        seekBar = ((SeekBar)findViewById(R.id.seekbar));
        if (seekBar != null)
            if ((audioService != null) && (isPlayingPlaylist())) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when the view is not cached, no title was set, or
                    // it shows no_track, so error messages set by broadcasts are kept.
                    if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int millis = audioService.getCurrentPosition();
                    String timeText;
                    if (millis != -1) {
                        seekBar.setProgress(millis);
                        timeText = TimeFormatter.format(millis);
                    } else {
                        seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    setTimeCurrent(timeText);

                    millis = audioService.getDuration();
                    setTimeTotal(millis != -1 ? TimeFormatter.format(millis) : "0:00");
                    // A new updater chain starts at each refresh while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // The listener is replaced on every refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                    {
                        // Calls to setProgress from code arrive with fromUser false and are
                        // ignored, so the updater never causes a seek.
                        if ((!fromUser) || (audioService == null)) {
                            return;
                        }
                        // Seeking reaches the service only if it still plays this playlist, but
                        // the time label follows the drag either way.
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setTimeCurrent(TimeFormatter.format(progress));
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar)
                    {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar)
                    {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // Redrawing the list clears any playing-row state the adapter shows.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
    }

    /**
     * False without a cache service or with an empty file name; otherwise it checks that the file
     * exists at the service's path.
     */
    private boolean isFileCached(String fileName)
    {
        boolean cached = false;
        if ((cacheService != null) && (fileName != null) && (fileName.length() > 0)) {
            cached = new File(cacheService.getFilePath(fileName)).exists();
        }
        return cached;
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service plays this playlist, so a service busy with another playlist still shows play.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = (playing) && (isPlayingPlaylist());
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null)
            if (showPause)
                playButton.setVisibility(View.GONE);
            else {
                playButton.setVisibility(View.VISIBLE);
            }

        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null)
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * OFF shows the plain repeat icon in the inactive color; ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both ending in normalColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode)
    {
        ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
        if (icon != null) {
			int color;
            switch (mode) {
                case OFF:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = themeColor;
                    break;
                case ONE_TRACK:
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = normalColor;
                    break;
				case ALL_TRACKS:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					icon.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					color = normalColor;
					break;
				default:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
					return;
            }
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service and on the list playlist, then updates the icon, stores the
     * mode with a synchronous commit and shows the message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Hands the list playlist to the manager as its current playlist, then asks it to write the
     * JSON file; the PLAYLIST_SAVED broadcast that may follow is not acted on.
     */
    private void savePlaylistFile()
    {
        Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.SAVE", null, this, Audioplayer_1588167499_d25e2354ff_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167499_d25e2354ff_playlist.json");

        Audioplayer_1588167499_d25e2354ff_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * One click listener serves both buttons, told apart by the which argument; back or touching
     * outside calls the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The label is made visible again so stopping mid-blink does not leave the time hidden.
     */
    private void stopBlinking()
    {
        if ((blinker != null) && (timeCurrentView != null)) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions, such as a row that is no longer bound, are ignored.
     */
    @Override
    public final void onItemClick(int position)
    {
        if (position < 0)
            return;
        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The item id carries the position and the group carries the action: 6 track info, 1 ringtone,
     * 2 notification, 3 alarm, 4 share. Track info is offered only when the item exists.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position)
    {
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a device with telephony, matching the check in
            // setAsSound.
            if ((showRingtoneOption) && (canSetRingtone())) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1588167499_d25e2354ff_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Delegates to the shared checker with the "material" key.
     */
    @Override
    protected boolean isParentReachable()
    {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Request 50 is the return from the write-settings screen. If permission was granted, the
     * saved request continues to the storage permission step; otherwise it is dropped. super runs
     * for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both pending values must still be set; a request cancelled earlier has cleared
                // them.
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1))
                    checkStoragePermissionAndSet(pendingRequestCode, pendingTrackIndex);
            }
            else
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play, pause and stop need a service; previous and next go to the
     * service only when it plays this playlist, and otherwise move the list's current track
     * locally.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // The service is given this playlist before the play intent, which starts at
                    // the current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    return;
                }
				// Without a service the click falls through and nothing happens.
				break;
            case R.id.pause:
                if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
                    return;
				}
				break;
            case R.id.stop:
                if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
                    return;
				}
				break;
            case R.id.prev:
                if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
                    // Without service playback, only the list's current index moves, and the list
                    // is redrawn so the highlighted row follows.
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            case R.id.next:
                if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            // Toggles between the two shuffle modes and shows the matching toast.
            case R.id.indicator_shuffle:
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
				return;
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
            case R.id.indicator_repeat:
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        // The item id carries the track index and the group id carries the action. These must
        // match the values set in onCreateContextMenu.
        int position = menuItem.getItemId();
        // An id of -1 is not a track position, so the item is passed to super.
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            // Sound actions first check write-settings. Example: without it,
            // requestWriteSettings(1, pos) opens the settings screen, onActivityResult(50) then
            // calls checkStoragePermissionAndSet(1, pos), and after a grant
            // onRequestPermissionsResult(1) calls setAsSound.
            case 1:
                if (showRingtoneOption)
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(1, position);
                    else
                        requestWriteSettings(1, position);
                break;
            case 2:
                if (showNotificationOption)
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(2, position);
                    else
                        requestWriteSettings(2, position);
                break;
            case 3:
                if (showAlarmOption)
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(3, position);
                    else
                        requestWriteSettings(3, position);
                break;
            // Shares the row's now-playing text as plain text, or shows an error when the playlist
            // or item is missing.
            case 4:
                if (showShareOption) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            String text = buildNowPlayingText(item);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Group 11 downloads a cacheable non-live track and plays it once the download is
            // done. The play intent and a playlist-load intent are wrapped as PendingIntents and
            // handed to the cache service, either through its binding or through a DOWNLOAD
            // intent.
            case 11:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if ((item != null) && (item.isCacheable()) && (!item.type.isLive()))
                    {
                        // Each PendingIntent gets its own request code from RequestCodes, so
                        // otherwise equal intents do not resolve to the same PendingIntent.
                        int playRequestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = item.title;
                        Intent playIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", currentPlaylist.id);
                        }

                        playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588167499_d25e2354ff_PlaylistManager.getActionPrefix());
                        if ((title != null) && (!title.isEmpty())) {
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", title);
                        }

                        // The nested load intent lets the play action reload this activity's
                        // playlist file when it runs.
                        Intent serviceIntent = Audioplayer_1588167499_d25e2354ff_PlaylistManager.createLoadIntent(this, "Audioplayer_1588167499_d25e2354ff_playlist.json");

                        playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), serviceIntent, 0));

                        // Request code playRequestCode was drawn before the nested intent's code, so
                        // the play intent and the load intent never share a request code.
                        PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                        // A null PendingIntent means the service action cannot be scheduled, which
                        // is reported with a toast.
                        if (playPendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.enqueueDownload(item.uri, false, true, playPendingIntent);
                            } else {
                                // Without a bound cache service, the download is requested by
                                // intent with AUTOPLAY true and the play PendingIntent attached.
                                serviceIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
                                serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(serviceIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                break;
            // Group 12 downloads without autoplay, by intent when the cache service is unbound or
            // by direct call when it is bound.
            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if ((item != null) && (item.isCacheable()) && (!item.type.isLive()))
                    {
                        Intent intent;
                        if (cacheService == null) {
                            intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
                            intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.downloadFile(item.uri);
                        }
                    }
                }
                break;
            // Group 13 cancels a download, which works only while the cache service is bound.
            case 13:
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        cacheService.cancelDownload(item.uri);
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen row.
            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop (16 and 17) act only when the chosen row is the current track of the
            // playlist the service plays.
            case 16:
                if ((audioService != null) && (playlist != null)) {
                    if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        startService(intent);
                    }
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null)) {
                    if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        startService(intent);
                    }
                }
                break;
            // Group 18 rewinds: the current track seeks to 0, and the cached item size is reset to
            // 0 when the cache service is bound.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean reset = false;
                    if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(position), 0);
                        }
                        reset = true;
                    } else if (cacheService != null) {
                        cacheService.setItemSize(playlist.getUri(position), 0);
                        reset = true;
                    }
                    // The list is redrawn only if something was reset.
                    if (reset) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Group 19 deletes the cached file, by intent without a bound cache service.
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCachedFile(item.uri);
                        }
                    }
                }
                break;
            // Group 6 records the item and shows the progress dialog; onPrepareDialog(3) then
            // starts the actual info fetch.
            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                break;
            // Handled groups return true even when their option flag blocked the action.
            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Order matters: the controls stub must be inflated before its buttons are looked up, saved
     * state is restored before the playlist source is chosen, and the theme colors are applied
     * last, after all views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Receivers are registered through this manager in onStart.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588167499_d25e2354ff_activity_title);

        // setInflatedId(NO_ID) keeps the inflated layout's own root id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // These lookups come after the inflate call so views from the inflated layout can be
        // found.
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // recyclerView is used without a null check here and in later methods, so the layout must
        // contain it.
        recyclerView = ((RecyclerView)findViewById(R.id.recycler));
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultColor == -1) {
            defaultColor = AppInfo.getAccentColor(this);
        }

        // Becomes true when an info fetch was interrupted by recreation.
        boolean fetchingTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key string must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
            fetchingTrackInfo = pendingItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The last title is shown before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // The autoplay extra is read only on a fresh start, so rotating the screen does not replay
        // it.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // autoPlayPending starts false on every creation, so only autoPlayTrack can trigger
        // autoplay from here.
        autoPlayPending = false;
        // If the manager is idle, an expandable playlist is loaded through it; otherwise the
        // playlist is built from resources and shown at once. If the manager is busy, its result
        // arrives through the receiver registered in onStart.
        if (!Audioplayer_1588167499_d25e2354ff_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588167499_d25e2354ff_track_types, R.array.Audioplayer_1588167499_d25e2354ff_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally a saved file up to 24 × 60 × 60 × 1000 = 86,400,000 ms old is accepted;
                // a maximum age of 0 is requested instead when an info dialog was showing or being
                // fetched.
                startPlaylistLoad(!showingTrackInfo && !fetchingTrackInfo ? 24L * (60L * (60L * 1000L)) : 0L);
            }
            else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1588167499_d25e2354ff/playlist_8";
                // fromResources builds the items from the file, title, description and type
                // arrays.
                expander = expander.fromResources(this, R.array.Audioplayer_1588167499_d25e2354ff_track_files, R.array.Audioplayer_1588167499_d25e2354ff_track_titles, R.array.Audioplayer_1588167499_d25e2354ff_track_descriptions, R.array.Audioplayer_1588167499_d25e2354ff_track_types);

                expander.type = Playlist.PlaylistType.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();
                refreshPlaylistView();
            }
        }
        else {
            // On recreation the restored flags are kept; only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = (needRefreshAction = Playlist.isExpandable(this, R.array.Audioplayer_1588167499_d25e2354ff_track_types, R.array.Audioplayer_1588167499_d25e2354ff_track_files));
            }
            // An expand already in progress keeps the refresh progress visible.
            if (Audioplayer_1588167499_d25e2354ff_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }
        // The volume keys change music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Loads the content ad into its container; onDelayedAdLoad repeats this.
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 takes the text color from the theme until onToolbarSwatchReady supplies actual
        // colors.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 is the track info view, kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach it. Dialog 3 is the indeterminate progress shown while info is
     * fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // Closing the dialog by OK or by cancel clears the flag, so it is
                                // not restored after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        // Cancelling stops the running task and removes dialog 3, so the next
                        // request builds it afresh.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }

        return super.onCreateDialog(id);
    }

    /**
     * The share item is forced into the toolbar, and the refresh item is kept only when the
     * playlist uses the manager. Refresh progress requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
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
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshItem();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Uses the base class overload that takes the inflater and a flag.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * The info task is cancelled and the service reference dropped, so callbacks arriving late
     * find no service.
     */
    @Override
    public void onDestroy()
    {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Items not handled here, including the shuffle items, which return false on purpose, are also
     * passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId()) {
            // The scroll position is saved before the expand replaces the list.
            case R.id.refresh:
                saveListPosition();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;

				break;
            case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
                }
				handled = true;
                break;
            // The repeat items count as handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Share prefers the service's now-playing text, plus the URI for remote items.
            // Otherwise it uses the list's current item, and as a last resort the listening_to
            // text with the app name.
            case R.id.share:

                String text = "";
                // Text equal to no_track is not shared.
                if ((audioService != null) && (audioService.hasTrack())) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    // As in buildNowPlayingText, the URI is appended only for items that
                    // are remote.
                    if ((currentItem != null) && (currentItem.isRemote())) {
                        if (text.length() > 0)
                            text = text + " ";
                        text = text + currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", text);
                startActivity(shareIntent);
                handled = true;
                break;
            default:
                handled = false;
        }

        // super gets a chance only for items not handled here.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The list position and playback state are saved on every pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * Dialog 2 fills each section and hides the heading, rule and text of any empty one. Dialog 3
     * starts the info fetch for pendingItem: a stream status query for live items, or an asset or
     * file tag reader otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title text.
                    textView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // A null artist is treated like an empty one, which also covers the null fields a
                // TrackInfo may carry.
                if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                // The stream section holds the status lines built by prepareTrackInfo.
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                final ScrollView scrollView;
                if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is restored in a post because the ScrollView has no laid-out
                        // content yet when the text has just been set.
                        scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }

                    }
                }

            }

        } else if (id == 3)
        {
            // Copied into a final local so the callbacks below use this item even after
            // pendingItem is cleared.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLive()) {
                    // A live stream whose URI previously failed skips the query and shows the
                    // empty info at once.
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask.LoadCallback streamCallback = new StreamInfoTask.LoadCallback()
                        {
                            @Override
                            public final void onLoaded(StreamInfo info)
                            {
                                // A stream that returned no status page is remembered so it is not queried again.
                                if (info == null) {
                                    lastBadHtml = item.uri;
                                    info = StreamInfo.empty();
                                }
                                showTrackInfo(item, info);
                            }

                            @Override
                            public final void onError(String url, int errorCode)
                            {
                                // The null result that follows records the failed stream.
                            }
                        };
                        // The task is stored so cancelling the dialog or destroying the activity
                        // can stop it.
                        StreamInfoTask streamTask = new StreamInfoTask(streamCallback);
                        pendingTask = streamTask;
                        streamTask.execute(item.uri);
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                // File and asset items read tags through a shared callback that removes the
                // progress dialog and opens dialog 2.
                pendingItem = item;
                InfoCallback infoCallback = new InfoCallback()
                {
                    @Override
                    public final void onTrackInfo(TrackInfo info)
                    {
                        pendingTask = null;
                        pendingItem = null;
                        removeDialog(3);
                        // A missing or blank tag title falls back to the item title; with no info,
                        // artist, album and year become empty.
                        if ((info != null) && (info.title != null) && (info.title.length() > 0)) {
                            trackInfoTitle = info.title;
                        } else {
                            trackInfoTitle = item.title;
                        }
                        trackInfoArtist = info != null ? info.artist : "";
                        trackInfoAlbum = info != null ? info.album : "";
                        trackInfoYear = info != null ? info.year : "";
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                // Asset paths are prefixed with the playlist folder when it is set; for example,
                // folder "music" and URI "a.mp3" open "music/a.mp3".
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                    pendingTask = assetTask;
                    try {
                        String path = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        if ((folder != null) && (!"".equals(folder))) {
                            path = folder + "/" + path;
                        }
                        assetTask.execute(getAssets().openFd(path));
                    } catch (IOException e) {
                        // If the asset cannot be opened, the dialog still appears with the item
                        // title and description only, posted to the main thread.
                        e.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null)
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    showTrackInfo(item, null);
                                }
                            });

                    }
                    return;
                }
                // Any other item is read by FileInfoTask using its URI.
                FileInfoTask fileTask = new FileInfoTask(infoCallback);
                pendingTask = fileTask;
                fileTask.execute(item.uri);
                return;
            }
            // With no pending item, the progress dialog is removed and an error toast shown,
            // unless the activity is finishing.
            if (handler != null)
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        if (isFinishing()) {
                            return;
                        }
                        removeDialog(3);
                        Toast.makeText(Audioplayer_1588167499_d25e2354ff.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                .show();
                    }
                });

        }

    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes, defaulting to
     * shuffle-on and repeat-off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        Object subMenu;
        if (modeItem != null) {
            subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                int checkedId = R.id.shuffle_mode_on;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    checkedId = R.id.shuffle_mode_off;
                }
                MenuItem checkedItem = ((SubMenu)subMenu).findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
            subMenu = modeItem.getSubMenu();
            if (subMenu != null) {
                int checkedId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem checkedItem = ((SubMenu)subMenu).findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code equals the context menu group id: 1 ringtone, 2 notification, 3 alarm. An
     * empty array means the request was interrupted and nothing is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first result is checked, since each request asks for one permission.
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending request is cleared whatever the result, including for codes passed to super.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Coming back to the activity re-syncs an expandable playlist by the manager's last status:
     * EXPANDED triggers a fresh expand, SAVED a load accepting a 24-hour-old file, and any other
     * status nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1588167499_d25e2354ff_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                startPlaylistExpand();
            else if (status == PlaylistStatus.SAVED)
                startPlaylistLoad(24L * (60L * (60L * 1000L)));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks the teardown as a configuration change until the next onPause.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the info-dialog and toolbar state under the same keys onCreate reads. The scroll
     * offset is read live from the ScrollView only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // pendingItem is written only while a fetch is underway, so its presence in the Bundle
        // signals an interrupted fetch.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service with a START action and registers the three local receivers, each
     * only if not already registered. Controls are refreshed right away and again once the service
     * connects.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // The player type is re-read on every start so a preference change applies on return.
        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked so a bind already in progress is not repeated.
        if ((!serviceBound) && (!serviceBinding)) {
            serviceBinding = true;
			Intent intent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

        // The filters include the DEFAULT category, as the senders' intents carry it.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Before the connection completes, this usually shows the disabled no-track state.
        refreshPlayerControls();
    }

    /**
     * Saves the playlist if the manager is not busy with it, cancels cache syncing, unbinds,
     * unregisters every receiver, and drops the cached views so the next start looks them up
     * again.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Saving is skipped while the manager is saving or expanding, so two writes do not
        // overlap.
        if ((playlistExpandable) && (!Audioplayer_1588167499_d25e2354ff_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylistFile();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // An unfinished bind is also undone, because serviceBinding stays set after the call.
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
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
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so refreshPlayerControls and setTrackTitle find fresh views
        // after restart.
        trackTitleView = null;
        seekBar = null;
        // Hides refresh progress and stops blinking so a restart begins from a clean state.
        hideRefreshItem();
        stopBlinking();
    }

    /**
     * A toolbarColor of -1 leaves the control bar background alone. The action bar color goes to
     * applyThemeColors, which derives colors from the theme when it is -1.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int actionBarColor)
    {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(actionBarColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Supplies the layout for the base activity to install.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    // Brings the cache state of every playlist item in line with the files and the player.
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean>
    {
        /**
         * Must be set before execute, as doInBackground reads the playlist and services through
         * it.
         */
        Audioplayer_1588167499_d25e2354ff activity;

        @Override
        protected final Boolean doInBackground(Object[] params)
        {
            boolean changed = false;

            // Nothing is checked without a playlist and a bound cache service. Storage and
            // download availability are read once for the whole pass.
            if ((activity.playlist != null) && (activity.cacheService != null)) {
                boolean storageAvailable = CachePolicy.isStorageAvailable();
                boolean canDownload = CachePolicy.canDownload();
                // With a service, pinning is reconciled and the play state of the current item is
                // mirrored; without one, only the pinning rules below apply.
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    // When the service plays another playlist, samePlaylist is false. No item then gets
                    // the live playing state, and items left in PLAYING or STREAMING are stopped.
                    if (samePlaylist) {
                        currentItem = activity.audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }

                    int count = activity.playlist.size();
                    // The loop stops early once the task is cancelled, as onStop does.
                    for (int i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            CacheItem cacheItem;
                            CacheItem.CacheState playState;

                            boolean isCurrent = item.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(uri)) {
                                cacheItem = activity.cacheService.getCacheItem(uri);
                                // A pinned item whose file is gone, or whose storage is
                                // unavailable, is unpinned.
                                if (cacheItem.pinned) {
                                    boolean fileCached = (storageAvailable) && (activity.isFileCached(cacheItem.fileName));
                                    if (!fileCached) {
                                        activity.cacheService.setItemPinned(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileCached = (storageAvailable) && (activity.isFileCached(cacheItem.fileName));
                                    if (fileCached) {
                                        activity.cacheService.setItemPinned(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }
                                // The state is read from the item fetched before any of the
                                // updates above.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued downloads resume only when downloading is allowed and the
                                // item is cacheable and not live.
                                if ((canDownload) && (state == CacheItem.CacheState.QUEUED)) {
                                    if ((item.isCacheable()) && (!item.type.isLive())) {
                                        activity.cacheService.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING))
                                {
                                    if ((!samePlaylist) || (!isCurrent)) {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }

                                }

                            }

                            // The current item gets STREAMING or PLAYING while playing and PAUSED
                            // while paused; in any other service state it is skipped and keeps its
                            // stored state.
                            if ((samePlaylist) && (isCurrent)) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming())
                                        playState = CacheItem.CacheState.STREAMING;
                                    else
                                        playState = CacheItem.CacheState.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    playState = CacheItem.CacheState.PAUSED;
                                }

                                activity.cacheService.setItemState(uri, playState);
                                changed = true;
                            }
                        }
                    }

                }
                else {
                    int count = activity.playlist.size();
                    for (int i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                boolean fileCached;
                                // Same pinning rules as above: a pinned item with its file present
                                // is left alone.
                                if (cacheItem.pinned) {
                                    fileCached = (storageAvailable) && (activity.isFileCached(cacheItem.fileName));
                                    if (fileCached)
                                        continue;
                                    activity.cacheService.setItemPinned(uri, false);
                                } else {
                                    // Unpinned items are only reconciled when DOWNLOADED.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    fileCached = (storageAvailable) && (activity.isFileCached(cacheItem.fileName));
                                    if (fileCached) {
                                        activity.cacheService.setItemPinned(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }

                                }

                                changed = true;
                            }
                        }
                    }
                }

            }

            // True when any cache state changed, so onPostExecute redraws the list.
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Boolean result)
        {
            // A cancelled task does not touch the UI.
            if (isCancelled()) {
                return;
            }
            if ((result) && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies playback broadcasts from the service to the controls, but only while the service
     * plays this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action decides which extras are read.
            String action = intent.getAction();

            if (!isPlayingPlaylist())
                return;
            String title;
            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name; Enum.valueOf throws for a null
                // or unknown name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing shows the pause button, rewinds the bar and sets the new title
                    // before any progress arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    // Playing re-reads everything from the service, which also restarts the
                    // progress updater.
                    case Playing:
                        refreshPlayerControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused keeps the position and starts blinking the time label.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null)
                            blinker.start();
                        break;
                    // Stopped rewinds the bar and clears a real title to an empty one, leaving
                    // no_track in place.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            title = "";
                            setTrackTitle(title);
                        }
                        break;
                }

                // Every state change redraws the list so row indicators follow the playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);
                    setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes no_track; a real text arriving while stopped is blanked if
                // a real title was shown.
                title = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
                if ((title == null) || (title.length() == 0)) {
                    title = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track))))
                {
                    title = "";
                }
                setTrackTitle(title);
            } else if (!"com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)) {
                // Error messages replace the title; a null message is ignored.
                if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
                    title = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
                    if (title != null)
                        setTrackTitle(title);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Applies PlaylistManager results. Loaded or expanded playlists get the stored modes, are
     * reconciled with the service and shown; a missing saved file triggers an expand, and an
     * expand error hides the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Object value;
            Playlist loadedPlaylist;
            int passToService;
            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the list playlist is replaced: the service receives the new
                // playlist only if it has none or is still playing the old list playlist. For
                // example, a service busy with another screen's playlist keeps it.
                if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSameAs(playlist))))
                    passToService = 0;
                else {
                    passToService = 1;
                }

                // Stored modes override whatever the loaded file contains.
                value = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                loadedPlaylist = Audioplayer_1588167499_d25e2354ff_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = ((Playlist.RepeatMode)value);
                    playlist.shuffleMode = shuffleMode;
                    // syncPlaylist may already set the service's playlist, which the step below
                    // then repeats.
                    syncPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is written back to the file right away.
                    savePlaylistFile();
                    if (passToService != 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
					}
                    refreshPlayerControls();
                    if ((audioService != null) && (isPlayingPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused) && (blinker != null))
                        blinker.start();
                }
            }
            else
            {
                // No saved file could be loaded, so the playlist is rebuilt by expanding.
                if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                    startPlaylistExpand();
                    return;
                }
                // Same handling as a load, except that the expand already saved the file and the
                // refresh progress is hidden.
                if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
                {
                    if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSameAs(playlist))))
                        passToService = 0;
                    else {
                        passToService = 1;
                    }
                    value = getRepeatMode();
                    Playlist.ShuffleMode shuffleMode = getShuffleMode();
                    loadedPlaylist = Audioplayer_1588167499_d25e2354ff_PlaylistManager.getCurrentPlaylist();
                    if (loadedPlaylist != null) {
                        playlist = loadedPlaylist;
                        playlist.repeatMode = ((Playlist.RepeatMode)value);
                        playlist.shuffleMode = shuffleMode;
                        syncPlaylist(playlist);
                        refreshPlaylistView();
                        updateShuffleIcon(getShuffleMode());
                        updateRepeatIcon(getRepeatMode());
                        if (passToService != 0) {
                            audioService.setPlaylist(playlist);
                            audioService.startPosition = 0;
                        }
                    }
                    hideRefreshItem();
                }
                else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
					return;
                } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.ERROR".equals(action)) {
                    // A missing status extra is ignored; Enum.valueOf throws for an unknown status
                    // name.
                    value = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
                    if (value == null) {
                        return;
                    }
                    PlaylistStatus status = PlaylistStatus.valueOf((String)value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions sent by SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {
				return;
            } else if ("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action));
        }
    }
}

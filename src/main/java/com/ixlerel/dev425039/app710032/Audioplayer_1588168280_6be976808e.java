/*
 * Drives an Android screen that lists audio tracks, plays them through a bound AudioService, and
 * lets the user share a track, view its track info or set it as a ringtone, notification or alarm
 * sound. onCreate either builds the playlist from resource arrays or asks a playlist manager
 * service to load a saved one. onStart binds AudioService and registers local broadcast receivers,
 * and onStop undoes both. Playback state reaches the UI through AudioServiceReceiver broadcasts
 * and a one-second polling runnable. The playlist field, the audioService reference and the
 * pendingType/pendingItemId pair carry state between these callbacks.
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

/**
 * The activity is its own click listener for the control buttons and its own item and context-menu
 * listener for AudioListAdapter. Taps on rows, buttons and long-press menus therefore all end up
 * in methods of this class, which decide whether to act on the local playlist or to send an intent
 * to AudioService.
 */
public class Audioplayer_1588168280_6be976808e extends AndromoActivity implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

    // ---------------------------------------
    // Statics
    private static boolean initialized = true;

    /**
     * One checker is shared by every instance of this screen; isParentReachable asks it whether
     * the parent is reachable under the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    // ---------------------------------------
    // Members
    int appId = -1;

    /**
     * Cache service
     */
    private AudioCacheService cacheService;

    /**
     * Currently selected playlist item by user
     */
    AudioItem pendingTrack;

    /**
     * Together with pendingItemId, this remembers a ringtone request while the permission dialogs
     * and the system settings screen are open. Type 1 is ringtone, 2 notification and 3 alarm, and
     * -1 in either field means nothing is pending. The type also serves as the permission request
     * code.
     */
    private int pendingType = -1;
    private int pendingItemId = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The current toast if any
     */
    private Toast toast = null;

    /**
     * Background task for getting digital audio file track info
     */
    BackgroundTask trackInfoTask;

    /**
     * A live stream whose uri equals this value is not queried again; hasNewHtml returns false for
     * it, so its info dialog shows only the track's own title and description. It is kept in the
     * instance state under "LastBad7Html" and marked volatile because another thread may read or
     * write it.
     */
    volatile String lastBadHtml;

    /**
     * Enabled/disabled options
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * When true, the share action is forced into the toolbar with its icon; when false, the share
     * item is removed from the options menu.
     */
    private boolean showShareAction = true;

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;

    /**
     * Last swatch color from onToolbarSwatchReady, also painted on the music controls background.
     */
    private int toolbarColor;

    /**
     * Time TextView blinker for separation from seekbar time when paused
     */
    private TextView timeCurrentView;
    private TextView timeTotalView;

    // ---------------------------------------
    // Constants

    private static final int DIALOG_TRACK_INFO_TEXT = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen. onActivityResult matches it to resume a
     * pending ringtone request.
     */
    private static final int ANDROID_6_WRITE_SETTINGS = 50;

    /**
     * Context menu group ids pick the action, and the item id holds the playlist position. Only
     * groups 1, 2, 3, 4 and 6 are added by onCreateContextMenu.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    /**
     * Groups 11 to 19 select cache and playback actions in onContextItemSelected. The item id in
     * every group carries the playlist position, just as for the groups added by
     * onCreateContextMenu.
     */
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_TRACK = 14;
    private static final int MENU_GROUP_PLAY_RESUME = 15;
    private static final int MENU_GROUP_PLAY_PAUSE = 16;
    private static final int MENU_GROUP_PLAY_STOP = 17;
    private static final int MENU_GROUP_PLAY_RESTART = 18;
    private static final int MENU_GROUP_DELETE = 19;

    // ---------------------------------------
    // AudioPlayerActivity overridden members

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588168280_6be976808e_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    // ---------------------------------------
    // Activity Overrides

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The possible parent activity classes come from the string array resource rather than
        // from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Audioplayer_1588168280_6be976808e.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    // ---------------------------------------
    // Methods

    private static boolean isExternalStorageMounted() {
        // Only the exact MEDIA_MOUNTED state counts. A read-only mount or a missing card makes
        // ringtone setting stop with the no-external-storage toast.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the share text for one item. The title is followed by whichever of album, artist and
     * year are non-empty, comma-separated in that order inside parentheses, and remote items get
     * their uri appended after a space. For example, title "Intro" with artist "Band" and year
     * "1999" but no album gives "Intro (Band, 1999)". An untitled item falls back to its uri. The
     * result is always formatted through R.string.listening_to, even when data is null.
     */
    private String getNowPlayingText(AudioItem data) {
        String text = "";

        if (data != null) {
            if (data.title != null && data.title.length() > 0) {
                String title = data.title;
                String album = data.album;
                String band = data.artist;
                String year = data.year;

                // Null and empty strings are treated alike, so a blank album never produces an
                // empty slot such as "(, Band)".
                boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
                boolean hasArtist = (band != null && band.length() > 0) ? true : false;
                boolean hasYear = (year != null && year.length() > 0) ? true : false;

                text = title;
                if (hasAlbum || hasArtist || hasYear) {
                    text = title + " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + band;
                            if (hasYear) {
                                text += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                text += ", " + year;
                            }
                        }
                    } else {
                        if (hasArtist) {
                            text += band;
                            if (hasYear) {
                                text += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                text += year;
                            }
                        }
                    }
                    text += ")";
                }
                // The uri is added even when a title exists, so remote tracks shared this way
                // always carry their address.
                if (data.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += data.uri;
                }
            } else {
                // Without a title, a remote or local uri is the whole text, and the album, artist
                // and year are ignored.
                if (data.uri != null && data.uri.length() > 0) {
                    text = data.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Records the request first, so that the storage-permission path can finish it later in
     * onRequestPermissionsResult. If WRITE_EXTERNAL_STORAGE is already granted, the type is
     * dispatched at once and the pending pair is cleared. Otherwise a rationale dialog or a direct
     * permission request is shown, and the method returns with the pair still set.
     */
    private void setRingtoneWithPermission(int type, int index) {
        pendingType = type;
        pendingItemId = index;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            switch (type) {
                // Types 1, 2 and 3 map to the RingtoneManager ringtone, notification and alarm
                // types. Any other value does nothing but still clears the pending pair.
                case 1: {
                    setRingtoneOrSoundAction(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setRingtoneOrSoundAction(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setRingtoneOrSoundAction(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default: {
                    break;
                }
            }
            pendingType = -1;
            pendingItemId = -1;
            return;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // pendingType still holds the type stored above, so the permission
                                // result comes back under request code 1, 2 or 3.
                                // onRequestPermissionsResult maps that code back to a ringtone
                                // type.
                                ActivityCompat.requestPermissions(Audioplayer_1588168280_6be976808e.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;
                            }
                            // Declining or cancelling clears the pair, so a later settings or
                            // permission result cannot replay this abandoned request.
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingType = -1;
                                pendingItemId = -1;
                                break;
                            }
                            default: {
                                pendingType = -1;
                                pendingItemId = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingItemId = -1;
                    }
                });
                return;
            } else {
                // When no rationale is needed, the system prompt is shown directly, with the type
                // as the request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
                return;
            }
        }
    }

    /**
     * Checks run in this order, and each failure toasts and stops: storage mounted, playlist
     * present, valid index with an item, not a live stream, and, for the ringtone type only, a
     * phone radio. On success the work is handed to SetRingtoneService with the item, the playlist
     * folder and the ringtone type as extras. The outcome comes back as a RINGTONE_SET or ERROR
     * local broadcast.
     */
    private void setRingtoneOrSoundAction(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // A live stream has no fixed file to install, so all three sound types are
                    // refused for it, and the toast names the type requested.
                    if (item.type.isLive()) {
                        String toast = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type));
                        Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
                    } else {
                        // Only ringtones need telephony; notification and alarm sounds are still
                        // allowed on a device without a phone radio.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String toast = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type));
            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the request and then asks the user to open the system write-settings screen for this
     * package. Choosing OK starts that screen for a result, and onActivityResult re-checks
     * canWriteSettings before resuming through setRingtoneWithPermission. Any other outcome clears
     * the pair.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingType = type;
        pendingItemId = index;

        String message = getString(R.string.write_settings_permission_request);

        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                        startActivityForResult(intent, ANDROID_6_WRITE_SETTINGS);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingType = -1;
                        pendingItemId = -1;
                        break;
                    }
                    default: {
                        pendingType = -1;
                        pendingItemId = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingType = -1;
                pendingItemId = -1;
            }
        });
    }

    /**
     * Only the three RingtoneManager types used by this class have names; any other value throws
     * IllegalArgumentException. Callers therefore pass one of those constants.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * Null or empty messages are ignored. Otherwise the shared toast is created once with an empty
     * text and then updated in place.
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

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Steps run in a fixed order. After super.onCreate, the controls stub is inflated and buttons
     * are wired, the RecyclerView gets its layout manager, saved state is restored, and the
     * autoplay extra is read only on a fresh start. Then the playlist is either loaded through the
     * manager service or built from resources. Colors are applied last, once all control views
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1588168280_6be976808e_activity_title);

        // The controls come from a ViewStub. NO_ID keeps the inflated root's own id instead of
        // replacing it, and the stub is hidden if inflation yields nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons are cached in fields because updatePlayPauseButtons swaps their visibility
        // on every state change; the other buttons only need their listener.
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }
        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        // The list view is used without a null check here and in several later methods, so the
        // audio_main layout must provide R.id.recycler.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (appId == -1) {
            appId = AppInfo.getAccentColor(this);
        }

        boolean showingInfo = false;
        // A restored pendingTrack forces showingInfo to true, even if the info dialog itself was
        // not yet visible. That makes the playlist load below use a max age of 0.
        if (savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                showingInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The restored status text is written back to the title view at once, so the header
            // does not flash the no-track text before the service connects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            isPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The launching intent's AutoPlayTrack is honoured only on first creation. After a
        // restore, savedInstanceState is non-null, so a rotation does not restart the track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // If the manager service is not already loading, either of two paths runs. An expandable
        // playlist is requested from the manager and arrives later by broadcast. Otherwise the
        // playlist is built synchronously from the four resource arrays and shown at once.
        if (!Audioplayer_1588168280_6be976808e_PlaylistManager.isLoading(this)) {
            isPlaylistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1588168280_6be976808e_track_types,
                    R.array.Audioplayer_1588168280_6be976808e_track_files);
            if (isPlaylistExpandable) {
                refreshNeeded = true;
                long maxAge = 0;
                // accept a saved playlist up to one day old unless track info is being restored
                if (!showingTrackInfo && !showingInfo) {
                    maxAge = 86400000L;
                }
                // The manager replies by local broadcast. PLAYLIST_LOADED installs the saved list,
                // and PLAYLIST_NOT_LOADED starts a full expansion through expandPlaylist.
                loadPlaylist(maxAge);
            } else {
                // Uses the same name, type and id as expandPlaylist, and takes the shuffle and
                // repeat modes from the saved preferences through getShuffleMode and
                // getRepeatMode.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1588168280_6be976808e/playlist_12";
                Playlist.PlaylistExpander withResources = expander.fromResources(this,
                        R.array.Audioplayer_1588168280_6be976808e_track_files,
                        R.array.Audioplayer_1588168280_6be976808e_track_titles,
                        R.array.Audioplayer_1588168280_6be976808e_track_descriptions,
                        R.array.Audioplayer_1588168280_6be976808e_track_types);
                withResources.type = Playlist.PlaylistType.AUTOMATIC;
                withResources.shuffleMode = getShuffleMode();
                withResources.repeatMode = getRepeatMode();
                withResources.id = getClass().getName();
                playlist = withResources.build();

                refreshPlaylistView();
            }
        } else {
            // A load from an earlier instance is still running, so only the flags are recomputed,
            // on a fresh start. The refresh spinner is requested if the manager is expanding; it
            // starts now or, through startProgressPending, once the menu exists.
            if (savedInstanceState == null) {
                isPlaylistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1588168280_6be976808e_track_types,
                        R.array.Audioplayer_1588168280_6be976808e_track_files);
                refreshNeeded = isPlaylistExpandable;
            }
            if (Audioplayer_1588168280_6be976808e_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this screen is in front, even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, layout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 means no swatch text color yet, so applyToolbarColors takes the colors from the
        // toolbar theme.
        applyToolbarColors(-1);
    }

    // ---------------------------------------
    // List item click listener

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored before any
        // playlist access.
        if (position < 0) {
            return;
        }

        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    // ---------------------------------------------
    // Context menu item click listener

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        // Every entry stores the row position as its item id, and onContextItemSelected reads it
        // back. The track info entry is added only when an item exists at that position. The other
        // entries depend on the enable flags and, for ringtone, on telephony.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem data = playlist.getItem(position);
            if (data != null) {
                menu.setHeaderTitle(data.title);

                menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_GROUP_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position stored by onCreateContextMenu, and the group id
        // picks the action. Id -1 and unknown groups go to the superclass.
        int i = item.getItemId();
        if (i != -1) {

            String texttoShare = "";
            Intent intent = null;

            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE: {
                    if (ringtoneEnabled) {
                        // canWriteSettings is always true below API 23, so older devices go
                        // straight to the storage permission check. Newer ones may first be sent
                        // to the write-settings screen.
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(1, i);
                        } else {
                            requestWriteSettingsPermission(1, i);
                        }
                    }
                    break;
                }
                case MENU_GROUP_NOTIFICATION: {
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(2, i);
                        } else {
                            requestWriteSettingsPermission(2, i);
                        }
                    }
                    break;
                }
                case MENU_GROUP_ALARM: {
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(3, i);
                        } else {
                            requestWriteSettingsPermission(3, i);
                        }
                    }
                    break;
                }
                case MENU_GROUP_SHARE: {
                    if (shareEnabled) {
                        if (playlist != null) {
                            // Share builds a plain-text ACTION_SEND intent from the item's
                            // now-playing text. The app name is used only if that text comes back
                            // empty.
                            AudioItem data = playlist.getItem(i);
                            if (data != null) {
                                texttoShare = getNowPlayingText(data);
                                if (texttoShare.length() == 0) {
                                    texttoShare = getString(R.string.listening_to, AppInfo.getAppName(this, appId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, texttoShare);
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
                }
                case MENU_GROUP_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem temp = playlist.getItem(i);
                        if (temp != null) {
                            pendingTrack = temp;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                }
                // Builds the PLAY intent that is to run once the download finishes, wraps it in a
                // PendingIntent and hands it to the cache service. It carries the track index, the
                // playlist id and manager prefix, the title if any, and a second PendingIntent
                // that reloads the saved playlist JSON. Live and non-cacheable items are skipped.
                case MENU_GROUP_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem temp = playlist.getItem(i);
                        if (temp != null && temp.isCacheable() && !temp.type.isLive()) {
                            // Each PendingIntent gets a fresh request code from
                            // RequestCodes.next(). PendingIntents that differ only in extras would
                            // otherwise resolve to the same one and share the first one's extras.
                            int requestCode = RequestCodes.next();
                            Playlist current = playlist;
                            String title = temp.title;
                            Intent play = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY", null, this, AudioService.class);
                            play.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", i);
                            play.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);

                            if (current != null) {
                                play.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", current.id);
                            }
                            play.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588168280_6be976808e_PlaylistManager.getActionPrefix());

                            if (title != null && !title.isEmpty()) {
                                play.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", title);
                            }

                            Intent playlistLoad = Audioplayer_1588168280_6be976808e_PlaylistManager.createLoadIntent(this, "Audioplayer_1588168280_6be976808e_playlist.json");
                            play.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), playlistLoad, 0));

                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, play, 0);
                            if (pendingIntent != null) {
                                // A bound cache service is called directly. Otherwise the same
                                // request goes out as a DOWNLOAD intent with AUTOPLAY true and the
                                // pending intent attached.
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(temp.uri, false, true, pendingIntent);
                                } else {
                                    Intent download = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", temp.uri);
                                    download.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                                    download.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(download);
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
                // Same eligibility rules as download-and-play, but without an autoplay intent. The
                // unbound path sends AUTOPLAY false.
                case MENU_GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem temp = playlist.getItem(i);
                        if (temp != null && temp.isCacheable() && !temp.type.isLive()) {
                            if (cacheService == null) {
                                Intent download = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", temp.uri);
                                download.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                                startService(download);
                            } else {
                                cacheService.downloadFile(temp.uri);
                            }
                        }
                    }
                    break;
                }
                // A download can only be cancelled through the bound service; with no binding this
                // entry does nothing.
                case MENU_GROUP_CANCEL_DOWNLOAD: {
                    if (playlist != null && cacheService != null) {
                        AudioItem temp = playlist.getItem(i);
                        if (temp != null) {
                            cacheService.cancelDownload(temp.uri);
                        }
                    }
                    break;
                }
                case MENU_GROUP_PLAY_TRACK:
                case MENU_GROUP_PLAY_RESUME: {
                    playTrackAt(i);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                }
                // Pause, stop and restart act only if the service is playing this activity's
                // playlist and the chosen row is its current track. Otherwise they are silently
                // ignored.
                case MENU_GROUP_PLAY_PAUSE: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = isPlayingPlaylist() && playlist.isCurrentIndex(i);
                        if (isCurrent) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pause);
                        }
                    }
                    break;
                }
                case MENU_GROUP_PLAY_STOP: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = isPlayingPlaylist() && playlist.isCurrentIndex(i);
                        if (isCurrent) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stop);
                        }
                    }
                    break;
                }
                // Restarting the current track seeks it to 0. For the current track or any other,
                // a bound cache service has the item's recorded size reset to 0. The list is
                // redrawn only if one of these happened.
                case MENU_GROUP_PLAY_RESTART: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = isPlayingPlaylist() && playlist.isCurrentIndex(i);
                        boolean updateList = false;
                        if (isCurrent) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getUri(i), 0);
                            }
                            updateList = true;
                        } else if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(i), 0);
                            updateList = true;
                        }
                        if (updateList) {
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached copy of the item, directly through the bound service or with
                // a DELETE intent to AudioCacheService.
                case MENU_GROUP_DELETE: {
                    if (playlist != null) {
                        AudioItem temp = playlist.getItem(i);
                        if (temp != null) {
                            if (cacheService == null) {
                                Intent delete = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", temp.uri);
                                startService(delete);
                            } else {
                                cacheService.deleteCachedFile(temp.uri);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            // Every known group reports the item as handled, even when its preconditions failed
            // and nothing was done.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    // ---------------------------------------
    // Activity override

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Share is forced to show as an always-visible action with its icon. The refresh item is
        // kept only when the playlist needs refreshing. If a refresh spinner was requested before
        // the menu existed (startProgressPending), it is started now that refreshMenuItem is
        // available.
        final MenuInflater inflater = getMenuInflater();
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

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Marks the saved modes in the submenus each time the menu opens. SEQUENTIAL checks "off"
        // and any other shuffle mode checks "on".
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checked = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                // Defaults to the "off" entry, so OFF and any unlisted repeat mode both check it.
                int id = R.id.repeat_mode_off;
                switch (mode) {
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
                MenuItem checked = subMenu.findItem(id);
                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case sets handled. Items left unhandled, including the two shuffle entries, which
        // set handled to false after acting, are also passed on to super.onOptionsItemSelected.
        int i = item.getItemId();
        boolean handled;

        switch (i) {
            // The go-to-current-track item always answers with the no-current-track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The scroll position is saved first, so restoreScrollPosition can return to it once
            // the expanded playlist arrives through PLAYLIST_EXPANDED.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            // Repeat changes need a playlist. Without one, the item falls through to the
            // superclass and the mode is not saved.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;
            }
            // Prefers the service's now-playing text, unless it is the no-track placeholder, and
            // appends the uri for remote items. With no service track, the playlist's current item
            // is used if one is selected. If both give nothing, the app name fills the
            // listening_to string.
            case R.id.share: {
                String texttoShare = "";
                Intent shareIntent = null;
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem data = audioService.getCurrentItem();
                    if (data != null && data.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += data.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
                }
                texttoShare = nowPlayingText;
                if (texttoShare.length() == 0) {
                    texttoShare = getString(R.string.listening_to, AppInfo.getAppName(this, appId));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, texttoShare);
                startActivity(shareIntent);

                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        if (handled == true) {
            return handled;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The info text dialog inflates trackInfoView once and keeps it, so onPrepareDialog can fill
     * its fields each time it is shown; OK or cancel clears showingTrackInfo. The progress
     * dialog's cancel listener stops a running task and removes the dialog, so the next showDialog
     * builds a fresh one that runs onPrepareDialog again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO_TEXT: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                break;
            }
            case DIALOG_GET_TRACK_INFO: {
                dialog = new ProgressDialog(this);
                ProgressDialog progress = (ProgressDialog) dialog;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a running task is cancelled here. If the result already arrived,
                        // trackInfoTask is null and cancelling leaves pendingTrack as it is.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrack = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Info shown in the text dialog. setStreamTrackInfo or the track info callbacks fill these
     * fields, onPrepareDialog reads them, and they are saved and restored with the instance state
     * so a rotation keeps the dialog's contents.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private View trackInfoView;
    /**
     * True while the info text dialog is meant to be visible. onPrepareDialog fills the view only
     * when it is set, and it is saved as "ShowingTrackInfo".
     */
    boolean showingTrackInfo;

    /**
     * Showing track info dialog to the user
     *
     * @param thisTrack - Item as accurate as possible
     * @param info      - StreamInfo (may be StreamInfo.empty())
     */
    void showTrackInfo(final AudioItem thisTrack, final StreamInfo info) {
        // The task and pending track are cleared at once, so a second request can start. The
        // dialog work is posted to the main-thread handler because results may arrive from a task
        // callback. showingTrackInfo must be true before showDialog, or onPrepareDialog leaves the
        // view unfilled.
        trackInfoTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    setStreamTrackInfo(thisTrack, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO_TEXT);
                    hasNewHtml(thisTrack.uri);
                }
            });
        }
    }

    /**
     * Ends the track info request whose result has arrived, so a second request can start.
     */
    void removeDialogProgressIfNessesary() {
        // Clears the same two fields as showTrackInfo but shows nothing.
        trackInfoTask = null;
        pendingTrack = null;
    }

    /**
     * Makes the track info dialog start at the top.
     */
    void onPrepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }

    /**
     * Drops the info dialog built for an earlier track, so that the next showDialog builds it for
     * the fields just set.
     */
    void resetInfoUpdate() {
        // removeDialog discards the cached instance, so the next showDialog calls onCreateDialog
        // again and inflates a new view.
        removeDialog(DIALOG_TRACK_INFO_TEXT);
    }

    /**
     * Fills the track info fields from a stream's metadata
     */
    private void setStreamTrackInfo(AudioItem thisTrack, StreamInfo info) {
        // StreamInfo.empty() is compared by reference, so only that exact object, or null, selects
        // the plain path with the item title and an empty stream section.
        if (info == null || info == StreamInfo.empty()) {
            trackInfoTitle = thisTrack.title;
            trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after a blank line. For example,
            // "Radio One" and "Song" become "Radio One", an empty line, then "Song".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = thisTrack.title + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = thisTrack.title;
            }
            String trackInfo;
            // Any non-zero status counts as online.
            trackInfo = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            // Each metric is on its own line in a fixed order: status, current and unique
            // listeners, peak, maximum, bitrate.
            trackInfo += newline;
            trackInfo += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
            trackInfo += newline;
            trackInfo += getString(R.string.metadata_peak_listeners, info.peakListeners);
            trackInfo += newline;
            trackInfo += getString(R.string.metadata_max_listeners, info.maxListeners);
            trackInfo += newline;
            trackInfo += getString(R.string.metadata_bitrate, info.bitrate);
            trackInfoShoutcast = trackInfo;
        }
        // Stream lookups have no artist, album or year, so those sections are cleared and hidden.
        // The description comes from the playlist item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = thisTrack.description;
    }

    /**
     * Updates shuffle indicator
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        // SEQUENTIAL resets the shuffle icon and tints it with the secondary color. SHUFFLE keeps
        // the current drawable and tints it with the main color. Any other mode resets the icon
        // with the secondary tint and returns early.
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color = secondaryColor;
            switch (mode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                }
                case SHUFFLE: {
                    color = mainColor;
                    break;
                }
                default: { // handles unsupported modes
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets shuffle mode
     * Updates shuffle indicator
     * Updates app preferences to make it available for later use
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String message) {
        // Updates the local playlist and then the service's copy. The service list is shuffled
        // again only when there is no local list or hasSameOrder reports that the two orders
        // differ. The mode is committed under PLAYLIST_MODE, where getShuffleMode reads it. The
        // message is toasted only when non-empty; the menu path passes null and stays silent.
        if (playlist != null) {
            playlist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist curPlaylist = null;
        if (audioService != null) {
            curPlaylist = audioService.getPlaylist();
        }
        if (curPlaylist != null) {
            curPlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !curPlaylist.hasSameOrder(playlist)) {
                    curPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(newMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", newMode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates repeat indicator
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        // ONE_TRACK and ALL_TRACKS use the main color, OFF the secondary color. An unsupported
        // mode resets the icon with the secondary tint and returns before the final filter.
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            int color = secondaryColor;
            switch (mode) {
                case ONE_TRACK: {
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = mainColor;
                    break;
                }
                case ALL_TRACKS: {
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = mainColor;
                    break;
                }
                case OFF: {
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
                }
                default: { // handles unsupported modes
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }

            repeatImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sends the mode to the service first, then stores it on the local playlist, redraws the
     * indicator and commits REPEAT_MODE, which getRepeatMode reads back on the next query.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }

        updateRepeatIndicator(newMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", newMode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Fills the info view from the trackInfo fields, and only while showingTrackInfo is set. The
     * title falls back to the no-title text. Artist, album, year, stream details and description
     * each show their heading, divider and text only when non-empty, and are hidden otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO_TEXT: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    View heading;
                    View line;
                    TextView text;

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            // The scroll is posted so it runs after the new text is laid out. Only
                            // the description section restores the saved offset; showTrackInfo
                            // resets it to 0 for new results.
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
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Picks the lookup for pendingTrack. A live stream is queried with StreamInfoTask
            // unless its uri equals lastBadHtml, in which case empty info is shown at once. An
            // asset is opened through the AssetManager and read by AssetInfoTask. Any other item's
            // uri is passed to FileInfoTask.
            case DIALOG_GET_TRACK_INFO: {
                if (pendingTrack != null) {
                    final AudioItem track = pendingTrack;
                    if (track.type.isLive()) {
                        if (hasNewHtml(track.uri)) {
                            pendingTrack = track;
                            StreamInfoTask.LoadCallback callback = new StreamInfoDownloadListener(this, track);
                            StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(track.uri);
                        } else {
                            showTrackInfo(track, StreamInfo.empty());
                        }
                    } else {
                        pendingTrack = track;
                        InfoCallback callback = new TrackInfoCallback(this, track);
                        if (track.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String path = track.uri;
                                // Assets sit under the playlist folder when one is set. For
                                // example, folder "music" and uri "a.mp3" open "music/a.mp3"; an
                                // empty or null folder leaves the uri as it is.
                                String folder = this.playlist != null ? this.playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                task.execute(getAssets().openFd(path));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoRunnable(this, track));
                                }
                            }
                        } else {
                            FileInfoTask task = new FileInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(track.uri);
                        }
                    }
                } else {
                    // The dialog was shown with no track selected, so it is removed and the error
                    // message appears.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable(this));
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    // ---------------------------------------
    // Activity Methods

    private void showConfirmDialog(
            String message,
            final DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {

        // The same click listener serves OK and Cancel, which tell apart by the which argument.
        // Dismissing the dialog goes to the separate cancel listener.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Pause is shown only when the service is playing this activity's playlist. Otherwise play is
     * shown, even if another list is playing.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {

        boolean show = (isPlaying && isPlayingPlaylist()) ? true : false;
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static so the background CacheSyncTask can call it with the activity. It returns false when
     * the cache service is unbound or the name is empty; otherwise it checks that the file at the
     * service's path for the name exists.
     */
    private static boolean isCachedName(Audioplayer_1588168280_6be976808e activity, String name) {
        if (activity.cacheService == null || name == null || name.length() <= 0) {
            return false;
        }

        File file = new File(activity.cacheService.getFilePath(name));
        return file.exists();
    }

    /**
     * Returns false for a null link and for the last uri marked bad, so DIALOG_GET_TRACK_INFO
     * preparation shows empty stream info instead of querying again.
     */
    private boolean hasNewHtml(String link) {
        if (link == null || link.equals(lastBadHtml)) {
            // no link or same url no need to get new html
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // Play hands the local playlist to the service and starts it at the current index,
                // or at 0 without a playlist. It does nothing until the service is bound.
                case R.id.play: {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        play.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                        play.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                        startService(play);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }

                    break;
                }
                case R.id.pause: {
                    if (audioService != null) {
                        Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pause);
                    }

                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stop);
                    }

                    break;
                }
                // Previous and next go to the service only while it plays this playlist. Otherwise
                // they just move the local selection and redraw the list, without starting
                // playback.
                case R.id.prev: {
                    if (isPlayingPlaylist()) {
                        Intent previous = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(previous);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    break;
                }
                case R.id.next: {
                    if (isPlayingPlaylist()) {
                        Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(next);
                    } else {
                        if (playlist != null) {
                            playlist.advance(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    break;
                }
                case R.id.indicator_shuffle: {
                    Playlist.ShuffleMode current = getShuffleMode();
                    if (current == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }

                    break;
                }
                // Each tap cycles the repeat mode OFF, then ONE_TRACK, then ALL_TRACKS, then back
                // to OFF, toasting the new mode.
                case R.id.indicator_repeat: {
                    Playlist.RepeatMode current = getRepeatMode();
                    switch (current) {
                        case ALL_TRACKS: {
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        }
                        case ONE_TRACK: {
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case OFF: {
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Coming back from the write-settings screen, a pending request is replayed only if permission
     * is now granted and both pending values are set; otherwise the pair is cleared. The request
     * then still has to pass the storage permission check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ANDROID_6_WRITE_SETTINGS: {
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingItemId != -1) {
                        setRingtoneWithPermission(pendingType, pendingItemId);
                    }
                } else {
                    pendingType = -1;
                    pendingItemId = -1;
                }
                break;
            }
            default: {
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 are the ringtone types set by setRingtoneWithPermission. A grant runs
     * the action for the stored item id. The pending pair is cleared after every result, including
     * codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSoundAction(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSoundAction(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSoundAction(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingType = -1;
        pendingItemId = -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        String action = ("Audio").toLowerCase();
        action += "_event";
        return action;
    }

    /**
     * The manager is first given an empty playlist built with this screen's name, id and saved
     * modes. EXPAND then fills it from the four resource arrays and, because of
     * SAVE_AFTER_EXPANDING, saves it to the JSON file. The result comes back as PLAYLIST_EXPANDED,
     * which hides the spinner shown at the end.
     */
    private void expandPlaylist() {
        Intent expand = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588168280_6be976808e_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1588168280_6be976808e/playlist_12";
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1588168280_6be976808e_PlaylistManager.setLoadedPlaylist(expander.build());
        expand.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588168280_6be976808e_track_files);
        expand.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588168280_6be976808e_track_titles);
        expand.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588168280_6be976808e_track_descriptions);
        expand.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588168280_6be976808e_track_types);
        expand.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168280_6be976808e_playlist.json");
        expand.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expand);

        // show progress
        showRefreshAction();
    }

    /**
     * Shuffle and repeat modes live in this named private preferences file. The scroll position
     * uses the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Enum.valueOf throws IllegalArgumentException if the stored string is not a ShuffleMode
     * constant. When nothing is stored, the default is SEQUENTIAL.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        } else {
            return null;
        }
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        } else {
            return null;
        }
    }

    /**
     * The saved preference wins. The playlist, the service and finally OFF are consulted only when
     * loadRepeatMode returns null, that is when getPrefs gives no preferences object.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same fallback order as getRepeatMode: preference, then playlist, then service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * maxAge is in milliseconds and tells the manager how old a saved file may be. onCreate passes
     * 0 or one day, and onRestart one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent load = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.action.LOAD", null, this, Audioplayer_1588168280_6be976808e_PlaylistManager.class);
        load.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168280_6be976808e_playlist.json");
        load.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(load);
    }

    /**
     * The manager reads the list to save from its static loaded-playlist slot, so it has to be set
     * before the SAVE intent is sent.
     */
    private void savePlaylist() {
        Intent save = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.action.SAVE", null, this, Audioplayer_1588168280_6be976808e_PlaylistManager.class);
        save.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168280_6be976808e_playlist.json");
        Audioplayer_1588168280_6be976808e_PlaylistManager.setLoadedPlaylist(playlist);
        startService(save);
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping its current track
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both callers have just assigned newPlaylist to the playlist field. If the service's list
        // does not match it but is the same list, the service's current track is located in the
        // new list, first by item and then by uri, and selected there. A service list that is
        // neither is left alone and the method returns. Otherwise the service's playback state is
        // copied onto the new list before it is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.ensureInitialized();
                if (!current.matches(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Loads the content ad into the same layout as in onCreate, once the delayed ad load fires.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, layout);
    }

    /**
     * The running info task is cancelled and the service reference dropped before super.onDestroy,
     * so no late result or callback uses them afterwards.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Saves the scroll position, current track and playback state each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * For expandable playlists, the manager's status decides how to resume. EXPANDED triggers a
     * new expansion, and SAVED reloads a file up to one day old. Any other status leaves the
     * current list in place.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isPlaylistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1588168280_6be976808e_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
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
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is read from the live view only while the info dialog is showing;
     * otherwise the last stored value is saved unchanged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", isPlaylistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binding uses the START action. The serviceBinding flag keeps a second onStart from binding
     * again while the first bind is still in progress. Receivers are created and registered only
     * when absent, so this and onStop form a strict pair.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent start = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null, this, AudioService.class);
            start.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            bindService(start, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        refreshPlayerUi();
    }

    /**
     * Undoes onStart in reverse. An expandable playlist is saved unless the manager is already
     * saving, the cache sync is cancelled, the service is unbound and all three receivers are
     * unregistered. The cached title and seek bar views are dropped so they are looked up again
     * after restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isPlaylistExpandable && !Audioplayer_1588168280_6be976808e_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
        stopTimeBlink();
    }

    /**
     * Broadcasts are ignored unless the service is playing this activity's playlist, so another
     * screen's playback never moves these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the name of a PlaybackState constant, since
                // Enum.valueOf throws for anything else, including null.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the service's title and the pause button and zeroes the seek
                    // bar before any position arrives.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Playing: {
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    }
                    // Stopped resets the seek bar and clears the title, except when it already
                    // shows the no-track text.
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // The list is redrawn after every state change, so rows can reflect the new
                // playback state.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seek = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seek);
                    setCurrentTime(TimeFormatter.format(seek));
                }
                return;
            }

            if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track placeholder. While the service is stopped, a
                // real title is blanked unless the header already shows the placeholder, matching
                // the Stopped case above.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }

                setTrackTitle(text);
                return;
            }

            if ("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }

            // Errors replace the title line with the message; a null message leaves the title
            // untouched.
            if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
                return;
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives the manager's results. LOADED and EXPANDED both adopt the new playlist while
     * keeping the current shuffle and repeat modes, hand it to the service and redraw the list and
     * indicators. NOT_LOADED falls back to expansion. An ERROR with the ERROR_EXPANDING status
     * hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service's
                // list with the old local list. If the service had no list or the same one, the
                // new list is given to it below.
                boolean autoPlay = (audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist))) ? true : false;

                Playlist.RepeatMode oldRepeat = getRepeatMode();
                Playlist.ShuffleMode oldShuffle = getShuffleMode();
                Playlist loaded = Audioplayer_1588168280_6be976808e_PlaylistManager.getLoadedPlaylist();

                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = oldRepeat;
                    playlist.shuffleMode = oldShuffle;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A freshly loaded list is saved again right away. The expanded branch below
                    // skips this because the expansion was started with SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    refreshPlayerUi();
                    if (audioService != null && isPlayingPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
                return;
            }

            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                expandPlaylist();
                return;
            }

            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                boolean autoPlay = (audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist))) ? true : false;

                Playlist.RepeatMode oldRepeat = getRepeatMode();
                Playlist.ShuffleMode oldShuffle = getShuffleMode();
                Playlist loaded = Audioplayer_1588168280_6be976808e_PlaylistManager.getLoadedPlaylist();

                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = oldRepeat;
                    playlist.shuffleMode = oldShuffle;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner is hidden even when no playlist was returned, so a failed expansion
                // does not leave it running.
                hideRefreshAction();
                return;
            }

            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

                return;
            }

            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168280_6be976808e.PlaylistManager.broadcast.ERROR".equals(action)) {

                String status = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // changes the UI.
                    PlaylistStatus value = PlaylistStatus.valueOf(status);
                    switch (value) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }
                        default: {
                            // do nothing
                            break;
                        }
                    }
                }
                return;
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {

                return;
            }

            if ("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action)) {

                return;
            }
        }

    }

    /**
     * -1 means no swatch was found; the controls keep their background, but the text and icon
     * colors are still refreshed.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(textColor);
    }

    /**
     * With textColor -1, the main color comes from the toolbar theme's text color. The secondary
     * color is then derived from the main one through the same theme, or equals it when there is
     * no theme. Play, pause, previous, next and both time labels use the main color, and the
     * shuffle and repeat indicators the secondary one.
     */
    private void applyToolbarColors(int textColor) {
        if (textColor == -1) {
            int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                mainColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            mainColor = textColor;
        }
        secondaryColor = mainColor;
        int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), mainColor);
        }

        ImageView image = (ImageView) findViewById(R.id.play);
        if (image != null) {
            image.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) findViewById(R.id.pause);
        if (image != null) {
            image.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
        TextView text = (TextView) findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(mainColor);
        }
        text = (TextView) findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(mainColor);
        }

        image = (ImageView) findViewById(R.id.prev);
        if (image != null) {
            image.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) findViewById(R.id.next);
        if (image != null) {
            image.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (icon != null) {
            icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        icon = (ImageView) findViewById(R.id.indicator_repeat);
        if (icon != null) {
            icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        text = (TextView) findViewById(R.id.time_total);
        if (text != null) {
            text.setTextColor(mainColor);
        }
    }

    /**
     * The last text given to setTrackTitle. It is kept in the instance state and compared with the
     * no-track text to decide whether a real title is showing.
     */
    String statusText;
    /**
     * Set when showRefreshAction runs before the options menu exists. onCreateOptionsMenu then
     * starts the spinner once refreshMenuItem is available.
     */
    private boolean startProgressPending;
    /**
     * True when the refresh item should stay in the menu, which is whenever the playlist is
     * expandable.
     */
    private boolean refreshNeeded;
    private boolean isPlaylistExpandable;

    /**
     * The toolbar refresh item used as a progress spinner. It is null until the options menu is
     * created, and also null when refresh is not needed.
     */
    private MenuItem refreshMenuItem;

    // ---------------------------------------------
    // Playlist and services

    private Playlist playlist;

    /**
     * Set from the binder in playerConnection and cleared in onDestroy. Most controls check it
     * because playback commands are sent as intents naming its class and actions.
     */
    private AudioService audioService;

    private boolean serviceBinding = false;

    private LocalBroadcastManager localBroadcastManager;

    private CacheSyncTask cacheSyncTask;

    /**
     * Once the service connects, the UI is refreshed and the time blinks if playback is paused. A
     * service already holding a non-empty copy of the same list keeps it, and the activity adopts
     * that object, so both share one current index. A service with no list gets the activity's.
     * Any autoplay request from the launching intent is consumed last.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlayerUi();
            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist thisPlaylist = audioService.getPlaylist();
                if (thisPlaylist != null && thisPlaylist.size() != 0) {
                    if (playlist.isSameAs(thisPlaylist)) {
                        // take over the playlist the service is already playing
                        playlist = thisPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);

                        AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(thisPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                }

                // An explicit track index wins over the generic pending autoplay, and each flag is
                // cleared once used, so a later reconnect does not replay it.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

    };

    private boolean cacheBound;
    /**
     * On connection, the cache service is pointed at the shared audio_cache.dat file, and this
     * screen's own cache file is merged into it and deleted.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1588168280_6be976808e_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackInfoAdapter = null;
        }

    };
    /**
     * autoPlayTrack is -1 when no track was requested, and autoPlayPending asks
     * refreshPlaylistView or the service connection to start from track 0.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;

    // The broadcast receivers are registered in onStart() and released in onStop()
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private boolean serviceBound = false;
    private SetRingtoneReceiver ringtoneReceiver;

    private AudioCacheCallbacks trackInfoAdapter;

    private SeekBar seekBar;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Each tick hides or shows the current time label, giving the paused blink. stopTimeBlink
     * stops it and leaves the label visible.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    private boolean timeVisible = false;
    /**
     * Created together with the activity on the main thread, so runnables posted from task
     * callbacks touch the dialogs and views there.
     */
    private final Handler handler = new Handler();
    /**
     * Polls the service position and re-posts itself every 1000 ms only while the service reports
     * playing, so pausing or stopping ends the loop. A position of -1 sets the bar to -1 and shows
     * "0:00".
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService == null || seekBar == null) {
                return;
            }

            int seek = audioService.getCurrentPosition();
            if (seek != -1) {
                seekBar.setProgress(seek);
                setCurrentTime(TimeFormatter.format(seek));
            } else {
                seekBar.setProgress(seek);
                setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }

        }

    };

    /**
     * Placeholder colors until applyToolbarColors sets both from the toolbar theme in onCreate.
     */
    private int mainColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * statusText is updated even when the view cannot be found, because other code compares it
     * with the no-track text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTotalTime(String time) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (this.timeTotalView != null) {
            this.timeTotalView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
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

    /**
     * The central test for whether controls may drive the service: it must be bound and its
     * playlist must be the same as the local one.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) ? true : false;
    }

    /**
     * Before API 23 no special write-settings permission exists, so the answer is always true
     * there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE blocks ringtone
     * setting.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Selects the index locally and takes the item from the adapter, not the playlist. If the
     * service is bound, it is given the playlist and sent PLAY with that index. trackTitleView is
     * dropped so the title is looked up again. If the binding is gone, the same play intent is
     * used to rebind, and the UI refresh waits for onServiceConnected.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);
            Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            play.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
            startService(play);

            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(play, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerUi();
        }
    }

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    /**
     * Without a menu item, the request is remembered in startProgressPending and carried out by
     * onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            startProgressPending = true;
            return;
        }
        startProgressPending = false;
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressPending = false;
    }

    /**
     * The adapter is created once and afterwards only given the new playlist, so scroll state and
     * view holders are kept. A pending autoplay from the launching intent plays only when the
     * service is stopped, or paused on another list. Either way it is consumed here.
     */
    private void refreshPlaylistView() {
        if (playlistView == null) {
            return;
        }

        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588168280_6be976808e));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Returns to the row saved by saveListState, or row 0 when nothing is stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first completely visible row, with 0 when none is, plus the playlist's playback
     * state and current index. commit writes synchronously before onPause returns.
     */
    private void saveListState() {
        if (layoutManager == null) {
            return;
        }

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);

                if (playlist != null) {
                    editor.putString("playerState", playlist.playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * The seek bar is looked up on every call because onStop drops it. While this playlist is
     * playing, the maximum, position and both times come from the service, a user-only seek
     * listener is installed and polling starts if playback is running. Otherwise the controls are
     * reset to zero with the no-track title, and the list is redrawn.
     */
    private void refreshPlayerUi() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar == null) {
            return;
        }

        if (audioService != null && isPlayingPlaylist()) {
            this.seekBar.setEnabled(true);

            if (audioService.hasTrack()) {
                this.seekBar.setMax(audioService.getDuration());

                if (this.trackTitleView == null || statusText == null
                        || statusText.equals(getString(R.string.no_track))) {
                    // Only set title if current title is meaningless
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();
                String current;
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    current = TimeFormatter.format(position);
                } else {
                    this.seekBar.setProgress(0);
                    current = "0:00";
                }
                setCurrentTime(current);

                int total = audioService.getDuration();
                String totals;
                if (total != -1) {
                    totals = TimeFormatter.format(total);
                } else {
                    totals = "0:00";
                }
                setTotalTime(totals);

                if (audioService.isPlaying()) {
                    // Start the polling loop
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress set from code, by polling and broadcasts, must not seek, or each
                    // update would send the service back to where it already is.
                    if (!fromUser) {
                        // We're not interested in programmatically generated changes to
                        // the progress bar's position.
                        return;
                    }

                    if (audioService != null) {
                        // The label follows the drag even when another list is playing, but only
                        // this playlist's track is actually sought.
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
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
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();

            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void startTimeBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Does nothing until setCurrentTime has found the time view. Stopping also forces the label
     * visible, so a stop during the hidden phase of a blink does not leave it blank.
     */
    private void stopTimeBlink() {
        if (blinker != null) {
            if (timeCurrentView != null) {
                blinker.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Brings the cache states of the playlist items in line with the cached files and the player
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Must be assigned before execute, since doInBackground reads the activity's playlist and
         * services through it.
         */
        Audioplayer_1588168280_6be976808e activity;

        @Override
        protected final Boolean doInBackground(Object... params) {
            Playlist current = activity.playlist;
            boolean changed = false;
            if (current != null && activity.cacheService != null) {
                boolean storageAvailable = CachePolicy.isStorageAvailable();
                boolean downloadAllowed = CachePolicy.canDownload();
                if (activity.audioService != null) {
                    // If another list is playing, AudioItem.empty() stands in for the current
                    // item, so no row of this playlist counts as current.
                    boolean playing = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cached = activity.cacheService.getCacheItem(uri);
                                if (cached.pinned) {
                                    if (!(storageAvailable && isCachedName(activity, cached.fileName))) {
                                        activity.cacheService.setItemPinned(uri, false);
                                        changed = true;
                                    }
                                } else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && isCachedName(activity, cached.fileName)) {
                                        activity.cacheService.setItemPinned(uri, true);
                                    } else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cached.state;
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.type.isLive()) {
                                        activity.cacheService.downloadFile(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playing || !isCurrent)) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (playing && isCurrent) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // A current track that is neither playing nor paused is left
                                    // in its existing state and not counted as a change.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setItemState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int size = activity.playlist.size();
                    // Without a bound player, only the pin and DOWNLOADED rules apply; queue and
                    // play states are left as they are.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cached = activity.cacheService.getCacheItem(uri);
                                if (cached.pinned) {
                                    if (storageAvailable && isCachedName(activity, cached.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setItemPinned(uri, false);
                                } else {
                                    if (cached.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && isCachedName(activity, cached.fileName)) {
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
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only if some entry changed and the task was not cancelled, for
         * example by onStop.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isCancelled() && result && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}

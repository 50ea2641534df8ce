/*
 * Shows one audio playlist as a scrolling list with play, pause, previous, next, shuffle, repeat
 * and seek controls, and drives playback through a bound AudioService. onCreate builds the views
 * and either builds the playlist at once from resource arrays or asks the playlist manager service
 * to load or expand it. onStart binds the audio service and registers local receivers, and onStop
 * undoes both. Service and manager results come back as local broadcasts, and the receivers update
 * the shared playlist and audioService fields. isCurrentPlaylistPlaying decides whether the
 * controls mirror the service. Long-pressing a row opens a context menu for sounds, sharing, track
 * info and cache actions, with permission prompts that resume through stored pending values.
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
 * The activity is the click listener for every control button and is passed as all three listeners
 * to the AudioListAdapter in refreshList, so row clicks and row context menus come back to
 * onItemClick and onCreateContextMenu.
 */
@SuppressWarnings({
    "PointlessBooleanExpression"
})
public class Audioplayer_1588168564_486fea6295 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

    // An inner class, so it reads and writes the activity's fields directly. onStart registers it
    // with LocalBroadcastManager for five service actions, and onStop unregisters it and drops the
    // reference.
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The service reports on whatever playlist it is playing. When that is not this
            // screen's playlist, every action is ignored, so this screen's buttons and seek bar
            // never follow another list.
            if (false == isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
                // State changed
                String stateName = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
                // constant, so the service must always send a constant's exact name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    // A new track is starting, so position and time go back to zero, the title is
                    // taken from the service, and the pause button is shown.
                    // updatePlayPauseButtons repeats the current-playlist check.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        // updatePlaybackUi reads duration, position and title from the service
                        // again and schedules progressUpdater while it plays.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        // Pausing shows the play button and starts blinking the current time.
                        // Preparing, Playing and Stopped all stop the blink.
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here before it is
                        // reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) Audioplayer_1588168564_486fea6295.this.findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // A stopped player blanks the title, but an existing no_track text is left
                        // as it is, matching the rule in the NOW_PLAYING_TEXT_CHANGED branch.
                        if (statusText != null && false == statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Rows show per-track playback state, so the whole list is redrawn after any state
                // change. recyclerView is assigned in onCreate, before any receiver is registered.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
                // Position changed
                if (seekBar != null) {
                    // The position is in the same units as the seek bar's maximum, which
                    // updatePlaybackUi sets from getDuration, so it can be applied and formatted
                    // directly.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now playing text changed
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");

                // A missing or empty text shows the no_track string instead of a blank title.
                if (nowPlaying == null || 0 == nowPlaying.length()) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    // While the service is stopped and the title shows anything but no_track, new
                    // text is replaced by an empty string. This keeps the title blank, as the
                    // Stopped case left it.
                    if (audioService != null
                            && AudioService.PlaybackState.Stopped == audioService.getState()
                            && statusText != null
                            && false == statusText.equals(Audioplayer_1588168564_486fea6295.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }

                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changed
            } else if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
                // Error
                String errorMessage = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");

                // A null message leaves the title unchanged. Otherwise the error text replaces the
                // title and is recorded in statusText.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Receives the outcome of the loadPlaylist, expandPlaylist and savePlaylist requests. The
    // resulting list is not in the intent. It is fetched from the manager's static current
    // playlist.
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced. It is true when the service has
                // no list or is playing the old one, so only then does the service get the new
                // list.
                boolean playing = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // Fetch the loaded playlist and set it as current. Keep current shuffle and repeat modes
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1588168564_486fea6295_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's list is updated first, keeping its current track where
                    // possible, and then the adapter is pointed at the new list and scrolled back
                    // to the saved position.
                    setPlaylistFromLoad(playlist);
                    refreshList();
                    updateModeIcons();
                    // savePlaylist also makes this list the manager's current playlist before the
                    // SAVE request starts.
                    savePlaylist();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updatePlaybackUi();

                    // updatePlaybackUi does not start the blink itself, so a paused track is
                    // marked again after the reload.
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && AudioService.PlaybackState.Paused == audioService.getState()) {
                        startTimeBlink();
                    }
                }
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager reports that nothing was loaded, the list is built by expansion
                // instead. The expand request asks for a save afterwards and shows the refresh
                // spinner.
                expandPlaylist();
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED, except that no save is started, because the expand
                // request already asked for one, and the playback UI is not refreshed.
                boolean playing = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

                // Fetch the expanded playlist and set it as current. Keep current shuffle and repeat modes
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1588168564_486fea6295_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromLoad(playlist);
                    refreshList();
                    updateModeIcons();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // The spinner started by expandPlaylist is hidden even when no playlist came back.
                hideRefreshAction();
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING changes the UI, by stopping the spinner. Other statuses are
                // ignored, and valueOf throws if the extra names no PlaylistStatus constant.
                String statusName = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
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
            String action = intent.getAction();

            if ("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private static boolean firstRun = true;
    // Static, so one checker is shared by every instance of this activity. isParentReachable
    // queries it with "material".
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private MenuItem refreshMenuItem;
    // True from the moment dialog 2 is filled until its OK button or a cancel. It is kept in saved
    // state, and on recreation it makes onCreate load the playlist with a maximum age of 0.
    boolean showingTrackInfo;
    // The list this screen shows. It can be a different object from the service's list. isSameAs
    // decides whether both describe the same playlist.
    private Playlist playlist;
    // Set from the binder in onServiceConnected and cleared in onDestroy. It is null until the
    // bind completes, so every use checks it first.
    private AudioService audioService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheService audioCacheService;
    private AudioCacheCallbacks cacheWorker;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheTask;
    // The last text given to setTrackTitle. It is saved and restored with instance state and
    // compared against the no_track string to decide whether a title may be replaced.
    private String statusText;

    private int toolbarColor;
    // -1 means not read yet. onCreate fills it from AppInfo, and it is later passed to
    // AppInfo.getAppName when building share text.
    int accentColor = -1;

    // A row index from the launching intent's AutoPlayTrack extra, or -1. It is read only on a
    // fresh start and consumed once, by onServiceConnected or refreshList.
    private int autoPlayTrack = -1;
    // Together with pendingTrackIndex, remembers which sound action (1 ringtone, 2 notification, 3
    // alarm) and which row wait for a permission answer. Both return to -1 after each outcome.
    private int pendingSoundType = -1;
    private int pendingTrackIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;
    // The control tint and the dimmer indicator tint, used until applyThemeColors sets them from
    // the theme or the toolbar swatch.
    private int tintColor = 0xdfffffff;
    private int dimColor = 0xdfffffff;

    // serviceBinding is set before bindService and cleared in onStop, so onStart never binds twice
    // while a connection is pending. onStop unbinds when either flag is set.
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareOnToolbar = true;
    private boolean timeVisible = false;
    // Records that the refresh spinner was requested before the options menu existed.
    // onCreateOptionsMenu applies it once refreshMenuItem is found.
    private boolean startProgressWhenReady;
    // Decides whether the options menu keeps the refresh item. It is set when the playlist can be
    // expanded and restored from saved state.
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private boolean pendingAutoPlay;

    // Created with the activity on the main thread. Track-info results are posted through it, so
    // dialogs are changed on that thread.
    private final Handler handler = new Handler();

    private View trackInfoView;
    // The values that onPrepareDialog puts into dialog 2. They are saved in onSaveInstanceState,
    // so the dialog can be rebuilt after recreation.
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    // The row whose track info is being fetched and the task fetching it. Both are cleared when a
    // result is shown, on cancel, and on destroy.
    AudioItem pendingTrackItem;
    BackgroundTask pendingTask;
    // The uri compared by isNewHtml. Stream info is fetched only for a live track whose uri
    // differs from it. It is kept in saved state.
    volatile String lastBadHtml;

    private int lastRotation = -1;
    private boolean retainingInstance;

    // Only the MEDIA_MOUNTED state counts. A read-only mount reports a different state, so this
    // returns false for it.
    private static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // The pending pair is stored first, because the rationale dialog and the permission request
    // both answer later. soundType also serves as the permission request code, which
    // onRequestPermissionsResult switches on.
    private void checkStoragePermissionForSound(int soundType, int trackIndex) {
        pendingSoundType = soundType;
        pendingTrackIndex = trackIndex;

        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When the system says a rationale is due, the explanation dialog is shown first. Only
            // its positive button goes on to the real request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int clickId) {
                                switch(clickId) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1588168564_486fea6295.this, new String[] {
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingSoundType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining drops the pending action, so a later
                                        // permission result has nothing to apply.
                                        pendingSoundType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    default:
                                        pendingSoundType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingSoundType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No rationale needed, so the request goes straight to the system with soundType
                // as its code.
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, soundType);
            }
        } else {
            // Permission is already held, so the action runs now. Menu sound types map to ringtone
            // types 1→1, 2→2 and 3→4. For example, an alarm request for row 5 calls
            // setRingtoneFor(5, 4), which getSoundTypeName names alarm_sound.
            switch(soundType) {
                case 1:
                    setRingtoneFor(trackIndex, 1);
                    break;
                case 2:
                    setRingtoneFor(trackIndex, 2);
                    break;
                case 3:
                    setRingtoneFor(trackIndex, 4);
                    break;
                default:
                    break;
            }

            // No permission callback follows on this path, so the pending values are cleared here.
            pendingSoundType = -1;
            pendingTrackIndex = -1;
        }
    }

    // Starts the manager service with a LOAD request for the playlist JSON file. The answer comes
    // back to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes
    // 86400000 ms, which is 24 hours, or 0 while track info is shown or being fetched.
    private void loadPlaylist(long maxNotAccessedMilliseconds) {
        Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1588168564_486fea6295_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168564_486fea6295_playlist.json");
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxNotAccessedMilliseconds);

        startService(intent);
    }

    // Called from the fetch listeners. Pending state is cleared at once, and the UI work is posted
    // to handler, which removes the progress dialog and shows dialog 2. A stream title gets the
    // current song after a blank line, so "Radio" and "Tune" give "Radio", an empty line, then
    // "Tune". The stream block lists status (online for non-zero status), listeners, peak,
    // maximum and bitrate. Artist, album and year are always cleared, and the scroll resets to the
    // top.
    void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        // Cleared before the post, so dialog 3's cancel listener finds no task and leaves the
        // dialog to be removed by the posted runnable.
        pendingTask = null;
        pendingTrackItem = null;
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removing rather than dismissing also drops the cached progress dialog, so
                    // the next request builds a fresh one.
                    removeDialog(3);
                    String shoutcastMetadata;
                    // Compared by reference, so only the shared StreamInfo.empty() instance counts
                    // as no stream data. Any other instance fills the stream block.
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String lineSeparator = System.getProperty("line.separator");

                        trackInfoTitle = streamInfo.getSongTitle().length() > 0 ?
                                audioItem.title + lineSeparator + lineSeparator + streamInfo.getSongTitle() : audioItem.title;
                        shoutcastMetadata = getString(
                                streamInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastMetadata += lineSeparator;
                        shoutcastMetadata += getString(R.string.metadata_current_listeners,
                                streamInfo.currentListeners, streamInfo.uniqueListeners);
                        shoutcastMetadata += lineSeparator;
                        shoutcastMetadata += getString(R.string.metadata_peak_listeners,
                                streamInfo.peakListeners);
                        shoutcastMetadata += lineSeparator;
                        shoutcastMetadata += getString(R.string.metadata_max_listeners,
                                streamInfo.maxListeners);
                        shoutcastMetadata += lineSeparator;
                        shoutcastMetadata += getString(R.string.metadata_bitrate,
                                streamInfo.bitrate);
                    } else {
                        trackInfoTitle = audioItem.title;
                        shoutcastMetadata = "";
                    }

                    trackInfoShoutcast = shoutcastMetadata;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(2); // creates if necessary, prepares and displays it

                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    // Ends the track info request whose result has arrived.
    void clearTrackInfo() {
        pendingTask = null;
        pendingTrackItem = null;
    }

    // Makes the track info display start at the top.
    void loadDisplayTrackInfo() {
        trackInfoScrollY = 0;
    }

    // Drops the info dialog built for an earlier track, so that the next showDialog(2) builds it
    // with the fields just set.
    void registerForTrackInfoUpdatedReceiver() {
        removeDialog(2);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Entries exist only for a valid row. Each entry's item id is the row position and its
        // group id selects the action, which is how onContextItemSelected reads them back.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // The track info entry needs an actual item. A null item still gets the sound and
                // share entries, under the generic title.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs the ringtone flag and a device that hasTelephony accepts.
            // The other entries depend only on their own flags.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // Returns false for a null uri or one equal to lastBadHtml, and true otherwise. For example,
    // with lastBadHtml null, any non-null uri counts as new.
    private boolean isNewHtml(String url) {
        boolean isNewUrl;

        if (null == url) {
            isNewUrl = false;
        } else if (url.equals(lastBadHtml)) {
            isNewUrl = false;
        } else {
            isNewUrl = true;
        }

        return (isNewUrl);
    }

    // Both buttons share one click listener, which must switch on the button id. A back-press
    // cancel reaches only cancelListener.
    private void showPermissionDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);
        builder.setOnCancelListener(cancelListener);

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The buttons show playing only when the service plays this screen's list. Playback of
        // another list leaves the play button showing.
        playing = playing && isCurrentPlaylistPlaying();

        // Looked up on first use. If the layout has no such view it stays null and that half of
        // the update is skipped.
        if(null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(null != playButton) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(null != pauseButton) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Used when Settings.System.canWrite is false. The positive button opens the system
    // write-settings screen for this package with request code 50, and onActivityResult continues
    // with the storage check once access is granted.
    private void requestWriteSettingsPermission(int soundType, int trackIndex) {
        pendingSoundType = soundType;
        pendingTrackIndex = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int clickId) {
                        switch(clickId) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingSoundType = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingSoundType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingSoundType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    @Override
    public final void onItemClick(int position) {

        // Negative positions are ignored. Any other position starts that track.
        if(position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEventName();

        getActivityTitleForAnalytics();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588168564_486fea6295_activity_title);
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
    public String[] getParentClassNamesArray() {
        // The activity class names that count as parents for this screen, read from a resource
        // array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the write-settings screen opened by requestWriteSettingsPermission. The grant is
        // read from canWriteSettings, not from resultCode, and both pending values must still be
        // set to continue.
        if (50 == requestCode) {
            if (canWriteSettings()) {
                if (pendingSoundType != -1 && pendingTrackIndex != -1) {
                    checkStoragePermissionForSound(pendingSoundType, pendingTrackIndex);
                }
            } else {
                pendingSoundType = -1;
                pendingTrackIndex = -1;
            }
        }

        // The base class sees every result, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(null == view) {
            return;
        }

        int viewId = view.getId();

        if(viewId == R.id.play) {
            if(audioService != null) {
                // Play first gives this list to the service, so pressing play takes playback over
                // from any other list. It starts at the list's current index, or 0 with no list.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", playlist != null
                        ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);

                startService(intent);

                getAnalyticsEventName();

                getActivityTitleForAnalytics();

            }
        } else if(viewId == R.id.pause) {
            if(audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                startService(intent);
            }
        } else if(viewId == R.id.stop) {
            if(audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                startService(intent);
            }
        } else if(viewId == R.id.prev) {
            // When the service plays this list, it moves to the previous track. Otherwise only
            // this list's cursor moves and the rows are redrawn, and nothing starts playing.
            if(true == isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                startService(intent);
            } else if(playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if(viewId == R.id.next) {
            // Mirrors previous: the service skips ahead when it plays this list, otherwise only
            // the local cursor advances with reason MANUAL.
            if(true == isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                startService(intent);
            } else if(playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if(viewId == R.id.indicator_shuffle) {
            // A two-way toggle. SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();

            if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if(viewId == R.id.indicator_repeat) {
            // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, showing a toast for each step.
            Playlist.RepeatMode repeatMode = getRepeatMode();

            switch(repeatMode) {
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
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the row position set by onCreateContextMenu. An id of -1 marks an item
        // not built by that method, so it goes to the base class.
        int position = item.getItemId();

        if (-1 == position) {
            return super.onContextItemSelected(item);
        } else {
            boolean handled = true;

            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 first need write-settings access and then storage access. With
                    // the feature flag off the item is still reported as handled, but nothing
                    // happens.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermissionForSound(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermissionForSound(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            checkStoragePermissionForSound(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }
                    break;
                case 4:
                    // The share text comes from buildNowPlayingText, and an empty result falls
                    // back to listening_to with the app name. A missing playlist or item shows a
                    // toast and sends nothing.
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(position);

                            if (item2 != null) {
                                String nowPlaying = buildNowPlayingText(item2);

                                if (nowPlaying.length() == 0) {
                                    String siteName = AppInfo.getAppName(this, accentColor);

                                    nowPlaying = getString(R.string.listening_to, siteName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
                // Only stores the row's item and shows progress dialog 3. onPrepareDialog starts
                // the fetch for pendingTrackItem.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            pendingTrackItem = audioItem;

                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download the track and play it once cached
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        // Only cacheable, non-live items qualify. The PLAY intent carries the
                        // index, playlist id, manager action prefix, an optional title and a
                        // pending LOAD intent for the same playlist file.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY", null, this,
                                    AudioService.class);

                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1588168564_486fea6295_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", title);
                            }

                            Intent loadIntent = Audioplayer_1588168564_486fea6295_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1588168564_486fea6295_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                            if (autoPlayIntent != null) {
                                // A bound cache service gets the download directly. Otherwise a
                                // DOWNLOAD intent with the autoplay extras starts the service.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(audioItem.uri, false, true, autoPlayIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);

                                    downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", autoPlayIntent);

                                    startService(downloadIntent);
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
                    // Download the track without playing it
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive()) {
                            // Without a bound cache service the download goes out as a DOWNLOAD
                            // intent with AUTOPLAY false. Otherwise the bound service is called
                            // directly.
                            if (audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);

                                startService(downloadIntent);
                            } else {
                                audioCacheService.downloadFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service. Without one this item does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                // Both groups simply play the row, as a list click would.
                case 15:
                    playTrack(position);

                    getAnalyticsEventName();

                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause is sent only when the row is the service's current track and the
                    // service plays this list. Auto-start is turned off and the start position
                    // reset first.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);

                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    // The same guard as pause, with the stop action.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);

                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Rewind the track to its start
                    if (audioService != null && playlist != null) {
                        boolean changed = false;

                        // The current track of the playing list is also sought to 0 in the
                        // service. For any row the cache size is reset only when the cache service
                        // is bound, and the list redraws only if something changed.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(position), 0);
                            changed = true;
                        }

                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete the cached file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // Without a bound cache service the deletion is sent as a DELETE
                            // intent. Otherwise the bound service deletes the cached file
                            // directly.
                            if (audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);

                                deleteIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);

                                startService(deleteIntent);
                            } else {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the base class, and its answer is returned.
                    handled = false;
                    break;
            }

            if (false == handled) {
                return (super.onContextItemSelected(item));
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cache reference to broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588168564_486fea6295_activity_title);

        // The stub becomes the music_controls layout. An inflated id of -1, which equals
        // View.NO_ID, lets the inflated root keep its own id from the layout.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls!=null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(-1);
            View inflated = musicControls.inflate();
            if (inflated == null) {
                // Nothing was inflated, so hide the stub
                musicControls.setVisibility(View.GONE);
            }
        }

        // Every control is wired only if the layout contains it, so a layout without a given
        // button still works.
        if(null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(null != playButton) {
            playButton.setOnClickListener(this);
        }
        if(null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)(findViewById(R.id.prev));
        if(null != prevButton) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)(findViewById(R.id.next));
        if(null != nextButton) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if(null != shuffleIndicator) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if(null != repeatIndicator) {
            repeatIndicator.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that content changes never alter its own size, so it
        // can skip relayout for them.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (-1 == accentColor) {
            accentColor = AppInfo.getAccentColor(this);
        }
        // check for saved instance
        boolean gettingTrackInfo = false;
        // A restored pendingTrackItem means a fetch was in progress. gettingTrackInfo then makes
        // the playlist load below use a maximum age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if(pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if(null != statusText) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Check intents
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so a rotation does not replay the autoplay
        // request.
        if (null != intent && null == savedInstanceState) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;
        // Load existing or create new playlist
        if (true == Audioplayer_1588168564_486fea6295_PlaylistManager.isLoading(this)) {
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1588168564_486fea6295_track_types,
                        R.array.Audioplayer_1588168564_486fea6295_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion is in progress, so the spinner is requested. It is deferred until the
            // menu exists.
            if (Audioplayer_1588168564_486fea6295_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1588168564_486fea6295_track_types,
                    R.array.Audioplayer_1588168564_486fea6295_track_files);
            if (true == playlistExpandable) {
                needRefreshAction = true;

                // The saved file is loaded with a 24-hour maximum age, or with 0 when track info
                // is shown or being fetched.
                loadPlaylist((false == showingTrackInfo && false == gettingTrackInfo)
                        ? (86400000L)
                        : (0L));
            } else {

                // A list that can't be expanded is built synchronously from the four resource
                // arrays. It uses the same name, type and id (the class name) that expandPlaylist
                // uses.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);

                pe.name = "Audioplayer_1588168564_486fea6295/playlist_13";

                Playlist.PlaylistExpander resourcesExpander = pe.fromResources(this,
                        R.array.Audioplayer_1588168564_486fea6295_track_files,
                        R.array.Audioplayer_1588168564_486fea6295_track_titles,
                        R.array.Audioplayer_1588168564_486fea6295_track_descriptions,
                        R.array.Audioplayer_1588168564_486fea6295_track_types);

                resourcesExpander.type = Playlist.PlaylistType.AUTOMATIC;
                resourcesExpander.shuffleMode = getShuffleMode();
                resourcesExpander.repeatMode = getRepeatMode();
                resourcesExpander.id = this.getClass().getName();

                playlist = resourcesExpander.build();

                refreshList();
            }
        }

        // Hardware volume keys then change the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, containerLayout);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // 0xffffffff tells applyThemeColors to take the tint from the toolbar theme, because no
        // swatch is known yet.
        applyThemeColors(0xffffffff);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case 2:
                // The inflated view is kept in a field, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(this);
                builder1.setTitle(R.string.track_info_dialog_title);
                builder1.setView(trackInfoView);
                builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int clickId) {
                        // OK and cancel both clear the flag, so the dialog is not shown again
                        // after recreation.
                        showingTrackInfo = false;
                    }
                });
                builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                });

                dialog = (Dialog)builder1.create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;

                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // A cancel stops the running fetch, with interruption, and drops the dialog. With
                // no task running, the dialog is only dismissed and stays cached.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });

                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With shareOnToolbar the share item is forced onto the toolbar with its icon. Otherwise
        // it is removed from the menu.
        if (shareOnToolbar) {
            android.view.MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when needed. refreshMenuItem lets showRefreshAction and
        // hideRefreshAction expand or collapse its action view, and a deferred spinner request is
        // applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean handled = super.onCreateOptionsMenu(inflater, menu, false);

        return handled;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, containerLayout);
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so its result is not
        // delivered to this destroyed activity.
        if (null != pendingTask) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        if (R.id.stop == itemId) {
            if(audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                startService(intent);
            }
        } else if (R.id.share == itemId) {
            String message = "";
            String trackTitle;

            // Without a service track, the text comes from the playlist's current item. Otherwise
            // the service's now-playing text is wrapped in listening_to unless it is no_track, and
            // a remote item adds a space and its uri.
            if(audioService == null || false == audioService.hasTrack()) {
                if(playlist != null && playlist.getCurrentIndex() != -1) {
                    message = buildNowPlayingText(playlist.getCurrentItem());
                }
            } else {
                trackTitle = audioService.getNowPlayingText();

                if(trackTitle != null && trackTitle.length() > 0) {
                    if (false == trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                }

                AudioItem currentItem = audioService.getCurrentItem();

                if(currentItem != null && currentItem.isRemote()) {
                    if (false == (message.length() == 0)) {
                        message += " ";
                    }

                    message += currentItem.uri;
                }
            }

            // With nothing to share, the text falls back to listening_to with the app name.
            if (message.length() == 0) {
                String siteName = AppInfo.getAppName(this, accentColor);

                message = getString(R.string.listening_to, siteName);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);

            startActivity(intent);
        } else if (R.id.refresh == itemId) {
            // The scroll position is saved first, so refreshList can restore it when the expanded
            // list arrives.
            saveListPosition();
            expandPlaylist();

            getAnalyticsEventName();

            getActivityTitleForAnalytics();
        } else if (R.id.goto_current_track == itemId) {
            // This screen always answers go-to-current with the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else if (R.id.shuffle_mode_off == itemId) {
            // Shuffle choices are applied here and still reported as unhandled, so the base
            // class's onOptionsItemSelected also receives them.
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
        } else if (R.id.shuffle_mode_on == itemId) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
        } else if (R.id.repeat_mode_off == itemId) {
            // Repeat choices apply only when a playlist exists. Otherwise they go to the base
            // class.
            if(playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                handled = false;
            }
        } else if (R.id.repeat_mode_single == itemId) {
            if(playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
        } else if (R.id.repeat_mode_all == itemId) {
            if(playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The visible row and playback state are written on every pause, so restoreListPosition
        // finds them later.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Track info
                if (showingTrackInfo && null != trackInfoView) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (textView != null) {
                        textView.setText(null != trackInfoTitle && trackInfoTitle.length() > 0
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    // An empty value hides the heading, divider and text together. Album, year,
                    // stream and description below follow the same rule.
                    if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                        if (null != artistHeading) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != artistLine) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (null != artistText) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != artistHeading) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (null != artistLine) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (null != artistText) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                        if (null != albumHeading) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != albumLine) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (null != albumText) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != albumHeading) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (null != albumLine) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (null != albumText) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (null != trackInfoYear && trackInfoYear.length() > 0) {
                        if (null != yearHeading) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != yearLine) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (null != yearText) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != yearHeading) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (null != yearLine) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (null != yearText) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                        if (null != shoutcastHeading) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != shoutcastLine) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (null != shoutcastText) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != shoutcastHeading) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (null != shoutcastLine) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (null != shoutcastText) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(
                            R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(
                            R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(
                            R.id.description_text);

                    if (null != trackInfoDescription
                            && trackInfoDescription.length() > 0) {
                        if (null != descriptionHeading) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (null != descriptionLine) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (null != descriptionText) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The scroll is posted, so it runs after the new text is laid out.
                            // trackInfoScrollY is 0 for a new dialog or the saved offset after
                            // recreation.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            if (null != scrollView) {
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (null != descriptionHeading) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (null != descriptionLine) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (null != descriptionText) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
            {
                // Get track info
                final AudioItem audioItem = pendingTrackItem;

                if (null != audioItem) {
                    boolean isStream = audioItem.type.isLive();

                    // For a live track, stream info is fetched only when isNewHtml accepts the
                    // uri. Otherwise the dialog is shown at once with empty stream info, which
                    // gives a title-only view.
                    if (isStream) {
                        if (isNewHtml(audioItem.uri)) {
                            pendingTrackItem = audioItem;

                            StreamInfoTask.LoadCallback listener = new AudioplayerStreamInfoListener(this, audioItem);

                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            pendingTask = streamTask;

                            streamTask.execute(new String[] {
                                    audioItem.uri });
                        } else {
                            showTrackInfo(audioItem, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackItem = audioItem;

                        InfoCallback listener = new AudioplayerTrackInfoListener(this, audioItem);

                        // Assets are opened by path under the playlist folder. For example, folder
                        // "music" and uri "a.mp3" open "music/a.mp3", and an empty folder leaves
                        // the uri as it is.
                        boolean isAsset = audioItem.isAsset();

                        if (isAsset) {
                            AssetInfoTask aiTask = new AssetInfoTask(listener);
                            pendingTask = aiTask;
                            try {
                                String filename = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;

                                if (folder != null
                                        && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }

                                aiTask.execute(new AssetFileDescriptor[] {
                                        getAssets().openFd(filename) });
                            } catch (IOException e) {
                                // Opening the asset failed, so the pending state is cleared and a
                                // reset task is posted through the handler instead of fetching.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingTrackItem = null;

                                if (handler != null) {
                                    handler.post(new AudioplayerResetTrackInfoTask(this, audioItem));
                                }
                            }
                        } else {
                            // Any other track is read by FileInfoTask from its uri string.
                            FileInfoTask fileTask = new FileInfoTask(listener);
                            pendingTask = fileTask;

                            fileTask.execute(
                                    new String[] { audioItem.uri });
                        }
                    }
                } else {
                    // With nothing to fetch, the progress dialog is removed through the handler,
                    // after showDialog has returned, and the failure is shown.
                    if (handler != null) {
                        handler.post(new AudioplayerToastTask(this));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        // Each submenu check mark is set from the current modes every time the menu opens, so it
        // matches changes made through the control buttons.
        android.view.MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

        if(shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();

            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                android.view.MenuItem checkMenuItem = null;

                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    checkMenuItem = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    checkMenuItem = subMenu.findItem(R.id.shuffle_mode_on);
                }

                if (checkMenuItem != null) {
                    checkMenuItem.setChecked(true);
                }
            }
        }

        // Set repeat mode menu
        android.view.MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();

            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // OFF is the default id. Only ALL_TRACKS and ONE_TRACK replace it.
                int repeatMenuItemId = R.id.repeat_mode_off;
                android.view.MenuItem repeatCheckMenuItem;

                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatMenuItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatMenuItemId = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }

                repeatCheckMenuItem = subMenu.findItem(repeatMenuItemId);
                if (repeatCheckMenuItem != null) {
                    repeatCheckMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 come from checkStoragePermissionForSound and use the same mapping,
        // with 3 turned into ringtone type 4. An empty grantResults array is treated as a denial.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFor(pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFor(pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFor(pendingTrackIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // The pending values are cleared after every result, including codes handled by the base
        // class.
        pendingSoundType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable list is refreshed on restart. The manager's saved status picks
        // re-expansion for EXPANDED or a 24-hour load for SAVED, and any other status does
        // neither.
        if (playlistExpandable) {
            AdHelper.refresh();

            // Re-expand or reload the playlist depending on its saved status
            PlaylistStatus status = Audioplayer_1588168564_486fea6295_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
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
        // Set when the activity is kept across a configuration change, and reset in the next
        // onPause.
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The item is saved only while a fetch is pending, so its presence on restore means the
        // fetch was interrupted.
        if (null != pendingTrackItem) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live view only while the dialog shows. Otherwise the
        // key is not written and restore falls back to 0.
        if (showingTrackInfo && null != trackInfoView) {
            View childView = trackInfoView.findViewById(R.id.scrollview);

            if (null != childView) {
                trackInfoScrollY = childView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Get type of audio playback
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds at most once per start. The START action with BIND_AUTO_CREATE creates the service
        // if needed, and the reference arrives later in audioConnection.
        if (false == serviceBound && false == serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null, this, AudioService.class);

            intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Create broadcast receiver and start listening for broadcasts
        if (null == audioServiceReceiver) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");

            intentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (null != audioServiceReceiver) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (null == setRingtoneReceiver) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");

            intentFilter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (null != setRingtoneReceiver) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (null == playlistManagerReceiver) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_LOADED");

            intentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (null != playlistManagerReceiver) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Before the bind completes audioService is still null, so this shows the idle state.
        // onServiceConnected refreshes it again.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved on stop unless the manager is already saving, which avoids a
        // second concurrent save.
        if (playlistExpandable && false == Audioplayer_1588168564_486fea6295_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if(null != cacheTask) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding also when only binding is in progress drops a connection that has not arrived
        // yet.
        if (true == serviceBound || true == serviceBinding) {
            unbindService(audioConnection);

            serviceBound = false;
            serviceBinding = false;
        }

        if (null != audioServiceReceiver) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (null != setRingtoneReceiver) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (null != playlistManagerReceiver) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These views are forgotten, so the next update looks them up again from the current
        // layout.
        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
        stopTimeBlink();
    }

    @Override
    protected void onToolbarSwatchReady(int vibrantSwatchRgb, int dimSwatchRgb) {
        // -1 means no vibrant swatch, so the controls keep their background. The dim swatch always
        // goes to applyThemeColors.
        if (-1 != vibrantSwatchRgb) {
            toolbarColor = vibrantSwatchRgb ;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if(null != layout) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(dimSwatchRgb);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The service is reached through the ServiceBinder's serviceRef, not a remote
            // interface, so its methods and fields are called directly.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            // A connection to a paused service on this list restarts the time blink, as the
            // receiver does for Paused.
            if(audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            if(null != playlist && null != audioService) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // If the service already holds a non-empty list that isSameAs this one, the screen
                // adopts the service's object and its position. An unrelated list is left alone.
                // With no list or an empty one, the service is given this screen's list.
                if(null != servicePlaylist && 0 != servicePlaylist.size()) {
                    // The service already has a playlist

                    if (playlist.isSameAs(servicePlaylist)) {
                        // The service has the same playlist: use its position and update the list

                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

                        if (null != adapter) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                }

                // A track from the launch intent takes priority over pendingAutoPlay. Both are
                // consumed here, so a later reconnect plays nothing again.
                if(autoPlayTrack >= 0) {
                    // Play specified track
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else {
                    if (pendingAutoPlay) {
                        playTrack(0);
                        pendingAutoPlay = false;
                    }
                }
            }

            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // On connect the cache service selects its shared data file and merges this screen's
            // own cache file into it.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Audioplayer_1588168564_486fea6295_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheWorker = null;
        }
    };

    // Each run toggles the current time's visibility, so repeated runs make it blink. timeVisible
    // flips only when the view exists.
    private Blinker timeBlinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 1000 ms through the seek bar while the service plays, and
            // stops when playback stops, the service is gone or seekBar is null.
            if(null == audioService) {
                return;
            }

            if(seekBar != null) {
                int progress = audioService.getCurrentPosition();

                if(progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                } else {
                    // A position of -1 is passed on, and ProgressBar clamps it to its minimum. The
                    // time text shows 0:00.
                    seekBar.setProgress(progress);
                    setCurrentTimeText("0:00");
                }

                if(audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    private void updatePlaybackUi() {
        // The seek bar is looked up on every call, because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
            // Full state is shown only when the service plays this screen's list. Otherwise the
            // controls reset to an idle look with the no_track title.
            if(audioService != null && true == isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is taken from the service only when no title view is cached yet,
                    // nothing has been set, or the no_track text is showing, so an error message
                    // or blank set by a receiver stays.
                    if (null == trackTitleView || null == statusText ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int progress = audioService.getCurrentPosition();

                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // The listener is attached again on every call. Dragging seeks the service only
                // while this list plays, but the time text follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // The buttons follow the service's actual playing state on this path.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();
                // The rows are redrawn so none still shows a playing state from before.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setCurrentTimeText(String time) {
        // Cached after the first lookup. Unlike seekBar and trackTitleView, onStop does not clear
        // it.
        if(currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTimeText(String time) {
        if(totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    // Always returns "audio_event": "Audio" lowercased plus "_event".
    private static String getAnalyticsEventName() {
            String activityType = "Audio";

        return activityType.toLowerCase() + "_event";
    }

    private void expandPlaylist() {
        // Gives the manager a fresh list carrying the current modes and the class-name id, then
        // starts EXPAND with the four resource array ids and the file name. The result reaches the
        // receiver as PLAYLIST_EXPANDED or ERROR.
        Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Audioplayer_1588168564_486fea6295_PlaylistManager.class);

        Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);

        playlistBuilder.name = "Audioplayer_1588168564_486fea6295/playlist_13";
        playlistBuilder.type = Playlist.PlaylistType.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.id = this.getClass().getName();

        Audioplayer_1588168564_486fea6295_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588168564_486fea6295_track_files);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588168564_486fea6295_track_titles);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588168564_486fea6295_track_descriptions);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588168564_486fea6295_track_types);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168564_486fea6295_playlist.json");
        // The manager is asked to save after expanding, which is why the EXPANDED branch of the
        // receiver starts no save of its own.
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshAction();
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1588168564_486fea6295_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588168564_486fea6295_playlist.json");

        // The list is handed over through the manager's static setter before the SAVE request
        // starts, so the service saves this list.
        Audioplayer_1588168564_486fea6295_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    // Brings the service's playlist in line with a newly loaded one
    private void setPlaylistFromLoad(Playlist loadedPlaylist) {
        // If the service's list neither matches the current playlist nor isSameAs the loaded one,
        // it returns before setPlaylist and the service's unrelated list is kept.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.ensureInitialized();

                if (false == servicePlaylist.matches((Object) playlist)) {
                    if (false == servicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }

                    // The service's index is reused while it still points at the service's current
                    // item. Otherwise the item is searched in the loaded list, first as an item
                    // and then by uri, and only a valid result becomes the loaded list's current
                    // index.
                    int index = servicePlaylist.getCurrentIndex();

                    if (index == -1 || false == AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);

                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }

                // The loaded list takes the service's playback state, so rows draw the correct
                // state. If the service had no list, the loaded one is given to it directly.
                loadedPlaylist.playbackState = audioService.getState();
            }

            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    private boolean isCachedFilePresent(String fileName) {
        // True only with a bound cache service, a non-empty name and an existing file at the path
        // that service reports.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1588168564_486fea6295 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean modified = false;

            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Both policy flags are read once per run. Storage decides whether pins can stand,
                // and the download check decides whether queued items restart.
                boolean cacheEnabled = CachePolicy.isStorageAvailable();
                boolean queueEnabled = CachePolicy.canDownload();

                if (activity.audioService != null) {
                    boolean isCurrentList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // The service's current item is used only when it plays this list. Otherwise a
                    // placeholder item is compared instead.
                    AudioItem nowPlayingItem = isCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int listItemCount = activity.playlist.size();

                    // The loop checks isCancelled before each row, so cancelling in onStop stops
                    // it between rows.
                    for (int adapterPos = 0; adapterPos < listItemCount && false == isCancelled(); adapterPos++) {
                        AudioItem listItem = activity.playlist.getItem(adapterPos);

                        if (listItem != null) {
                            String listItemUrl = listItem.uri;
                            boolean isListItemNowPlaying = listItem.isSameAs(nowPlayingItem);

                            if (activity.audioCacheService.hasItem(listItemUrl)) {
                                CacheItem status = activity.audioCacheService.getCacheItem(listItemUrl);

                                // A pinned entry loses its pin when storage is unavailable or its
                                // file is gone. A downloaded, unpinned entry is pinned when its
                                // file exists, and otherwise reset to NONE.
                                if (status.pinned) {
                                    if (false == (cacheEnabled && activity.isCachedFilePresent(status.fileName))) {
                                        activity.audioCacheService.setItemPinned(listItemUrl, false);
                                        modified = true;
                                    }
                                } else if (status.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFilePresent(status.fileName)) {
                                        activity.audioCacheService.setItemPinned(listItemUrl, true);
                                    } else {
                                        activity.audioCacheService.setItemState(listItemUrl, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }

                                CacheItem.CacheState state = status.state;

                                // Queued items are downloaded again only when downloading is
                                // allowed. A PLAYING or STREAMING mark on any other row becomes
                                // STOPPED.
                                if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                    // Queued tracks are downloaded again
                                    if (listItem.isCacheable() && !listItem.type.isLive()) {
                                        activity.audioCacheService.downloadFile(listItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) &&
                                        (false == isCurrentList || false == isListItemNowPlaying)) {
                                    // Only the current item of the current list may be marked as playing
                                    activity.audioCacheService.setItemState(listItemUrl,
                                            CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }

                            // The current row is marked STREAMING, PLAYING or PAUSED from the
                            // service. This runs whether or not the cache already had an entry for
                            // it.
                            if (isCurrentList && isListItemNowPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemState(listItemUrl,
                                                CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemState(listItemUrl,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemState(listItemUrl,
                                            CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only pins are reconciled. continue skips rows that need
                    // no change, so they do not set modified.
                    int listItemCount = activity.playlist.size();

                    for (int adapterPos = 0; adapterPos < listItemCount && false == isCancelled(); adapterPos++) {
                        AudioItem listItem = activity.playlist.getItem(adapterPos);

                        if (listItem != null) {
                            String listItemUrl = listItem.uri;

                            if (activity.audioCacheService.hasItem(listItemUrl)) {
                                CacheItem statusItem = activity.audioCacheService.getCacheItem(listItemUrl);

                                if (statusItem.pinned) {
                                    if (cacheEnabled && activity.isCachedFilePresent(statusItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemPinned(listItemUrl, false);
                                } else {
                                    if (statusItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFilePresent(statusItem.fileName)) {
                                        activity.audioCacheService.setItemPinned(listItemUrl, true);
                                    } else {
                                        activity.audioCacheService.setItemState(listItemUrl,
                                                CacheItem.CacheState.NONE);
                                    }
                                }
                                modified = true;
                            }
                        }
                    }
                }
            }

            return modified;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns an autoboxed boolean, so the cast to Boolean holds.
            Boolean modified = (Boolean)result;

            if (false == isCancelled() && modified && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if(null != shuffleIndicator) {
            // SEQUENTIAL gets the plain icon and the dim color. SHUFFLE keeps the current drawable
            // and only switches to the tint color.
            switch(shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if(null != repeatIndicator) {
            // ONE_TRACK is the only mode with its own drawable. OFF is dimmed, and ALL_TRACKS
            // shows the plain icon in the tint color.
            switch(repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));

                    repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        Playlist servicePlaylist = null;

        if(null != playlist) {
            // Both lists take the new mode. Entering SHUFFLE shuffles this list.
            playlist.shuffleMode = shuffleMode;

            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // Shuffle randomly
                playlist.shuffle();
            }
        }

        if(audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if(servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;

            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // Shuffle the service's playlist too unless it is identical to the current one
                if (null == playlist || false == servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update the icon
        updateShuffleIcon(shuffleMode);

        // Save the preference
        SharedPreferences prefs = getAppPrefs();

        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();

            if (null != editor) {
                // The mode is stored by its enum name and written with commit, so
                // getSavedShuffleMode sees it right away. A null or empty message, as the menu
                // passes, shows no toast.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if(null != message && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // The mode goes to the service, to this list and to the icon, and is stored by name under
        // REPEAT_MODE.
        if(audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if(playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Update the icon
        updateRepeatIcon(repeatMode);

        // Save the preference
        SharedPreferences prefs = getAppPrefs();

        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();

            if (null != editor) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(null != message && message.length() > 0) {
            showToast(message);
        }
    }

    private void playTrack(int position) {
        if (null != playlist) {
            // The index is set on the list before the service receives it, so the service starts
            // at the chosen row.
            playlist.setCurrentIndex(position);
        }

        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem audioItem = null;

        if(adapter != null) {
            // The item comes from the adapter. Without an adapter, a matching item or a bound
            // service nothing is sent.
            audioItem = (AudioItem)adapter.getItem(position);
        }

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", position);
            startService(intent);
            // The title view is looked up again on the next update.
            trackTitleView = null;

            // Not bound yet, so the same play intent is used to bind. Otherwise the UI is
            // refreshed at once.
            if (!serviceBound) {
                serviceBinding = true;

                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    private void startTimeBlink() {
        if(null != timeBlinker) {
            timeBlinker.start();
        }
    }

    private void stopTimeBlink() {
        // Stopping is skipped while the time view is unknown. Otherwise the view is made visible
        // again, so a blink never leaves it hidden.
        if(null != timeBlinker && null != currentTimeView) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if(item != null) {
            // The details go in brackets in album, artist, year order. For example, title "Song",
            // no album, artist "Band" and year "1999" give "Song (Band, 1999)". A remote item adds
            // a space and its uri.
            if(item.title != null && item.title.length() > 0) {
		        String album = item.album;
		        String artist = item.artist;
		        String year = item.year;
		        boolean hasAlbum = (album != null && album.length() > 0);
		        boolean hasArtist = (artist != null && artist.length() > 0);
		        boolean hasYear = (year != null && year.length() > 0);

		        text = item.title;

		        if (hasAlbum || hasArtist || hasYear) {
		            text += " (";

		            if (hasAlbum) {
		                text += album;

		                if (hasArtist) {
		                    text += ", " + artist;
		                }
		                if (hasYear) {
		                    text += ", " + year;
		                }
		            } else if (hasArtist) {
		                text += artist;

		                if (hasYear) {
		                    text += ", " + year;
		                }
		            } else if (hasYear) {
		                text += year;
		            }

		            text += ")";
		        }

		        if (item.isRemote()) {
		            if (text.length() > 0) {
		                text += " ";
		            }

		            text += item.uri;
		        }
		    } else if (item.uri != null && item.uri.length() > 0) {
		        text = item.uri;
		    }
        }

        // The text is always wrapped in listening_to, so a null item still yields that string with
        // an empty argument.
        text = getString(R.string.listening_to, text);

        return(text);
    }

    private SharedPreferences getAppPrefs() {
        // One private preferences file holds PLAYLIST_MODE and REPEAT_MODE for the shuffle and
        // repeat getters and setters.
        return(getSharedPreferences(
                "com.ixlerel.dev425039.app710032.AudioActivity",
        		Context.MODE_PRIVATE));
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences prefs = getAppPrefs();

    	// An unset key gives OFF. valueOf throws if the stored text names no RepeatMode constant.
    	return(null != prefs
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null);
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
		SharedPreferences prefs = getAppPrefs();

    	// An unset key gives SEQUENTIAL, with the same valueOf rule.
    	return(null != prefs
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null);
    }

    private Playlist.RepeatMode getRepeatMode() {
        // The saved preference wins. The playlist, the service and then OFF are consulted only
        // when no preferences object is returned.
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();

        if (null == repeatMode) {
            if (null != playlist) {
                repeatMode = playlist.repeatMode;
            } else if (null != audioService) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return(repeatMode);
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();

        if (null == shuffleMode) {
            if (null != playlist) {
                shuffleMode = playlist.shuffleMode;
            } else if (null != audioService) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return(shuffleMode);
    }

    private boolean isCurrentPlaylistPlaying() {
        // True whenever a bound service holds a list that isSameAs this one, whatever the playback
        // state.
        boolean playing = audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());

        return(playing);
    }

    private void restoreListPosition() {
        // getPreferences uses the activity's own preferences file, which holds listIndex,
        // playerState and currentTrack.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (null != prefs) {
            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if(layoutManager != null) {
            // The first fully visible row is saved, and -1 (none fully visible) becomes 0. The
            // playlist's state name and current index are stored next to it.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if(listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (null != prefs) {
                SharedPreferences.Editor editor = prefs.edit();

                if (null != editor) {
                    editor.putInt("listIndex", listIndex);

                    if(playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean canWriteSettings() {
        boolean canWriteSettings = true;

        // Before Android M there is no write-settings check, so the answer is true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }

        return(canWriteSettings);
    }

    private void refreshList() {
        if(null == recyclerView) {
            return;
        }

        // The first call creates the adapter with this activity as all three listeners. Later
        // calls only swap the list, and the scroll position is restored after both.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1588168564_486fea6295));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

            if (null != adapter) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistChanged = !playlist.isSameAs(audioService.getPlaylist());

                // A track is started only when the service is stopped, or paused on a different
                // list. For example, a service playing another list is left alone. autoPlayTrack
                // is consumed either way.
                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean playlistChanged = !playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    // Track 0 is used as the initial track when playing automatically
                    playTrack(0);
                }
            } else {
                // pendingAutoPlay is already false on this path, so returning early leaves it
                // unchanged.
                return;
            }

            pendingAutoPlay = false;
        }
    }

    private boolean hasTelephony() {
        TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // A null manager counts as having telephony. Only PHONE_TYPE_NONE counts as none.
        boolean hasTelephony = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return(hasTelephony);
    }

    private void showToast(String message) {
        if (null != message && message.length() > 0) {
            // One Toast object is reused, so a quick second message replaces the text on screen
            // instead of queuing another toast.
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void applyThemeColors(int dimSwatchRgb) {
        // 0xffffffff means no swatch, so the tint comes from the toolbar theme's text color and
        // stays unchanged if that theme is missing. Any other value becomes the tint.
        if (0xffffffff == dimSwatchRgb) {
            int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

            if (0 != resId) {
                Context themeContext = ThemeUtils.getThemedContext(this, resId);
                tintColor = ThemeUtils.getTextColor(themeContext);
            }
        } else {
            tintColor = dimSwatchRgb;
        }

        // dimColor starts as the tint and becomes the theme's secondary color for it when the
        // toolbar theme exists. Indicators use dimColor, and buttons and time texts use tintColor.
        dimColor = tintColor;

        int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

        if (0 != resId) {
            Context themeContext = ThemeUtils.getThemedContext(this, resId);
            dimColor = ThemeUtils.getSecondaryColor(themeContext, tintColor);
        }

        ImageView view1 = (ImageView)findViewById(R.id.play);
        if (null != view1) {
            view1.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        view1 = (ImageView)findViewById(R.id.pause);
        if (null != view1) {
            view1.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView view = (TextView)findViewById(R.id.track_title);
        if(null != view) {
            view.setTextColor(tintColor);
        }
        view = (TextView)findViewById(R.id.time_current);
        if(null != view) {
            view.setTextColor(tintColor);
        }

        view1 = (ImageView)findViewById(R.id.prev);
        if (null != view1) {
            view1.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        view1 = (ImageView)findViewById(R.id.next);
        if (null != view1) {
            view1.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        view1 = (ImageView)findViewById(R.id.indicator_shuffle);
        if (null != view1) {
            view1.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        }
        view1 = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != view1) {
            view1.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        }

        view = (TextView)findViewById(R.id.time_total);
        if(null != view) {
            view.setTextColor(tintColor);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is set even when the view is missing, so saved state and the receivers'
        // no_track checks still see the latest title.
        statusText = title;
        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void showRefreshAction() {
        boolean deferShowAction = true;

        // Before the menu exists there is no item to expand, so the request is recorded and
        // applied by onCreateOptionsMenu.
        if (null != refreshMenuItem) {
            deferShowAction = false;

            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }

        startProgressWhenReady = deferShowAction;
    }

    private void hideRefreshAction() {
        if (null != refreshMenuItem) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        // Clearing the flag also cancels a spinner still waiting for the menu.
        startProgressWhenReady = false;
    }

    private void setRingtoneFor(int position, int ringtoneType) {
        // External storage must be mounted. Live streams are refused, and a ringtone (type 1)
        // needs telephony. The item, folder and type then go to SetRingtoneService, whose result
        // broadcasts reach SetRingtoneReceiver.
        if (false == isExternalStorageWritable()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

            return;
        }

        AudioItem item = null;

        if (playlist != null) {
            if(playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }

            if(item != null) {
                if (item.type.isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }

                if (false == hasTelephony() && ringtoneType == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int soundType) {
        int name;

        // Accepts only 1, 2 and 4 and throws for anything else. For example, 3 would throw, which
        // is why callers turn menu group 3 into 4.
        switch (soundType) {
            case 1:
                name = R.string.ringtone;
                break;
            case 2:
                name = R.string.notification_sound;
                break;
            case 4:
                name = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        String result = getString(name);

        return result;
    }
}

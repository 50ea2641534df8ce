package com.ixlerel.dev425039.app710032;

import android.Manifest;
import android.app.Dialog;
import android.app.IntentService;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Player screen written once: lists one playlist above a bar of music controls, plays it through
 * AudioService, keeps shuffle and repeat modes, shows track info and sets tracks as ringtone,
 * notification or alarm sound. A subclass supplies what differs per screen: its resource arrays
 * and title, its playlist manager, its playlist path and file, its cache index file and the
 * helpers that show track info.
 */
public abstract class AudioplayerActivity extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

    /**
     * Checks whether the parent activity is reachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Index passed to AppInfo when looking up the app name.
     */
    int themeIndex = -1;

    /**
     * Location of scrollview within track info view.
     */
    int trackInfoScrollY;

    /**
     * Title of audio item whose info is being displayed.
     */
    String trackInfoTitle;

    /**
     * Artist of audio item whose info is being displayed.
     */
    String trackInfoArtist;

    /**
     * Album of audio item whose info is being displayed.
     */
    String trackInfoAlbum;

    /**
     * Year of audio item whose info is being displayed.
     */
    String trackInfoYear;

    /**
     * Shoutcast status of audio item whose info is being displayed.
     */
    String trackInfoShoutcast;

    /**
     * Description of audio item whose info is being displayed.
     */
    String trackInfoDescription;

    /**
     * Stream URL recorded as having returned bad HTML.
     */
    volatile String lastBadHtml;

    /**
     * True if we're displaying the track info dialog.
     */
    boolean showingTrackInfo;

    /**
     * Task to retrieve track info.
     */
    BackgroundTask trackInfoTask;

    /**
     * Track item whose info is being retrieved asynchronously.
     */
    AudioItem trackInfoItem;

    /**
     * True if playlist can be expanded.
     */
    private boolean playlistExpandable;

    /**
     * True if we must start playback once the playlist is loaded.
     */
    private boolean needsPlaylistLoad;

    /**
     * Playlist for audio files.
     */
    private Playlist playlist;

    /**
     * Reference to our audio service.
     */
    private AudioService audioService;

    /**
     * Receiver for audio service events.
     */
    private AudioServiceReceiver serviceReceiver;

    /**
     * Playlist manager receiver.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Manager used to register the local receivers.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The view inflated from layout for audio track info.
     */
    private View trackInfoView;

    /**
     * Recycler view.
     */
    protected RecyclerView recyclerView;

    /**
     * Recycler view layout manager.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Request type that is to be carried out as soon as the needed permission is granted.
     */
    private int pendingRequestType = -1;

    /**
     * Playlist index of the item the pending request applies to.
     */
    private int pendingTrackIndex = -1;

    /**
     * Menu item corresponding to standard refresh button, if present.
     */
    private MenuItem refreshItem;

    /**
     * Whether the refresh animation should start once the refresh action is ready.
     */
    private boolean refreshAnimating;

    /**
     * Whether refresh action can be shown in options menu.
     */
    private boolean refreshNeeded;

    /**
     * Cache service to which we are connected.
     */
    private AudioCacheService cacheService;

    /**
     * Toast for displaying short messages.
     */
    private Toast toast = null;

    /**
     * Color to use for active control UI elements.
     */
    private int activeColor = -536870913;

    /**
     * Color to use for inactive control UI elements.
     */
    private int inactiveColor = -536870913;

    /**
     * True if service is bound.
     */
    private boolean serviceBound = false;

    /**
     * True if we are binding to service.
     */
    private boolean serviceBinding = false;

    /**
     * True if "Set as ringtone" menu item is enabled.
     */
    private boolean ringtoneMenuEnabled = true;

    /**
     * True if "Set as notification sound" menu item is enabled.
     */
    private boolean notificationMenuEnabled = true;

    /**
     * True if "Set as alarm sound" menu item is enabled.
     */
    private boolean alarmMenuEnabled = true;

    /**
     * True if "Share this sound" menu item is enabled.
     */
    private boolean shareMenuEnabled = true;

    /**
     * True if we should show "Share" menu item in action bar.
     */
    private boolean shareActionVisible = true;

    /**
     * On/off status blinker.
     */
    private boolean statusBlinkOn = false;

    /**
     * Track title view.
     */
    private TextView trackTitleView;

    /**
     * Text that is displayed as track title.
     */
    private String statusText;

    /**
     * This activity's handler.
     */
    private final Handler handler = new Handler();

    /**
     * Seekbar determines how much of the current track has been played.
     */
    private SeekBar seekBar;

    /**
     * Which track to start playing automatically once service and playlist
     * are ready.
     */
    private int autoPlayTrack = -1;

    /**
     * Text view displaying the current position.
     */
    private TextView currentTimeView;

    /**
     * Text view displaying the track duration.
     */
    private TextView totalTimeView;

    /**
     * Play button.
     */
    private ImageButton playButton;

    /**
     * Pause button.
     */
    private ImageButton pauseButton;

    // What differs per screen; each screen supplies it.

    /**
     * Returns the string resource of the screen's title.
     */
    protected abstract int getActivityTitleResId();

    /**
     * Returns the array resource of the track files (asset paths or remote addresses).
     */
    protected abstract int getTrackFilesResId();

    /**
     * Returns the array resource of the track titles.
     */
    protected abstract int getTrackTitlesResId();

    /**
     * Returns the array resource of the track descriptions.
     */
    protected abstract int getTrackDescriptionsResId();

    /**
     * Returns the array resource of the track types.
     */
    protected abstract int getTrackTypesResId();

    /**
     * Returns the screen's playlist manager service.
     */
    protected abstract Class<? extends IntentService> getPlaylistManagerClass();

    /**
     * Returns the prefix of the playlist manager's action and broadcast names.
     */
    protected abstract String getPlaylistManagerPrefix();

    /**
     * Returns the playlist the playlist manager holds (loaded, expanded or to be saved).
     */
    protected abstract Playlist getManagerPlaylist();

    /**
     * Hands the playlist manager the playlist to save or expand.
     */
    protected abstract void setManagerPlaylist(Playlist playlist);

    /**
     * Returns the playlist manager's last status.
     */
    protected abstract PlaylistStatus readPlaylistStatus();

    /**
     * Returns true while the playlist manager loads or expands the playlist.
     */
    protected abstract boolean isPlaylistLoadingOrExpanding();

    /**
     * Returns true while the playlist manager expands the playlist.
     */
    protected abstract boolean isPlaylistExpanding();

    /**
     * Returns true while the playlist manager saves or expands the playlist.
     */
    protected abstract boolean isPlaylistSavingOrExpanding();

    /**
     * Returns an intent that has the playlist manager load the given playlist file.
     */
    protected abstract Intent createPlaylistLoadIntent(String filename);

    /**
     * Returns the playlist's name, which tells it apart from other playlists.
     */
    protected abstract String getPlaylistPath();

    /**
     * Returns the name of the file the playlist is saved to.
     */
    protected abstract String getPlaylistFileName();

    /**
     * Returns the name of the screen's own audio cache index file.
     */
    protected abstract String getCacheIndexName();

    /**
     * Returns the callback that shows the stream info loaded for the given live stream.
     */
    protected StreamInfoTask.LoadCallback createStreamInfoCallback(AudioItem item) {
        return new TrackInfoLoadCallback(this, item);
    }

    /**
     * Returns the callback that shows the tags read for the given file or asset track.
     */
    protected InfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoLoadedCallback(this, item);
    }

    /**
     * Returns the runnable that shows the given track's info without tags.
     */
    protected Runnable createShowTrackInfoRunnable(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    /**
     * Returns the runnable that reports that no track info could be fetched.
     */
    protected Runnable createTrackInfoErrorRunnable() {
        return new TrackInfoErrorRunnable(this);
    }

    private ServiceConnection playerConnection = new ServiceConnection() {

        // Runs on every connect and reconciles the screen's playlist with the service's playlist
        // before any queued play request is made.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateSeekBar();

            // A service paused on this screen's list restarts the blinking time display after a
            // reconnect.
            if (audioService != null &&
                isPlayingCurrentPlaylist() &&
                audioService.getState() == AudioService.PlaybackState.Paused) {

                startBlinking();
            }

            if (playlist != null && audioService != null) {

                Playlist svcPlaylist = audioService.getPlaylist();

                // An empty service list is treated like no list, so it is replaced by this
                // screen's list.
                if (svcPlaylist != null && svcPlaylist.size() != 0) {

                    // Same playlist: use the service's copy, so the screen and the service share
                    // one current index and state.
                    if (playlist.isSameAs(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);

                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                }
                else {

                    // Service has no loaded playlist or playlist is empty.
                    // Give it our playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                }

                // A track requested through the AutoPlayTrack extra wins over the playlist-load
                // flag. Both are cleared, so a later reconnect does not repeat the request.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    needsPlaylistLoad = false;
                }
                else if (needsPlaylistLoad) {
                    playTrack(0);
                    needsPlaylistLoad = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            // The shared index is made current and the screen's own index is folded into it.
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete(getCacheIndexName());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Receiver for audio service broadcasts
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts if we're not playing current playlist
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");

                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        // Preparing counts as playing for the buttons, so pause is already shown
                        // while the track loads.
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // onStop drops seekBar, so it may need a fresh lookup.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        // The "no track" message is kept. Any other title, such as the last
                        // track or an error, is cleared when playback stops.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {

                            setTrackTitle("");
                        }

                        break;

                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // Redraw list; we may need to show/hide "Now playing" indicator.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int secs = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(secs);
                    setCurrentTime(TimeFormatter.format(secs));
                }
            }

            else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");

                // Empty or missing text falls back to the "no track" string. While the service is
                // stopped, any other text blanks the title, unless the title shows "no track".
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {

                    text = "";
                }

                setTrackTitle(text);
            }

            else if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title unchanged.
                String message = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");

                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Receiver for playlist manager broadcasts.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String prefix = getPlaylistManagerPrefix();

            if ((prefix + "broadcast.PLAYLIST_LOADED").equals(action)) {
                // Only the loaded list is saved here; an expanded list is saved by the manager.
                if (takeManagerPlaylist()) {
                    savePlaylist();
                    updateSeekBar();

                    if (audioService != null &&
                            isPlayingCurrentPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {

                        startBlinking();
                    }
                }
            }
            else if ((prefix + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // No usable saved playlist, so the list is rebuilt from the resource arrays. The
                // result comes back as PLAYLIST_EXPANDED.
                expandPlaylist();
            }
            else if ((prefix + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                takeManagerPlaylist();

                // The spinner is turned off whenever an expand completes.
                stopRefreshAnimation();
            }
            else if ((prefix + "broadcast.ERROR").equals(action)) {
                String statusName = intent.getStringExtra(
                        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");

                // Only an expand failure needs UI work: it ends the refresh animation that
                // expandPlaylist started.
                if (statusName != null
                        && PlaylistStatus.valueOf(statusName) == PlaylistStatus.ERROR_EXPANDING) {
                    stopRefreshAnimation();
                }
            }
        }
    }

    /**
     * Blinks the current time view while playback is paused.
     */
    private Blinker statusBlinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(statusBlinkOn ? View.VISIBLE : View.INVISIBLE);
                statusBlinkOn = !statusBlinkOn;
            }
        }
    });

    /**
     * Makes the playlist the manager has loaded or expanded this screen's playlist, with the
     * saved repeat and shuffle modes, and hands it to the service.
     *
     * @return true if the manager had a playlist
     */
    private boolean takeManagerPlaylist() {
        // Decided before playlist is replaced. Playback continues on the new list only when the
        // service has no list or holds the list this screen showed until now.
        boolean shouldContinuePlayback = audioService != null && (audioService.getPlaylist() == null
                || audioService.getPlaylist().isSameAs(playlist));

        // Both modes are read before playlist is reassigned, because their fallbacks read the
        // playlist field.
        Playlist.RepeatMode repeat = getRepeatMode();
        Playlist.ShuffleMode shuffle = getShuffleMode();

        Playlist loaded = getManagerPlaylist();

        if (loaded == null) {
            return false;
        }

        playlist = loaded;
        playlist.repeatMode = repeat;
        playlist.shuffleMode = shuffle;

        syncServicePlaylist(playlist);

        refreshList();
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());

        if (shouldContinuePlayback) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
        }

        return true;
    }

    /**
     * Returns human-friendly sound type name.
     *
     * @param type type
     */
    private String getSoundTypeName(int type) {
        int resID;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resID = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resID = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resID = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: "+String.valueOf(type));
        }

        return getString(resID);
    }

    protected void savePlaylist() {
        Intent intent = new Intent(getPlaylistManagerPrefix() + "action.SAVE",
                null, this, getPlaylistManagerClass());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                getPlaylistFileName());

        // The playlist travels through the manager's static field; the intent names only the file.
        setManagerPlaylist(playlist);

        startService(intent);
    }

    protected void loadPlaylist(long maxAge) {
        // maxAge is in milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent(getPlaylistManagerPrefix() + "action.LOAD",
                null, this, getPlaylistManagerClass());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                getPlaylistFileName());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);

        startService(intent);
    }

    protected void expandPlaylist() {
        Intent intent = new Intent(getPlaylistManagerPrefix() + "action.EXPAND",
                null, getApplicationContext(), getPlaylistManagerClass());

        // The manager expands a playlist with the same name and id as one built from resources,
        // with the current modes.
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);

        pe.name = getPlaylistPath();
        pe.type = Playlist.PlaylistType.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.id = getClass().getName();

        setManagerPlaylist(pe.build());

        // The four resource arrays are passed by id, not by content.
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID",
                getTrackFilesResId());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID",
                getTrackTitlesResId());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                getTrackDescriptionsResId());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                getTrackTypesResId());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                getPlaylistFileName());

        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);

        // Without the refresh menu item yet, this only records the request.
        startRefreshAnimation();
    }

    /**
     * Called when a list item is clicked.
     *
     * @param position Index of the clicked track
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);
    }

    /**
     * Called when one of the music control buttons is clicked.
     *
     * @param view View that was clicked.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
          return;
        }

        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // Play hands this screen's playlist to the service first, so the button
                    // starts this list even when the service held another one.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent payload =
                            new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());

                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                    startService(payload);
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
                break;

            case R.id.prev:
                // While the service plays this list, previous and next go to the service.
                // Otherwise only the local cursor moves and the list is redrawn.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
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
                break;

            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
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
                break;

            case R.id.indicator_shuffle:
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            break;

            case R.id.indicator_repeat:
                // Cycle between off, repeat one, repeat all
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
                break;

            default:
                break;
        }
    }

    /**
     * Returns SharedPreferences object to use with the app's shared preferences.
     * @return SharedPreferences object
     */
    private SharedPreferences getPrefs() {
        // Holds the repeat and shuffle modes; the list position is in getPreferences().
        return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Loads repeat mode setting from shared preferences.
     *
     * @return repeat mode
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return repeatMode;
    }

    /**
     * Loads shuffle mode setting from shared preferences.
     *
     * @return shuffle mode
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return shuffleMode;
    }

    /**
     * Returns the currently saved shuffle mode, if any, or "sequential" otherwise.
     *
     * @return Shuffle mode
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();

        // Use saved preference first, then the playlist mode
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Returns the currently saved repeat mode, if any, or "off" otherwise.
     *
     * @return Repeat mode
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();

        // Use saved preference first, then the playlist mode
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Updates play/pause button states
     *
     * @param playing Whether we're playing currently
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only while the service plays this screen's list.
        boolean serviceRunning = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setVisibility(serviceRunning ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(serviceRunning ? View.VISIBLE : View.GONE);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // The mode goes to the service, the screen's playlist, the indicator and the preferences.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu selections pass null to skip the toast, while the button passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // One Toast is reused, so quick taps replace its text instead of queueing toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        int color;
        ImageView repeatToggle = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatToggle != null) {
            switch (mode) {
                case OFF:
                    repeatToggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;

                case ONE_TRACK:
                    repeatToggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;

                case ALL_TRACKS:
                    repeatToggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = activeColor;
                    break;

                default:
                    repeatToggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
            }

            repeatToggle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;

            // Switching to SHUFFLE reorders the list at once. Switching back to SEQUENTIAL keeps
            // the current order.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList =
                audioService != null ? audioService.getPlaylist() : null;

        if (serviceList != null) {
            serviceList.shuffleMode = mode;

            // The service's list is reshuffled unless it is already in the screen's order.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {

                serviceList.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleToggle = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleToggle != null) {
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                shuffleToggle.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            } else {
                shuffleToggle.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleToggle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Returns true if we're working with our service's current playlist.
     *
     * @return True if we're playing the current playlist
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Starts blinking the current time view.
     */
    private void startBlinking() {
        if (statusBlinker != null) {
            statusBlinker.start();
        }
    }

    /**
     * Stops blinking and leaves the current time view visible.
     */
    private void stopBlinking() {
        if (statusBlinker != null && currentTimeView != null) {
            statusBlinker.stop();
            // The blinker may have stopped on an invisible tick.
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the activity is about to be displayed.
     */
    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter;

        // Bind to service
        if (!serviceBound && !serviceBinding) {
            // serviceBinding blocks a second bindService while the first connection is pending.
            serviceBinding = true;

            Intent payload = new Intent("com.ixlerel.dev425039.app710032.audio.action.START",
                    null, this, AudioService.class);
            payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            bindService(payload, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are registered once per start and removed in onStop.
        if (serviceReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            broadcastManager.registerReceiver(serviceReceiver, filter);
        }

        if (playlistReceiver == null) {
            String prefix = getPlaylistManagerPrefix();

            filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
            filter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(prefix + "broadcast.PLAYLIST_SAVED");
            filter.addAction(prefix + "broadcast.PLAYLIST_EXPANDED");
            filter.addAction(prefix + "broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Refreshes the controls right away; onServiceConnected refreshes them again.
        updateSeekBar();
    }

    /**
     * Called when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop, unless a save is already under way.
        if (playlistExpandable && !isPlaylistSavingOrExpanding()) {
            savePlaylist();
        }

        if (serviceBound || serviceBinding) {
            // Unbinding does not call onServiceDisconnected, so the flags are cleared here.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (serviceReceiver != null) {
            broadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
        stopBlinking();
    }

    /**
     * Invoked when the activity is no longer the active (top) activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
    }

    /**
     * Invoked when the UI is no longer visible.
     */
    @Override
    public void onDestroy() {

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Called when the activity is restarted after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable playlist is refreshed here: after an expand it is expanded again,
        // after a save the saved file is loaded if it is at most one day old.
        if (playlistExpandable) {
            AdHelper.refresh();

            PlaylistStatus status = readPlaylistStatus();

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }

            // Check for a saved playlist that is not too old.
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Saves the current UI state so that it can be restored later.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Present only while an info request is running.
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);

            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        state.putBoolean("NeedRefreshAction", refreshNeeded);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Builds the "listening to" text for a track.
     */
    private String describeTrack(AudioItem track) {
        // Example: title "Song", artist "Band", empty album and year "1999" give "Song (Band,
        // 1999)", followed by a space and the URI for a remote track. Without a title only the
        // URI is used.
        String trackDescr = "";

        if (track != null) {
            String title = track.title;

            if (title != null && title.length() > 0) {
                StringBuilder details = new StringBuilder();

                for (String part : new String[]{track.artist, track.album, track.year}) {
                    if (part != null && part.length() > 0) {
                        if (details.length() > 0) {
                            details.append(", ");
                        }

                        details.append(part);
                    }
                }

                trackDescr = details.length() > 0 ? title + " (" + details + ")" : title;

                if (track.isRemote()) {
                    trackDescr += " " + track.uri;
                }
            }
            else if (track.uri != null && track.uri.length() > 0) {
                trackDescr = track.uri;
            }
        }

        return getString(R.string.listening_to, trackDescr);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(getActivityTitleResId());
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Called when list data has been refreshed.
     */
    private void refreshList() {
        boolean samePlaylist;

        if (recyclerView == null) {
            return;
        }

        // The adapter is created once. Later refreshes only swap its playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(
                    this, this, this, playlist, R.layout.audio_list_row));
        }
        else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore list position
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // A requested track plays only if the service is stopped, or paused on another list.
            // The request is dropped either way.
            if (autoPlayTrack >= 0) {
                samePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {

                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            }
            else {
                if (!needsPlaylistLoad) {
                    return;
                }

                samePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {

                    playTrack(0);
                }
            }

            needsPlaylistLoad = false;
        }
    }

    /**
     * Saves the list position and playback state.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisiblePosition =
                    layoutManager.findFirstCompletelyVisibleItemPosition();

            // -1 means no row is fully visible, as with an empty list.
            if (firstVisiblePosition == -1) {
                firstVisiblePosition = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);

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
     * Restores the list position.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null && layoutManager != null) {
            layoutManager.scrollToPosition(prefs.getInt("listIndex", 0));
        }
    }

    /**
     * Returns true if device has telephony features (not wifi only).
     *
     * @return True if device has a phone, false otherwise
     */
    private boolean hasTelephony() {
        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns true if the app may write system settings.
     *
     * @return True if device permits access to write system settings
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * Returns true if external storage is mounted.
     *
     * @return True if storage is mounted
     */
    private static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Starts displaying an animated progress icon
     */
    private void startRefreshAnimation() {
        // Without the menu item the request is remembered, and onCreateOptionsMenu replays it.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshAnimating = false;
        }
        else {
            refreshAnimating = true;
        }
    }

    /**
     * Stops displaying animated progress icon.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        refreshAnimating = false;
    }

    /**
     * Hands the given playlist to the service, keeping the current track when possible.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service already holds a list, its current track index and playback state are
        // first carried over, so switching lists does not lose the track the service is on.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null) {
                Playlist.ensureInitialized();

                // The index is carried over only when the service's list is not the screen's list
                // but is the same as newPlaylist.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSameAs(newPlaylist)) {
                        // A service holding an unrelated list is left alone.
                        return;
                    }

                    int newTrackIndex = serviceList.getCurrentIndex();

                    // The service's own index is trusted only when it points at the item the
                    // service is playing. Otherwise the item is searched for in newPlaylist, first
                    // as an item and then by URI.
                    if (newTrackIndex == -1 ||
                            !AudioItem.isSameItem(serviceList.getItem(newTrackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            newTrackIndex = newPlaylist.indexOf(currentItem);

                            if (newTrackIndex == -1) {
                                newTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            newTrackIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(newTrackIndex)) {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }

                newPlaylist.playbackState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Play the given track index
     *
     * @param index Index of track to play
     */
    private void playTrack(int index) {

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);

            Intent payload = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());

            payload.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
            startService(payload);

            // Forces setTrackTitle to look the view up again.
            trackTitleView = null;

            // Without a binding, the play intent doubles as the bind intent, and
            // onServiceConnected refreshes the seek bar.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(payload, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            updateSeekBar();
        }
    }

    /**
     * Updates the seekbar to indicate the current progress.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // Progress is shown only for this screen's list. Otherwise the bar is disabled and
            // reset, and the title shows "no track".
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // An error message in the title is not overwritten.
                    if (trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {

                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // -1 from the service means unknown and is shown as 0:00.
                    int progress = audioService.getCurrentPosition();

                    seekBar.setProgress(progress != -1 ? progress : 0);
                    setCurrentTime(progress != -1 ? TimeFormatter.format(progress) : "0:00");

                    int total = audioService.getDuration();
                    setTotalTime(total != -1 ? TimeFormatter.format(total) : "0:00");

                    // Keep the progress updated while playing
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // Listen for user requests to change the progress
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public final void onProgressChanged(SeekBar bar, int progress,
                                                          boolean fromUser) {
                                // Only user drags seek; a drag on a list the service is not
                                // playing only updates the time label.
                                if (fromUser && audioService != null) {
                                    if (isPlayingCurrentPlaylist()) {
                                        audioService.seekTo(progress);
                                    }

                                    setCurrentTime(TimeFormatter.format(progress));
                                }
                            }

                            @Override
                            public final void onStartTrackingTouch(SeekBar bar) {
                            }

                            @Override
                            public final void onStopTrackingTouch(SeekBar bar) {
                            }
                        });

                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }

            // Reset the seekbar
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();

            final RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the track title text.
     *
     * @param title Audio track title to display
     */
    private void setTrackTitle(String title) {
        // statusText is stored even when the view is missing.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets the current time indicator text.
     *
     * @param time New time to set
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Sets the total time text.
     *
     * @param time New time to set
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Timer that updates the track progress via the seekbar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Stops rescheduling as soon as the service is not playing.
            if (audioService != null && seekBar != null) {
                int progress = audioService.getCurrentPosition();

                seekBar.setProgress(progress);
                setCurrentTime(progress != -1 ? TimeFormatter.format(progress) : "0:00");

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Returns true if the given stream URL is not the one last recorded as bad.
     *
     * @return true if caller needs to request the stream info
     */
    private boolean isNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Fills the track info fields from the given item and stream info.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info) {
        String shoutcast;

        // Null and StreamInfo.empty() both mean there are no stream details.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            // With a now-playing string the title is the item title, a blank line and that string.
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
                    : item.title;

            shoutcast = new StringBuilder()
                    .append(getString(info.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            info.currentListeners, info.uniqueListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            info.peakListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            info.maxListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            info.bitrate)).toString();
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
     * Closes the progress dialog and shows the track info dialog for a stream.
     */
    void onStreamInfoLoaded(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog (3) is removed before the info dialog (2) is shown.
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                }
            });
        }
    }

    /**
     * Ends the track info request whose result has arrived.
     */
    void clearTrackInfo() {
        trackInfoTask = null;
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
     * Asks the user to allow modifying system settings.
     */
    private void requestWriteSettingsFor(final int type, final int itemIndex) {
        // The pending request survives the trip to the system settings screen; onActivityResult
        // resumes it for request code 50.
        pendingRequestType = type;
        pendingTrackIndex = itemIndex;

        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {
                    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        Intent req = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        req.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                        startActivityForResult(req, 50);
                    } else {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                }
            },

            new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialog) {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
            }
        );
    }

    /**
     * Called with the result of WRITE_EXTERNAL_STORAGE permission requests.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // The request codes are the request types: 1 ringtone, 2 notification sound, 3 alarm
        // sound. An empty grantResults array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                if (granted) {
                    setAsRingtoneOrSound(pendingTrackIndex, getRingtoneType(requestCode));
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Returns the RingtoneManager type of a request type: 1 ringtone, 2 notification sound,
     * 3 alarm sound.
     */
    private static int getRingtoneType(int requestType) {
        switch (requestType) {
            case 1:
                return RingtoneManager.TYPE_RINGTONE;
            case 2:
                return RingtoneManager.TYPE_NOTIFICATION;
            default:
                return RingtoneManager.TYPE_ALARM;
        }
    }

    /**
     * Makes sure storage may be written and then sets the sound.
     *
     * @param type request type
     * @param itemIndex item index
     */
    private void ensureStorageAndSet(final int type, final int itemIndex) {
        pendingRequestType = type;
        pendingTrackIndex = itemIndex;

        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

            // When a rationale is advised, the user confirms first, and the permission request
            // then uses pendingRequestType as its request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                                ActivityCompat.requestPermissions(
                                        AudioplayerActivity.this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestType);
                            } else {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                    },

                    new DialogInterface.OnCancelListener() {

                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }
                    }
                );
                return;
            }

            ActivityCompat.requestPermissions(
                this,
                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                type);
            return;
        }

        // The permission is already held, so the sound is set at once.
        if (type >= 1 && type <= 3) {
            setAsRingtoneOrSound(itemIndex, getRingtoneType(type));
        }

        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Shows a dialog with the given message.
     *
     * @param message message to show
     */
    private void showConfirmDialog(final String message,
                                   final DialogInterface.OnClickListener onClickListener,
                                   final DialogInterface.OnCancelListener onCancelListener) {

        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setOnCancelListener(onCancelListener)
            .create()
            .show();
    }

    /**
     * Sets the given track as ringtone, notification or alarm sound.
     *
     * @param index index of track in playlist
     * @param type type of sound (RingtoneManager.TYPE_NOTIFICATION, etc.)
     */
    private void setAsRingtoneOrSound(int index, int type) {
        // Checks run in this order: storage, playlist, index, live stream, then telephony for
        // ringtones only. Each failure shows a toast and nothing is sent.
        if (!hasStorage()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage,
                        getSoundTypeName(type)),
                Toast.LENGTH_LONG).show();
        }
        else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else {
            AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else if (item.type.isLive()) {
                Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG)
                    .show();
            }
            else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(
                    this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                    .show();
            }
            else {
                // The service receives the item, the playlist folder and the sound type.
                Intent intent = new Intent(this, SetRingtoneService.class);

                intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", type);

                startService(intent);
            }
        }
    }

    /**
     * Sets the colors of the music controls from the toolbar theme.
     */
    private void applyToolbarColors(int textColor) {
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

        // -1 means the color is taken from the toolbar theme. Without one, activeColor keeps its
        // previous value.
        if (textColor != -1) {
            activeColor = textColor;
        }
        else if (toolbarTheme != 0) {
            activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        }

        inactiveColor = toolbarTheme != 0
                ? ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor)
                : activeColor;

        // Buttons and times take the active color; shuffle and repeat start inactive, and their
        // indicators retint them when a mode is set.
        for (int id : new int[]{R.id.play, R.id.pause, R.id.prev, R.id.next}) {
            ImageView button = (ImageView) findViewById(id);

            if (button != null) {
                button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            }
        }

        for (int id : new int[]{R.id.track_title, R.id.time_current, R.id.time_total}) {
            TextView text = (TextView) findViewById(id);

            if (text != null) {
                text.setTextColor(activeColor);
            }
        }

        for (int id : new int[]{R.id.indicator_shuffle, R.id.indicator_repeat}) {
            ImageView indicator = (ImageView) findViewById(id);

            if (indicator != null) {
                indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Method is called when toolbar background color has been retrieved.
     * @param bgcolor background color
     * @param textcolor text color
     */
    @Override
    protected void onToolbarSwatchReady(final int bgcolor, final int textcolor) {
        // -1 means there is no background color; the panel keeps its own.
        if (bgcolor != -1) {
            LinearLayout layoutPanel = (LinearLayout) findViewById(R.id.music_controls);

            if (layoutPanel != null) {
                layoutPanel.setBackgroundColor(bgcolor);
            }
        }

        applyToolbarColors(textcolor);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Called to create options menu.
     *
     * @param menu Menu object to populate items with
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionVisible) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item exists only for an expandable playlist. A refresh requested before the
        // menu existed is started now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenus mirror the saved modes each time the menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null && shuffleItem.getSubMenu() != null) {
            MenuItem checked = shuffleItem.getSubMenu().findItem(
                    getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                    ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);

            if (checked != null) {
                checked.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();

            if (subMenu != null) {
                int checkedId = R.id.repeat_mode_off;

                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem checked = subMenu.findItem(checkedId);

                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when the user selects an options menu item.
     *
     * @param item Selected item in the menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first; refreshList restores it once the expanded
                // list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                // Repeat modes can be set from the menu only while a playlist exists.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.share:
                String activityLabel = "";

                // With a track loaded, the share text is the service's now-playing text plus a
                // remote track's address. Otherwise it describes the playlist's current track,
                // and with neither it names the app.
                if (audioService != null && audioService.hasTrack()) {
                    String trackName = audioService.getNowPlayingText();

                    if (trackName != null && trackName.length() > 0 &&
                            !trackName.equals(getString(R.string.no_track))) {

                        activityLabel = getString(R.string.listening_to, trackName);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.isRemote()) {
                        if (activityLabel.length() > 0) {
                            activityLabel += " ";
                        }

                        activityLabel += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    activityLabel = describeTrack(playlist.getCurrentItem());
                }

                share(activityLabel);
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Shares the given text, or the app's name when it is empty.
     */
    private void share(String activityLabel) {
        String shareText = activityLabel.length() == 0
                ? getString(R.string.listening_to, AppInfo.getAppName(this, themeIndex))
                : activityLabel;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(intent);
    }

    /**
     * Dispatch incoming result.
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the write-settings request. With the grant in place, the pending request
        // continues with the storage check; otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingTrackIndex != -1) {
                    ensureStorageAndSet(pendingRequestType, pendingTrackIndex);
                }
            }
            else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Called when a context menu for a list item is being built.
     *
     * @param menu Context menu for activity
     * @param position Index of the long-clicked track
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Each entry's item id carries the list position and its group id the action: 6 track
        // info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is offered only on devices with telephony.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called when user selects a context menu item.
     *
     * @param contextMenuItem Context menu item
     */
    @Override
    public boolean onContextItemSelected(MenuItem contextMenuItem) {
        // The list index is stored in the menu item's id.
        int listIndex = contextMenuItem.getItemId();

        if (listIndex == -1) {
            return super.onContextItemSelected(contextMenuItem);
        }

        AudioItem item = playlist != null ? playlist.getItem(listIndex) : null;

        switch (contextMenuItem.getGroupId()) {
            case 6:
                // onPrepareDialog starts the fetch for trackInfoItem when dialog 3 is shown.
                if (item != null) {
                    trackInfoItem = item;
                    showDialog(3);
                }
                break;

            case 1:
            case 2:
            case 3:
                int type = contextMenuItem.getGroupId();

                if (type == 1 ? ringtoneMenuEnabled : type == 2 ? notificationMenuEnabled : alarmMenuEnabled) {
                    // Without write-settings access the user is sent to the settings screen
                    // first, and the request resumes from onActivityResult.
                    if (canWriteSettings()) {
                        ensureStorageAndSet(type, listIndex);
                    } else {
                        requestWriteSettingsFor(type, listIndex);
                    }
                }
                break;

            case 4:
                if (shareMenuEnabled) {
                    if (playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    else if (item == null) {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else {
                        share(describeTrack(item));
                    }
                }
                break;

            case 11:
                // Download the track and play it when done.
                if (item != null && item.isCacheable() && !item.type.isLive()) {
                    Intent payload = new Intent(
                            "com.ixlerel.dev425039.app710032.audio.action.PLAY",
                            null, this, AudioService.class);

                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", listIndex);
                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", playlist.id);
                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX",
                            getPlaylistManagerPrefix());

                    if (item.title != null && !item.title.isEmpty()) {
                        payload.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", item.title);
                    }

                    // Each PendingIntent gets its own request code.
                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(),
                                    createPlaylistLoadIntent(getPlaylistFileName()), 0));
                    PendingIntent pending = PendingIntent.getService(this, RequestCodes.next(), payload, 0);

                    if (pending == null) {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                    }
                    else if (cacheService != null) {
                        cacheService.enqueueDownload(item.uri, false, true, pending);
                    }
                    else {
                        Intent svc = new Intent(
                                "com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);

                        svc.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
                        svc.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                        svc.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", pending);
                        startService(svc);
                    }
                }
                break;

            case 12:
                // Download only.
                if (item != null && item.isCacheable() && !item.type.isLive()) {
                    if (cacheService != null) {
                        cacheService.downloadFile(item.uri);
                    }
                    else {
                        Intent payload = new Intent(
                                "com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);

                        payload.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
                        payload.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                        startService(payload);
                    }
                }
                break;

            case 13:
                // Cancelling a download needs a bound cache service.
                if (item != null && cacheService != null) {
                    cacheService.cancelDownload(item.uri);
                }
                break;

            case 14:
            case 15:
                playTrack(listIndex);
                break;

            case 16:
            case 17:
                // Pause and stop act only on the track the service is playing from this list.
                if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(listIndex)) {
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(
                            contextMenuItem.getGroupId() == 16 ? audioService.getPauseAction() : audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                break;

            case 18:
                // Rewind: the playing track seeks to 0; any track's cached position is reset.
                if (audioService != null && playlist != null) {
                    boolean listChanged = false;

                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(listIndex)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        listChanged = true;
                    }

                    if (cacheService != null) {
                        cacheService.setItemSize(playlist.getUri(listIndex), 0);
                        listChanged = true;
                    }

                    if (listChanged && recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if (item != null) {
                    if (cacheService != null) {
                        cacheService.deleteCachedFile(item.uri);
                    }
                    else {
                        Intent payload = new Intent(
                                "com.ixlerel.dev425039.app710032.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);

                        payload.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", item.uri);
                        startService(payload);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(contextMenuItem);
        }

        return true;
    }

    /**
     * Sets up the music controls, the list and the playlist.
     *
     * @param savedInstance Bundle containing the activity's previous state
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Set first because onStart registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(getActivityTitleResId());

        // The ViewStub is replaced by the inflated controls, which the lookups below need.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(-1);

            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        pauseButton = (ImageButton) findViewById(R.id.pause);

        for (int id : new int[]{R.id.play, R.id.pause, R.id.prev, R.id.next,
                R.id.indicator_shuffle, R.id.indicator_repeat}) {
            View button = findViewById(id);

            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        // The layout must provide R.id.recycler; it is used without null checks elsewhere.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1) {
            themeIndex = AppInfo.getAccentColor(this);
        }

        // loadNeeded becomes true when the info dialog was open or an info request was running,
        // which makes the playlist load ignore its age.
        boolean loadNeeded = false;

        if (savedInstance != null) {
            loadNeeded = savedInstance.getBoolean("ShowingTrackInfo");
            showingTrackInfo = loadNeeded;
            lastBadHtml = savedInstance.getString("LastBad7Html");

            trackInfoItem = (AudioItem) savedInstance.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                loadNeeded = true;
            }

            trackInfoTitle = savedInstance.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstance.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstance.getString("TrackInfoArtist");
            trackInfoYear = savedInstance.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstance.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstance.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstance.getInt("TrackInfoScrollY", 0);

            statusText = savedInstance.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshAnimating = savedInstance.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstance.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstance.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        if (intent != null && savedInstance == null) {
            // -1 means there is no autoplay request.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }

        needsPlaylistLoad = false;

        // When the manager is already loading or expanding, as after a rotation, no second request
        // is made. The result arrives through the playlist receiver registered in onStart.
        if (!isPlaylistLoadingOrExpanding()) {
            playlistExpandable = Playlist.isExpandable(this, getTrackTypesResId(), getTrackFilesResId());

            if (playlistExpandable) {
                refreshNeeded = true;

                // Load a saved playlist up to one day old, or any age when restoring track info.
                loadPlaylist(!showingTrackInfo && !loadNeeded ? 86400000L : 0L);
            } else {
                // A playlist without expandable tracks is built directly from the resource arrays,
                // with the same name and id that expandPlaylist uses.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this).fromResources(
                        this,
                        getTrackFilesResId(),
                        getTrackTitlesResId(),
                        getTrackDescriptionsResId(),
                        getTrackTypesResId());

                builder.name = getPlaylistPath();
                builder.type = Playlist.PlaylistType.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.id = getClass().getName();
                playlist = builder.build();

                refreshList();
            }
        }
        else {
            // After recreation the flags come from the saved state; only a fresh start recomputes
            // them.
            if (savedInstance == null) {
                playlistExpandable = Playlist.isExpandable(this, getTrackTypesResId(), getTrackFilesResId());
                refreshNeeded = playlistExpandable;
            }

            // If we were expanding before, continue showing progress.
            if (isPlaylistExpanding()) {
                startRefreshAnimation();
            }
        }

        // Respond to audio volume buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initialize control colors from the toolbar theme.
        applyToolbarColors(-1);
    }

    /**
     * Called when a dialog needs to be created.
     *
     * @param id Type of dialog being created
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                // The view is kept so that onPrepareDialog and onSaveInstanceState can reach its
                // children.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface di, int whichButton) {
                                // A closed dialog is not reopened on recreation.
                                showingTrackInfo = false;
                            }
                        })

                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface di) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case 3:
                ProgressDialog trackInfoDialog = new ProgressDialog(this);
                dialog = trackInfoDialog;

                trackInfoDialog.setMessage(getString(R.string.getting_track_info));
                trackInfoDialog.setIndeterminate(true);

                trackInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface di) {
                        // Cancelling the progress dialog cancels the running fetch.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;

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

    /**
     * Shows the heading, divider and text of one track info field when its value is not empty,
     * and hides them otherwise.
     *
     * @return the text view, if the field is shown
     */
    private TextView showTrackInfoField(int headingId, int lineId, int textId, String value) {
        boolean shown = value != null && value.length() > 0;
        int visibility = shown ? View.VISIBLE : View.GONE;

        for (int id : new int[]{headingId, lineId, textId}) {
            View view = trackInfoView.findViewById(id);

            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        TextView textView = (TextView) trackInfoView.findViewById(textId);

        if (shown && textView != null) {
            textView.setText(value);
            return textView;
        }

        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Fill in the dialog with track info
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleView != null) {
                        titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                    showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                    showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                    showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
                            trackInfoShoutcast);

                    if (showTrackInfoField(R.id.description_heading, R.id.description_line,
                            R.id.description_text, trackInfoDescription) != null) {
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Posted so that it runs after layout, restoring the saved offset.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                break;

            case 3:
                final AudioItem item = trackInfoItem;

                if (item == null) {
                    // No track item: the progress dialog is removed and the failure is shown.
                    if (handler != null) {
                        handler.post(createTrackInfoErrorRunnable());
                    }
                    break;
                }

                // Live streams are queried through a stream info task unless this URL failed
                // before; then the dialog opens with the item's own title and description.
                if (item.type.isLive()) {
                    if (isNewBadHtml(item.uri)) {
                        StreamInfoTask streamTask = new StreamInfoTask(createStreamInfoCallback(item));
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }

                    onStreamInfoLoaded(item, StreamInfo.empty());
                    return;
                }

                InfoCallback callback = createTrackInfoCallback(item);

                // Assets are opened relative to the playlist folder; a null or empty folder uses
                // the uri alone.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    trackInfoTask = assetTask;

                    try {
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri;

                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        // When the asset cannot be opened, the dialog still opens with the item's
                        // title and description only.
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;

                        if (handler != null) {
                            handler.post(createShowTrackInfoRunnable(item));
                        }
                    }
                    return;
                }

                // Any other item is read by its uri.
                FileInfoTask fileTask = new FileInfoTask(callback);
                trackInfoTask = fileTask;
                fileTask.execute(new String[]{item.uri});
                break;

            default:
                break;
        }
    }
}

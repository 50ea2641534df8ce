/*
 * Shows a list of audio tracks with playback controls and drives three services: a bound audio
 * player service, an optional bound cache service and a playlist manager service reached by
 * intents. onCreate either builds the playlist straight from resource arrays or asks the manager
 * to load or expand it; PlaylistManagerReceiver then installs the result, hands it to the player
 * service and redraws the list. onStart binds the player and registers three local receivers, and
 * onStop unregisters and unbinds them. Once connected, playerConnection reconciles our playlist
 * with the service's copy, and AudioServiceReceiver keeps title, seekbar and buttons in step. The
 * playlist, the service reference and the autoplay flags are shared by all of these paths, so most
 * methods check for null first.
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
 * The activity is its own click listener for the control buttons and its own item-click and
 * context-menu listener for the list adapter, which is why refreshList passes this three times
 * when it creates the adapter.
 */
public class Audioplayer_1588170228_77c1872474 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

    private static boolean defaultEnabled = true;

    /**
     * Checks whether the parent activity is reachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Accent colour passed to AppInfo when looking up the app name.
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
     * True if playlist can be expanded.
     */
    private boolean playlistExpandable;

    /**
     * True if we must start playback once the playlist is loaded.
     */
    private boolean needsPlaylistLoad;

    /**
     * True if we should retain instance.
     */
    private boolean retainingInstance;

    /**
     * True if we're displaying the track info dialog.
     */
    boolean showingTrackInfo;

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
     * Ringtone receiver.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Playlist manager receiver.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Manager used to register the local receivers.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Listener cleared when the cache service disconnects.
     */
    private AudioCacheCallbacks cacheBinding;

    /**
     * Task that synchronizes cache.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * The view inflated from layout for audio track info.
     */
    private View trackInfoView;

    /**
     * Task to retrieve track info.
     */
    BackgroundTask trackInfoTask;

    /**
     * Track item whose info is being retrieved asynchronously.
     */
    AudioItem trackInfoItem;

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
     * Type of player to use.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Cache service to which we are connected.
     */
    private AudioCacheService cacheService;

    /**
     * True if cache service is bound.
     */
    private boolean cacheBound;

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
     * Background color of the music controls, taken from the toolbar swatch.
     */
    private int toolbarColor;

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
     * Display rotation when the activity was created.
     */
    private int displayRotation = -1;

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

    /**
     * Bound in onStart and again in playTrack when no binding exists. On connect it takes the
     * service's playlist when it matches ours, or gives the service ours when the service has
     * none, then carries out any autoplay request that arrived before the service was ready.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ServiceBinder and its serviceRef is read; get() can yield
            // null, which is why the steps below test audioService again before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            // Set before anything else so that onStop knows to unbind and playTrack does not start
            // a second binding.
            serviceBound = true;
            // Seekbar, time labels and play/pause buttons can now read real service state instead
            // of the no-track defaults that onStart showed.
            updateSeekBar();

            // A service already paused on this playlist gets the blinking time display back, the
            // same as the Paused branch of AudioServiceReceiver would give it.
            if (audioService != null &&
                isPlayingCurrentPlaylist() &&
                audioService.getState() == AudioService.PlaybackState.Paused) {

                startBlinking();
            }

            // Reconciliation needs both sides; if our playlist is still being loaded,
            // PlaylistManagerReceiver does the same handover later through syncServicePlaylist.
            if (playlist != null && audioService != null) {

                Playlist svcPlaylist = audioService.getPlaylist();

                // A service list that is null or has size 0 counts as nothing loaded and is
                // replaced in the else branch.
                if (svcPlaylist != null && svcPlaylist.size() != 0) {

                    // Same playlist: use the service's copy.
                    if (playlist.isSameAs(svcPlaylist)) {
                        // Adopting the service's own instance keeps our current index and playback
                        // state identical to the service's, and the adapter is pointed at the same
                        // object so the now-playing highlight matches.
                        playlist = svcPlaylist;
                        // Position reset and autostart off so that reconnecting does not by itself
                        // resume or restart playback.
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
                    // Same reset as above: handing over the playlist must not start playback; only
                    // the autoplay branches below do that.
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                }

                // autoPlayTrack comes from the launching intent's AutoPlayTrack extra; it is
                // played once and reset to -1, and needsPlaylistLoad is cleared too because a
                // track is now starting.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    needsPlaylistLoad = false;
                }
                else if (needsPlaylistLoad) {
                    // Without a specific track, a pending playlist-load request starts from the
                    // first track, index 0.
                    playTrack(0);
                    needsPlaylistLoad = false;
                }
            }

            // The indicators are redrawn from getShuffleMode and getRepeatMode, which prefer the
            // saved preferences over the playlist or service values.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };

    /**
     * On connect, selects the shared cache data file and hands the per-activity cache file name to
     * mergeAndDelete; on disconnect it drops the bound flag and the cache listener.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Same ServiceBinder cast as the player connection; cacheService is the reference
            // later read by CacheSyncTask and by the download cases of onContextItemSelected.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The shared file is selected before the per-activity file is merged, so the merge has
            // a target.
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1588170228_77c1872474_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing cacheBound and cacheBinding together means no caller is left holding a
            // listener for a service that is gone.
            cacheBound = false;
            cacheBinding = null;
        }
    };

    /**
     * Receiver for audio service broadcasts
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Every broadcast is dropped unless the service holds the same playlist as this activity,
         * so playback started from another list does not change this screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore broadcasts if we're not playing current playlist
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            // The STATE extra holds the name of an AudioService.PlaybackState constant; valueOf
            // throws if that name is missing or unknown, so the service must always send a valid
            // name.
            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing resets the display for a new track: title from the service, pause
                    // button shown, blinking stopped, seekbar and current time back to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // The seekbar may have been cleared by onStop, so it is looked up again
                        // before being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        // Update status text
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {

                            setTrackTitle("");
                        }

                        break;

                    // updateSeekBar also re-posts progressUpdater, which polls the position every
                    // second while playing.
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Paused shows the play button and starts blinking the current time view until
                    // the next Preparing, Playing or Stopped state.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // Redraw list; we may need to show/hide "Now playing" indicator.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                // A full redraw lets the adapter show or hide the now-playing marker on whichever
                // row changed.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION is used both as seekbar progress and as the value given to
                // TimeFormatter, so it must be in the same unit as the duration set as the seekbar
                // maximum in updateSeekBar.
                if (seekBar != null) {
                    int secs = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(secs);
                    setCurrentTime(TimeFormatter.format(secs));
                }
            }

            else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A null or empty text becomes the no-track placeholder; a non-empty text is
                // blanked when the service is stopped and the title already shows something other
                // than the placeholder.
                String text = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");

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

            else if (!"com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
                // Of the remaining actions only ERROR changes the screen: its message, when
                // present, replaces the track title.
                String message = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");

                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Receiver for audio cache broadcasts
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receiver for SetRingtoneService messages
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receiver for playlist manager broadcasts.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles results from the playlist manager: installs a loaded or expanded playlist,
            // falls back to expanding when nothing could be loaded, and stops the refresh
            // animation on expansion errors.
            String action = intent.getAction();
            boolean shouldContinuePlayback;
            Playlist.RepeatMode repeat;
            Playlist.ShuffleMode shuffle;
            Playlist loaded;

            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {

                // Computed before the playlist field is replaced, so it asks whether the service
                // is either empty or holding the list we had before this load.
                shouldContinuePlayback = audioService != null && (audioService.getPlaylist() == null
                        ||
                        audioService.getPlaylist().isSameAs(playlist));

                // Make sure repeat and shuffle modes, if saved previously, are used
                // when playback starts.
                repeat = getRepeatMode();
                // Modes are read before the field is replaced because getRepeatMode and
                // getShuffleMode fall back to the current playlist's modes when no preferences
                // exist.
                shuffle = getShuffleMode();

                // The manager passes the loaded playlist through a static holder; null means no
                // playlist is available and nothing below runs.
                loaded = Audioplayer_1588170228_77c1872474_PlaylistManager.getLoadedPlaylist();

                if (loaded != null) {
                    playlist = loaded;

                    // Our current playlist is the loaded one
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    // syncServicePlaylist runs before refreshList so that the current index taken
                    // from the service is already set when the adapter redraws.
                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saving re-registers this playlist with the manager and persists it together
                    // with the modes just applied.
                    savePlaylist();

                    if (shouldContinuePlayback) {
                        // syncServicePlaylist has already handed the list over when a service
                        // exists; this repeats the handover and position reset when the service
                        // was idle or held the old list.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateSeekBar();

                    // Restores the paused blink for a service that is paused on this very
                    // playlist, as onServiceConnected does.
                    if (audioService != null &&
                            isPlayingCurrentPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {

                        startBlinking();
                    }
                }
            }
            else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {

                // No saved playlist was usable, so the list is rebuilt from resources;
                // expandPlaylist also starts the refresh animation.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                // Same steps as the LOADED branch except that no save is requested here, because
                // the expand intent already asks the manager to save after expanding, and the
                // seekbar is not refreshed.
                shouldContinuePlayback = audioService != null && (audioService.getPlaylist() == null
                        ||
                        audioService.getPlaylist().isSameAs(playlist));

                // Make sure repeat and shuffle modes, if saved previously, are used
                // when playback starts.
                repeat = getRepeatMode();
                shuffle = getShuffleMode();

                loaded = Audioplayer_1588170228_77c1872474_PlaylistManager.getLoadedPlaylist();

                if (loaded != null) {

                    playlist = loaded;

                    // Our current playlist is the loaded one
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
                }

                // Runs whether or not a playlist was delivered, so the refresh indicator ends on
                // every EXPANDED broadcast.
                stopRefreshAnimation();
            }
            else if (!"com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {

                // The STATUS extra names a PlaylistStatus constant; valueOf throws on an unknown
                // name. Only ERROR_EXPANDING has an effect, stopping the refresh animation.
                String statusName = intent.getStringExtra(
                        "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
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

    /**
     * Blinks the current time view while playback is paused.
     */
    private Blinker statusBlinker = new Blinker(new Runnable() {
        // Each run sets the time view visible when statusBlinkOn is true and invisible otherwise,
        // then flips the flag, so successive runs alternate visible and invisible. When the view
        // has not been looked up yet, neither the view nor the flag changes.
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(
                        statusBlinkOn
                        ?
                        View.VISIBLE
                        :
                        View.INVISIBLE
                );

                statusBlinkOn =
                        !statusBlinkOn;
            }
        }
    });

    /**
     * Synchronizes cache item states with the playlist.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * The task reads the activity's playlist, services and helper methods through this
         * reference from its background thread.
         */
        Audioplayer_1588170228_77c1872474 activity;

        @Override
        protected final Object doInBackground(Object[] obj) {
            Playlist list = activity.playlist;
            boolean changed = false;

            if (list != null && activity.cacheService != null) {
                // Both checks are taken once per run: enabled decides whether cached files can
                // count as present, prefetch whether queued items may start downloading.
                final boolean enabled = CachePolicy.isStorageAvailable();
                final boolean prefetch = CachePolicy.canDownload();

                if (activity.audioService != null) {
                    // When another playlist is playing, nowPlayingItem is the empty item, so no
                    // track of ours matches as the playing track.
                    final boolean playingList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    final AudioItem nowPlayingItem = playingList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int trackCount = activity.playlist.size();

                    // isCancelled is tested on each pass so that onStop's cancel(true) ends the
                    // walk early.
                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        final AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            final String uri = track.uri;
                            final boolean playingTrack = track.isSameAs(nowPlayingItem);

                            if (activity.cacheService.hasItem(uri)) {
                                final CacheItem cacheItem = activity.cacheService.getCacheItem(uri);

                                // Unpin items whose cached file is gone.
                                if (cacheItem.pinned) {
                                    // A pinned entry stays pinned only while storage is available
                                    // and its cached file still exists.
                                    if (!(enabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setItemPinned(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (enabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setItemPinned(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;

                                // Queued entries start downloading when downloads are allowed, but
                                // only for tracks that are cacheable and not live streams.
                                if (prefetch && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.type.isLive()) {
                                        activity.cacheService.downloadFile(track.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!playingList || !playingTrack)) {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // For the track now playing, the state comes from the service:
                            // STREAMING or PLAYING while playing, PAUSED when paused; in any other
                            // service state the entry is left as it is and the loop goes on.
                            if (playingList && playingTrack) {
                                CacheItem.CacheState newState;

                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else {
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
                }
                else {
                    // Playlist but no audio service
                    final int trackCount = activity.playlist.size();

                    for (int i = 0; i < trackCount && !isCancelled(); ++i) {
                        final AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            final String uri = track.uri;

                            if (activity.cacheService.hasItem(uri)) {
                                final CacheItem cacheItem = activity.cacheService.getCacheItem(uri);

                                if (cacheItem.pinned) {
                                    if (enabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }

                                    activity.cacheService.setItemPinned(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if (enabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setItemPinned(uri, true);
                                    }
                                    else {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The Boolean from doInBackground is unboxed here; the list is redrawn only if the
            // task was not cancelled, something changed and the recycler view exists.
            Boolean changed = (Boolean) result;

            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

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
     * Returns human-friendly sound type name.
     *
     * @param type type
     */
    private String getSoundTypeName(int type) {
        // Maps the three RingtoneManager types to display names; any other value throws
        // IllegalArgumentException, so callers must pass one of those three.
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

    /**
     * The SAVE intent carries only the file name, so the playlist itself is handed to the manager
     * through its static setter before the service is started.
     */
    protected void savePlaylist() {

        Intent intent = new Intent(
                "com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.action.SAVE",
                null, this,
                Audioplayer_1588170228_77c1872474_PlaylistManager.class);

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588170228_77c1872474_playlist.json");

        Audioplayer_1588170228_77c1872474_PlaylistManager.setLoadedPlaylist(playlist);

        startService(intent);
    }

    /**
     * maxAge is in milliseconds and is passed to the manager, which answers with PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED; for example onRestart passes 86400000, which is 24 × 60 × 60 × 1000,
     * one day.
     */
    protected void loadPlaylist(long maxAge) {

        Intent intent = new Intent(
                "com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.action.LOAD",
                null, this,
                Audioplayer_1588170228_77c1872474_PlaylistManager.class);

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588170228_77c1872474_playlist.json");

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);

        startService(intent);
    }

    /**
     * Registers an automatic playlist shell carrying name, modes and id with the manager, then
     * asks it to fill the shell from four resource arrays and save the result; the answer comes
     * back as PLAYLIST_EXPANDED or ERROR.
     */
    protected void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1588170228_77c1872474_PlaylistManager.class);

        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);

        pe.name = "Audioplayer_1588170228_77c1872474/playlist_17";
        pe.type = Playlist.PlaylistType.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        // Uses the class name as id, the same id that onCreate gives the playlist it builds
        // directly from resources.
        pe.id = getClass().getName();

        Audioplayer_1588170228_77c1872474_PlaylistManager.setLoadedPlaylist(pe.build());

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1588170228_77c1872474_track_files);

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1588170228_77c1872474_track_titles);

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1588170228_77c1872474_track_descriptions);

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1588170228_77c1872474_track_types);

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588170228_77c1872474_playlist.json");

        intent.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);

        // The animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives, or
        // until onStop stops it.
        startRefreshAnimation();
    }

    /**
     * Returns analytics event name.
     * @return name
     */
    private static String getAnalyticsEventName() {
        // Lower-cases the type name and appends a suffix, giving "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Called when a list item is clicked.
     *
     * @param position Index of the clicked track
     */
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Called when one of the music control buttons is clicked.
     *
     * @param view View that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Each control button forwards its action to the player service as a started-service
        // intent; prev and next fall back to moving our own playlist cursor when the service is
        // not playing this list.
        if (view == null) {
          return;
        }

        switch (view.getId()) {
            // Play does nothing before the service connects; otherwise it gives the service our
            // playlist and asks it to play our current index, or 0 when there is no playlist.
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent payload =
                            new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());

                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                    startService(payload);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            // Pause and stop are only sent once the service reference exists; the service's own
            // action names are used.
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            break;

            // When the service plays this list, prev is delegated to it; otherwise only our
            // playlist's current index moves and the list is redrawn, without starting playback.
            case R.id.prev:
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

            // Mirrors prev: delegated to the service when it plays this list, otherwise our
            // playlist advances with a MANUAL reason and the list is redrawn.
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

            // Two-state toggle between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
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
                // The mode is read through getRepeatMode, so the saved preference decides where
                // the cycle starts; for example a saved OFF becomes ONE_TRACK and the
                // repeating-current-song toast is shown.
                final Playlist.RepeatMode mode = getRepeatMode();
                Playlist.RepeatMode newMode;

                // Cycle between off, repeat one, repeat all
                switch (mode) {
                    case OFF:
                        newMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(newMode, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        newMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(newMode, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        newMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(newMode, getString(R.string.repeat_is_off));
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
        // One fixed preferences file holds the repeat and shuffle choices, unlike the list
        // position, which saveListPosition stores in this activity's own preferences.
        final String NAMESPACE = "com.ixlerel.dev425039.app710032.AudioActivity";
        return getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE);
    }

    /**
     * Loads repeat mode setting from shared preferences.
     *
     * @return repeat mode
     */
    private Playlist.RepeatMode loadRepeatMode() {
        // Returns OFF when the key is absent and null only when no preferences object is returned;
        // a stored name that is not a RepeatMode constant makes valueOf throw.
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            String name =
                    prefs.getString(
                    "REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(name);
        }

        return repeatMode;
    }

    /**
     * Loads shuffle mode setting from shared preferences.
     *
     * @return shuffle mode
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        // Same pattern as loadRepeatMode under the key PLAYLIST_MODE, defaulting to SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            String name =
                    prefs.getString(
                    "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(name);
        }

        return shuffleMode;
    }

    /**
     * Returns the currently saved shuffle mode, if any, or "sequential" otherwise.
     *
     * @return Shuffle mode
     */
    private Playlist.ShuffleMode getShuffleMode() {
        // loadShuffleMode is non-null whenever preferences exist, so the playlist, service and
        // SEQUENTIAL fallbacks below apply only when no preferences object is returned.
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
        // Same order of sources as getShuffleMode: preference, then playlist, then service, then
        // OFF.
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
        // The pause button is shown only when playing and the service holds this playlist; in
        // every other case the play button is shown instead.
        boolean serviceRunning = playing && isPlayingCurrentPlaylist();

        // Buttons are looked up lazily and cached in the fields, so this works before and after
        // the controls were wired in onCreate.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(
                        R.id.play);
        }

        if (playButton != null) {
            if (serviceRunning) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(
                        R.id.pause);
        }

        if (pauseButton != null) {
            if (serviceRunning) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the mode to the service, our playlist and the indicator, then stores it as a
     * preference; menu selections pass a null message so no toast appears.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        // Only saving value as a preference.
        SharedPreferences prefs = getPrefs();

        // commit writes synchronously, so the new mode is stored before getRepeatMode can read it
        // again.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A single Toast is reused and its text replaced, so rapid taps update one message instead of
     * queueing several.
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
     * Chooses the repeat icon and tint: OFF shows the plain icon in inactiveColor, ONE_TRACK the
     * repeat-one icon in activeColor, ALL_TRACKS the plain icon in activeColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        int color;
        ImageView repeatToggle = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatToggle != null) {
            switch (mode) {
                case OFF:
                    repeatToggle.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;

                case ONE_TRACK:
                    repeatToggle.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;

                case ALL_TRACKS:
                    repeatToggle.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_repeat_black_24dp));

                    // The primary-colour filter set here is followed by the SRC_IN filter in
                    // activeColor after the switch, and that later filter is the one left on the
                    // view.
                    repeatToggle.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));

                    color = activeColor;
                    break;

                default:
                    repeatToggle.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_repeat_black_24dp));
                    repeatToggle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            // Reached by the OFF, ONE_TRACK and ALL_TRACKS branches; the default branch applies
            // its own filter and returns first.
            repeatToggle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shuffling our playlist happens first, then the service's list gets the same mode and is
     * reshuffled only when its order differs from ours or we have no playlist, so a list with the
     * same order as ours is not reordered again.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList =
                audioService != null ? audioService.getPlaylist() : null;

        if (serviceList != null) {
            serviceList.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {

                serviceList.shuffle();
            }
        }

        // The indicator and the saved preference follow the same pattern as setRepeatMode; commit
        // writes synchronously.
        updateShuffleIndicator(mode);

        // Only saving value as a preference.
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

    /**
     * SEQUENTIAL resets the icon and tints it inactive, SHUFFLE keeps the current drawable and
     * only tints it active.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        int color;
        ImageButton shuffleToggle = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleToggle != null) {
            switch (mode) {
            case SEQUENTIAL:
                shuffleToggle.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_shuffle_black_24dp));
                color = inactiveColor;
                break;

            case SHUFFLE:
                color = activeColor;
                break;

            default:
                shuffleToggle.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_shuffle_black_24dp));
                shuffleToggle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            shuffleToggle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Returns true if we're working with our service's current playlist.
     *
     * @return True if we're playing the current playlist
     */
    private boolean isPlayingCurrentPlaylist() {

        // False while the service is not connected or the playlist not yet loaded; this check
        // gates broadcasts, button state and seeking.
        return audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Starts blinking the current time view.
     */
    private void startBlinking() {
        // Starts the blinker that toggles the current time view.
        if (statusBlinker != null) {
            statusBlinker.start();
        }
    }

    /**
     * Stops blinking and leaves the current time view visible.
     */
    private void stopBlinking() {
        // Visibility is forced back to VISIBLE so that stopping during an invisible phase does not
        // leave the time hidden.
        if (statusBlinker != null && currentTimeView != null) {
            statusBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the activity is about to be displayed.
     */
    @Override
    public void onStart() {
        // Binds the player service once, registers the three local receivers and redraws the
        // seekbar; broadcastManager must already have been set in onCreate.
        super.onStart();

        IntentFilter filter;

        // Check for type of player
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to service
        if (!serviceBound && !serviceBinding) {
            // serviceBinding stops a second bindService while the first is still pending; onStop
            // clears both flags.
            serviceBinding = true;

            Intent payload = new Intent("com.ixlerel.dev425039.app710032.audio.action.START",
                    null, this, AudioService.class);
            payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            bindService(payload, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and nulls the field, so onStart after onStop registers it afresh exactly once.
        if (serviceReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null) {
                broadcastManager.registerReceiver(serviceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            filter = new IntentFilter(
                    "com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            filter = new IntentFilter(
                    "com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction(
                    "com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.PLAYLIST_SAVED");

            filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            filter.addAction(
                    "com.ixlerel.dev425039.app710032.Audioplayer_1588170228_77c1872474.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Before the service connects this resets the controls to the no-track state;
        // onServiceConnected calls it again with real data.
        updateSeekBar();
    }

    /**
     * Called when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        // Persists an expandable playlist unless the manager is already saving or expanding,
        // cancels the cache sync, unbinds and unregisters everything onStart set up.
        super.onStop();

        if (playlistExpandable && !Audioplayer_1588170228_77c1872474_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds even when the binding is still pending, since bindService has already been
        // called in that case.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (serviceReceiver != null) {
            broadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped so that the setters look them up again after the activity
        // comes back.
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
        // List position and playback state go to this activity's preferences so refreshList can
        // scroll back to the same place.
        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Invoked when the UI is no longer visible.
     */
    @Override
    public void onDestroy() {

        // Cancelling the info task and clearing the item and service references means late
        // callbacks find null instead of acting on this destroyed activity.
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
        // For expandable playlists only: refreshes the ad, then reacts to the manager's saved
        // status; EXPANDED expands again, SAVED reloads a saved list no more than one day old, and
        // other statuses do nothing.
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.refresh();

            PlaylistStatus status = Audioplayer_1588170228_77c1872474_PlaylistManager.readStatus(this);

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

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is keeping this instance; onPause clears the flag
        // again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the current UI state so that it can be restored later.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        // Stores the track-info dialog state and the refresh flags under the keys that onCreate
        // reads back, so a rotation keeps the dialog and progress indicator.
        super.onSaveInstanceState(state);

        if (trackInfoItem != null) {
            // Saved as a Parcelable so that onCreate can tell that an info request was in flight
            // and reload accordingly.
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // The key must match the one read in onCreate exactly, spelling included.
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is read from the live view only while the dialog is shown; otherwise
        // no scroll value is stored and onCreate falls back to 0.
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

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the "listening to" text for a track.
     */
    private String describeTrack(AudioItem track) {
        // Builds "title (artist, album, year)" from the non-empty parts and appends the URI for
        // remote tracks. For example title "Song", artist empty, album "Best Of", year "1999"
        // gives "Song (Best Of, 1999)".
        String trackDescr = "";

        if (track != null) {
            String title = track.title;

            if (title != null && title.length() > 0) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;
                boolean addSpaceBeforeUri = false;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    trackDescr = title+" (";

                    if (hasArtist) {
                        trackDescr += artist;

                        if (hasAlbum) {
                            trackDescr += ", "+album;
                        }

                        if (hasYear) {
                            trackDescr += ", "+year;
                        }
                    }
                    else {
                        if (hasAlbum) {
                            trackDescr += album;

                            if (hasYear) {
                                trackDescr += ", "+year;
                            }

                        }
                        else {
                            if (hasYear) {
                                trackDescr += year;
                            }
                        }
                    }

                    trackDescr += ")";
                    addSpaceBeforeUri = true;
                }
                else {
                    trackDescr = title;
                    addSpaceBeforeUri = true;
                }

                // Remote tracks get a space and their URI after the title part, so a shared
                // message names the stream.
                if (track.isRemote()) {
                    if (addSpaceBeforeUri && trackDescr.length() > 0) {
                        trackDescr += " ";
                    }

                    trackDescr += track.uri;
                }
            }
            else {
                // With no title the URI alone is used; with neither, the description stays empty
                // and only the listening_to format text remains.
                String trackUri = track.uri;

                if (trackUri != null && trackUri.length() > 0) {
                    trackDescr = track.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackDescr);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588170228_77c1872474_activity_title);
    }

    @Override
    protected void setContentView() {
        // The base class calls this to set the layout; audio_main must contain the ids that
        // onCreate looks up, including the recycler view.
        setContentView(R.layout.audio_main);
    }

    /**
     * Called when list data has been refreshed.
     */
    private void refreshList() {
        // Creates the adapter on first use or gives the existing one the new playlist, restores
        // the scroll position, then starts autoplay if one was requested.
        boolean samePlaylist;

        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588170228_77c1872474));
        }
        else {
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore list position
        restoreListPosition();

        // Autoplay starts only when the service is stopped, or paused on a different playlist, so
        // a track paused in this list is not restarted.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                samePlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {

                    playTrack(autoPlayTrack);
                }

                // The requested track is forgotten even when it was not played, so later refreshes
                // do not start it.
                autoPlayTrack = -1;
            }
            else {
                // With no load request there is nothing to play, and the method returns without
                // touching needsPlaylistLoad.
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
        // Stores the first fully visible row; findFirstCompletelyVisibleItemPosition gives -1 when
        // no row is fully visible, which is saved as 0.
        if (layoutManager != null) {
            int firstVisiblePosition =
                    layoutManager.findFirstCompletelyVisibleItemPosition();

            if (firstVisiblePosition == -1) {
                firstVisiblePosition = 0;
            }

            SharedPreferences prefs = getPreferences(
                    Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);

                    // Playback state and current index are written as well, though
                    // restoreListPosition reads back only listIndex.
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
        // Scrolls to the saved first row, or to row 0 when none was saved.
        SharedPreferences prefs = getPreferences(
                Context.MODE_PRIVATE);
        if (prefs != null) {
            int firstVisiblePosition = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(
                        firstVisiblePosition);
            }
        }
    }

    /**
     * Returns true if device has telephony features (not wifi only).
     *
     * @return True if device has a phone, false otherwise
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony, so the ringtone option stays
        // available in that case.
        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns true if the app may write system settings.
     *
     * @return True if device permits access to write system settings
     */
    private boolean canWriteSettings() {
        // Below API 23 (Marshmallow) no write-settings grant exists, so the method answers true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * Returns true if external storage is mounted.
     *
     * @return True if storage is mounted
     */
    private static boolean hasStorage() {
        // Ringtone, notification and alarm sounds need mounted external storage;
        // setAsRingtoneOrSound checks this first.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns true if the cached file exists.
     */
    private boolean isCachedFileAvailable(String fileName) {
        // Called from CacheSyncTask's background thread; a null service or an empty name counts as
        // no file.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Starts displaying an animated progress icon
     */
    private void startRefreshAnimation() {
        // When the menu is not built yet, the request is remembered in refreshAnimating and
        // onCreateOptionsMenu starts the animation once the refresh item exists.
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
        // The pending flag is cleared even when no menu item exists, so a later menu creation will
        // not start the animation.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        refreshAnimating = false;
    }

    /**
     * Hands the given playlist to the service, keeping the current track when possible.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service while keeping the service's current track. If the
        // service list differs from ours and is not the same playlist, the method returns without
        // handing anything over.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null) {
                Playlist.ensureInitialized();

                // The test uses the playlist field, which both callers have already set to
                // newPlaylist.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The service list's current index is kept only when it still points at the
                    // service's current item; otherwise the item is searched in newPlaylist, first
                    // as an item and then by URI.
                    int newTrackIndex = serviceList.getCurrentIndex();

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

                    // An index that stayed -1 or is out of range leaves newPlaylist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(newTrackIndex)) {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }

                // The playback state is copied so the list shows the same playing, paused or
                // stopped state as the service.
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

        // Sets the current index before reading the adapter, so the highlighted row and the index
        // sent to the service agree; nothing is played until the service is connected.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the adapter at the same index; recyclerView is dereferenced without
        // a check, so it must have been set in onCreate.
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item =
                adapter != null ? (AudioItem) adapter.getItem(index) :
                null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);

            Intent payload = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());

            payload.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
            startService(payload);

            // The title view is dropped so the next setTrackTitle looks it up again.
            trackTitleView = null;

            // If the service is not bound, it is bound now with the same play intent and the
            // seekbar update waits for onServiceConnected.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(payload, playerConnection,
                        Context.BIND_AUTO_CREATE);
                return;
            }

            updateSeekBar();
        }
    }

    /**
     * Updates the seekbar to indicate the current progress.
     */
    private void updateSeekBar() {
        // The seekbar is looked up on every call because onStop clears it.
        seekBar = (SeekBar) findViewById(
                    R.id.seekbar);
        if (seekBar != null) {
            // Live state is shown only when the service plays this playlist; any other case falls
            // through to the reset below.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // Max position
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(
                                    getString(
                                            R.string.no_track))) {

                        // The title is refreshed from the service only when no title view is
                        // cached, no text is set or the placeholder is shown, so an error message
                        // already displayed is kept.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String duration;
                    int progress = audioService.getCurrentPosition();

                    // A position of -1 is shown as 0 and 0:00.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        duration = TimeFormatter.format(progress);
                    }
                    else {
                        seekBar.setProgress(0);
                        duration = "0:00";
                    }

                    setCurrentTime(duration);

                    int total = audioService.getDuration();
                    // The same -1 rule applies to the total: it is shown as 0:00.
                    setTotalTime(total != -1 ? TimeFormatter.format(total) : "0:00");

                    // Keep the progress updated while playing
                    if (audioService.isPlaying()) {
                        // One second later progressUpdater reads the position again and keeps
                        // re-posting itself while playback continues.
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
                                // Only drags by the user seek; progress set by code also fires
                                // this callback but with fromUser false.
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

                // The method returns here so that the reset steps below run only when there is no
                // live playback to show.
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }

            // Reset the seekbar
            seekBar.setEnabled(false);
            // Progress, buttons, times and title all go back to the no-track state, and the list
            // is redrawn to remove the now-playing marker.
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(
                    getString(
                            R.string.no_track));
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
        // statusText is stored even when the view is missing, so onSaveInstanceState and the
        // placeholder checks see the latest text.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(
                        R.id.track_title);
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
        // Cached after the first lookup; the blinker toggles this same view.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(
                        R.id.time_current);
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
        // Cached after the first lookup like the current time view.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(
                        R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Timer that updates the track progress via the seekbar.
     */
    private Runnable progressUpdater = new Runnable() {
        // Reads the position once a second and re-posts itself while the service is playing; when
        // playback stops, no further run is scheduled. A -1 position is passed to the seekbar,
        // which clamps progress to 0, and the time shows 0:00.
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int progress = audioService.getCurrentPosition();

                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(progress);
                    setCurrentTime("0:00");
                }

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
        // A null URL is never new; while nothing is recorded any non-null URL counts as new.
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Fills the track info fields from the given item and stream info.
     */
    private void fillTrackInfo(AudioItem item, StreamInfo info) {
        // Fills the track-info fields for a stream: with real info the title gets a blank line and
        // the song title, and the stream-status text is five lines for online state, current and
        // unique listeners, peak listeners, maximum listeners and bitrate. For example item "Radio
        // X" and song "Tune" give "Radio X", a blank line, then "Tune".
        String shoutcast;

        // An info that is the same object as StreamInfo.empty() counts as no info, giving the
        // plain title and empty status text.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");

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
        // Artist, album and year are blanked so no values from an earlier track remain in the
        // dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Closes the progress dialog and shows the track info dialog for a stream.
     */
    void showStreamInfo(final AudioItem item, final StreamInfo info) {
        // The request references are cleared at once; the dialog work is posted to the handler so
        // it runs on the thread the handler was created on, the main thread.
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed before the info dialog is shown, and the
                    // scroll position starts at the top.
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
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
        // Stores the request, then asks for confirmation; OK opens the system write-settings
        // screen with request code 50, which onActivityResult continues. Cancel, back or any other
        // button clears the pending request.
        pendingRequestType = type;
        pendingTrackIndex = itemIndex;

        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int whichButton) {
                    switch (whichButton) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                            break;

                        case DialogInterface.BUTTON_POSITIVE:
                            Intent req = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // "package:" followed by the app's package name is the URI form the
                            // write-settings screen expects.
                            req.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                            startActivityForResult(req, 50);
                            break;

                        default:
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                            break;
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

        // Request codes 1, 2 and 3 are the request types passed to requestPermissions and map to
        // ringtone, notification and alarm; a denial sets nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending request is cleared after every result, including denials and codes handled
        // by the superclass.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Makes sure storage may be written and then sets the sound.
     *
     * @param type request type
     * @param itemIndex item index
     */
    private void ensureStorageAndSet(final int type, final int itemIndex) {
        // Types 1, 2 and 3 mean ringtone, notification and alarm, the same numbers used as context
        // menu groups and permission request codes. Without storage permission it first explains
        // when the system says to, then requests the permission with the type as request code.
        pendingRequestType = type;
        pendingTrackIndex = itemIndex;

        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;

                                case DialogInterface.BUTTON_POSITIVE:
                                    // pendingRequestType still holds the type stored above, so
                                    // onRequestPermissionsResult receives it as the request code.
                                    ActivityCompat.requestPermissions(
                                            Audioplayer_1588170228_77c1872474.this,
                                            new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            pendingRequestType);
                                    break;

                                default:
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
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

        // With permission already granted the sound is set at once; other type values do nothing.
        switch (type) {
            case 1:
                setAsRingtoneOrSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsRingtoneOrSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsRingtoneOrSound(itemIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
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

        // The same click listener serves both buttons; each caller switches on which button was
        // pressed.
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
        // Checks run in order: external storage, a playlist, a valid index, not a live stream, and
        // telephony when setting a ringtone. Each failure shows a toast; on success the item,
        // folder and type are sent to SetRingtoneService.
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

            if (item != null) {
                if (item.type.isLive()) {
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
                    Intent intent = new Intent(this, SetRingtoneService.class);

                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", type);

                    startService(intent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets the colors of the music controls from the toolbar theme.
     */
    private void applyToolbarColors(int textColor) {
        // A textColor of -1 means take the text colour from the toolbar theme; if there is no such
        // theme activeColor keeps its earlier value. inactiveColor is derived from activeColor
        // when the theme exists and otherwise equals it.
        if (textColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

            if (toolbarTheme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                activeColor = textColor;
            }
        }
        else {
            activeColor = textColor;
        }

        inactiveColor = activeColor;

        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }

        // Play button.
        ImageView playButton = (ImageView)findViewById(R.id.play);

        if (playButton != null) {
            playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        // Pause button.
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        // Track title.
        TextView trackTitle = (TextView)findViewById(R.id.track_title);

        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }

        // Current time.
        TextView currentTime = (TextView)findViewById(R.id.time_current);

        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }

        // Previous track button.
        ImageView prevButton = (ImageView)findViewById(R.id.prev);

        if (prevButton != null) {
            prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        // Next track button.
        ImageView nextButton = (ImageView)findViewById(R.id.next);

        if (nextButton != null) {
            nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle mode.
        ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);

        // Shuffle and repeat start tinted inactive; updateShuffleIndicator and
        // updateRepeatIndicator apply the final tint later.
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        // Repeat mode.
        ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);

        if (repeatButton != null) {
            repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        // Total time.
        TextView totalTime = (TextView)findViewById(R.id.time_total);

        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * Method is called when toolbar background color has been retrieved.
     * @param bgcolor background color
     * @param textcolor text color
     */
    @Override
    protected void onToolbarSwatchReady(final int bgcolor, final int textcolor) {
        // A bgcolor of -1 leaves the control panel background alone; the text colour is passed on,
        // where -1 again means use the theme.
        if (bgcolor != -1) {
            toolbarColor = bgcolor;

            LinearLayout layoutPanel = (LinearLayout)findViewById(
                    R.id.music_controls);

            if (layoutPanel != null) {
                layoutPanel.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColors(textcolor);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a resource array.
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
        // Reachability is decided by the shared static checker with the "material" argument.
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Called to create options menu.
     *
     * @param menu Menu object to populate items with
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is pinned to the action bar with its icon when shareActionVisible is set,
        // otherwise removed; the refresh item is kept only when refreshNeeded, and a refresh
        // requested before the menu existed starts now.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionVisible) {
            MenuItem item = menu.findItem(
                            R.id.share);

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

        if (refreshNeeded) {
            // refreshItem is remembered so later start and stop calls can expand and collapse its
            // action view.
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
        // Ticks the submenu entries that match the current shuffle and repeat modes; the repeat
        // choice defaults to the off entry.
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
        // Items marked handled stop here; all others, including the shuffle entries, also go to
        // the superclass.
        boolean handled = false;

        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        String activityLabel;

        switch (item.getItemId()) {
            // This item shows the no-current-track message whatever is playing.
            case R.id.goto_current_track:
                Toast.makeText(
                        this,
                        R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first so that refreshList can scroll back to it when
                // the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                // Repeat entries act only when a playlist exists, and they pass a null message so
                // no toast is shown.
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;

            case R.id.share:
                activityLabel = "";

                // The share text prefers the service's now-playing text plus the URI of a remote
                // item, then a description of our current track, and finally the listening_to text
                // with the app name.
                if (audioService != null &&
                        audioService.hasTrack()) {
                    String trackName = audioService.getNowPlayingText();

                    if (trackName != null && trackName.length() > 0 &&
                            !trackName.equals(
                                    getString(
                                            R.string.no_track))) {

                        activityLabel = getString(R.string.listening_to, trackName);
                    }

                    AudioItem currentItem =
                            audioService.getCurrentItem();

                    if (currentItem != null && currentItem.isRemote()) {
                        if (activityLabel.length() > 0) {
                            activityLabel += " ";
                        }

                        activityLabel += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    activityLabel = describeTrack(playlist.getCurrentItem());
                }

                String shareText =
                        activityLabel.length() == 0 ?
                                getString(R.string.listening_to, AppInfo.getAppName(this, themeIndex)) :
                                activityLabel;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);

                handled = true;
                break;

            // setShuffleMode saves the mode and redraws the indicator; handled stays false for
            // both shuffle entries.
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.stop:
                // Stop is sent only when the service is connected, but the item counts as handled
                // either way.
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
     * Dispatch incoming result.
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the write settings request.
        if (requestCode == 50) {
            // Request code 50 comes from requestWriteSettingsFor; if the grant was given and a
            // request is pending, the storage step follows, otherwise the pending request is
            // dropped.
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
        // Loads the content ad into the same layout that onCreate used.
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
    public final void onCreateContextMenu(
                            ContextMenu menu,
                            int position) {

        // The group id names the action and the item id carries the list position, which
        // onContextItemSelected reads back; groups are 6 track info, 1 ringtone, 2 notification, 3
        // alarm and 4 share.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            // Title is the track's name.
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires telephony, so devices without a phone do not offer
            // it.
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

        // An id of -1 carries no list position and is left to the superclass.
        if (listIndex == -1) {
            return super.onContextItemSelected(contextMenuItem);
        }

        switch (contextMenuItem.getGroupId()) {
            // Group 6 remembers the track and shows progress dialog 3; its onPrepareDialog starts
            // the info lookup.
            case 6:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(listIndex);

                    if (track != null) {
                        trackInfoItem = track;
                        showDialog(3);
                    }
                }
                break;

            // Groups 1 to 3 first check the write-settings grant, then storage, through
            // ensureStorageAndSet or requestWriteSettingsFor.
            case 1:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAndSet(1, listIndex);
                    } else {
                        requestWriteSettingsFor(1, listIndex);
                    }
                }
                break;

            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAndSet(2, listIndex);
                    }
                    else {
                        requestWriteSettingsFor(2, listIndex);
                    }
                }
                break;

            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAndSet(3, listIndex);
                    }
                    else {
                        requestWriteSettingsFor(3, listIndex);
                    }
                }
                break;

            // Shares one track's description, falling back to the app name when the description is
            // empty.
            case 4:
                if (shareMenuEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem track = playlist.getItem(listIndex);

                        if (track != null) {
                            String activityLabel = describeTrack(track);

                            String shareText =
                                activityLabel.length() == 0 ?
                                getString(R.string.listening_to, AppInfo.getAppName(this, themeIndex)) :
                                activityLabel;

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 11:
                // Download the track and play it when done.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(listIndex);

                    if (item != null && item.isCacheable() && !item.type.isLive()) {
                        // Two separate request codes from RequestCodes.next are used, since
                        // PendingIntents with the same request code and equal intents are treated
                        // as the same PendingIntent.
                        int requestCode = RequestCodes.next();

                        Playlist local = playlist;
                        String title = item.title;

                        // The play intent names the track index, playlist id, manager prefix and
                        // title, so the service can start that track once the download finishes.
                        Intent payload = new Intent(
                                "com.ixlerel.dev425039.app710032.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class);

                        payload.putExtra(
                                "com.ixlerel.dev425039.app710032.extra.TRACK_INDEX",
                                listIndex);

                        payload.putExtra(
                                "com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE",
                                0);

                        if (local != null) {
                            payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID",
                                    local.id);
                        }

                        payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1588170228_77c1872474_PlaylistManager.getActionPrefix());

                        if (title != null && !title.isEmpty()) {
                            payload.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE",
                                    title);
                        }

                        // A second PendingIntent lets the service reload the saved playlist file
                        // before playing.
                        Intent loadIntent =
                            Audioplayer_1588170228_77c1872474_PlaylistManager
                                .buildLoadIntent(
                                    this,
                                    "Audioplayer_1588170228_77c1872474_playlist.json");
                        payload.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pending =
                            PendingIntent.getService(
                                this,
                                requestCode, payload, 0);

                        if (pending != null) {
                            // The bound cache service takes the download directly; otherwise a
                            // DOWNLOAD intent with AUTOPLAY set carries the play PendingIntent to
                            // it.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(item.uri, false, true, pending);
                            }
                            else {
                                Intent svc = new Intent(
                                        "com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                svc.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI",
                                        item.uri);
                                svc.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY",
                                        true);
                                svc.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT",
                                        pending);
                                startService(svc);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                break;

            // Downloads the track without playing it; the same cacheable and not-live checks as
            // group 11 apply.
            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(listIndex);

                    if (item != null && item.isCacheable() && !item.type.isLive()) {
                        if (cacheService == null) {
                            Intent payload = new Intent(
                                    "com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            payload.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI",
                                item.uri);
                            payload.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY",
                                false);
                            startService(payload);
                        }
                        else {
                            cacheService.downloadFile(item.uri);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling a download needs a bound cache service; without one nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem item = playlist.getItem(listIndex);

                    if (item != null) {
                        cacheService.cancelDownload(item.uri);
                    }
                }
                break;

            // Groups 14 and 15 both play the track at the selected position.
            case 14:
            case 15:
                playTrack(listIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause applies only when the selected row is the current track of the playlist the
            // service holds.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(listIndex)) {

                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
                break;

            // Stop has the same condition as pause.
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(listIndex)) {

                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                break;

            // Resets the selected track: the current track also seeks back to 0, and the cache
            // size entry is zeroed whenever a cache service is bound.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean listChanged = false;

                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);

                        // Reset track time to start
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(listIndex), 0);
                        }

                        listChanged = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setItemSize(playlist.getUri(listIndex), 0);
                        listChanged = true;
                    }

                    if (listChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached file, through the bound service when there is one and otherwise
            // through a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(listIndex);

                    if (item != null) {
                        if (cacheService == null) {
                            Intent payload = new Intent(
                                    "com.ixlerel.dev425039.app710032.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            payload.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI",
                                    item.uri);
                            startService(payload);
                        }
                        else {
                            cacheService.deleteCachedFile(item.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(contextMenuItem);
        }

        // Every group handled above, including one whose conditions skipped all work, reports the
        // selection as consumed.
        return true;
    }

    /**
     * Sets up the music controls, the list and the playlist.
     *
     * @param savedInstance Bundle containing the activity's previous state
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        // Order matters here: broadcastManager must exist before onStart registers receivers, and
        // the controls and recycler view must exist before the playlist is shown or loaded.
        super.onCreate(savedInstance);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588170228_77c1872474_activity_title);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1, View.NO_ID, lets the inflated root keep the id from its own
            // layout.
            controlsStub.setInflatedId(-1);

            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button;
        button = (ImageButton)findViewById(
              R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(
              R.id.next);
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

        // Later code uses recyclerView without null checks, so the layout must contain this view.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager =
        new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The accent colour is read once and later passed to AppInfo when the app name is looked
        // up for sharing.
        if (themeIndex == -1) {
            themeIndex = AppInfo.getAccentColor(this);
        }

        boolean loadNeeded;

        if (savedInstance != null) {
            // loadNeeded becomes true when the info dialog was showing or an info request was in
            // flight, and it selects the max age passed to loadPlaylist below.
            loadNeeded = savedInstance.getBoolean("ShowingTrackInfo");
            showingTrackInfo = loadNeeded;
            lastBadHtml = savedInstance.getString("LastBad7Html");

            trackInfoItem = (AudioItem)savedInstance.getParcelable("GettingTrackInfo");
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

            // The last title is restored at once so the control bar does not flash the
            // placeholder.
            statusText = savedInstance.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshAnimating = savedInstance.getBoolean("StartProgressWhenActionReady");

            refreshNeeded = savedInstance.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstance.getBoolean("PlaylistIsExpandable");
        }
        else {
            loadNeeded = false;
        }

        Intent intent = getIntent();

        if (intent != null && savedInstance == null) {
            // AutoPlayTrack is read only on a fresh start, so recreating the activity does not
            // replay the requested track.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        needsPlaylistLoad = false;

        // When the manager is idle, an expandable playlist is loaded through the manager;
        // otherwise the playlist is built directly from the four resource arrays and shown at
        // once.
        if (!Audioplayer_1588170228_77c1872474_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                            this,
                            R.array.Audioplayer_1588170228_77c1872474_track_types,
                            R.array.Audioplayer_1588170228_77c1872474_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;

                // Load a saved playlist up to one day old, or any age when restoring track info.
                loadPlaylist(!showingTrackInfo && !loadNeeded ? 86400000L : 0L);
            } else {
                // The directly built playlist gets the same name, type, modes and id as the shell
                // used by expandPlaylist.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);

                pe.name = "Audioplayer_1588170228_77c1872474/playlist_17";
                Playlist.PlaylistExpander builder = pe.fromResources(
                                this,
                                R.array.Audioplayer_1588170228_77c1872474_track_files,
                                R.array.Audioplayer_1588170228_77c1872474_track_titles,
                                R.array.Audioplayer_1588170228_77c1872474_track_descriptions,
                                R.array.Audioplayer_1588170228_77c1872474_track_types);

                builder.type = Playlist.PlaylistType.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.id = getClass().getName();
                playlist = builder.build();

                refreshList();
            }
        }
        else {
            // The manager is already loading or expanding, so the playlist will arrive by
            // broadcast; on a fresh start only the expandable flag and refresh action are set
            // here.
            if (savedInstance == null) {
                playlistExpandable = Playlist.isExpandable(
                                this,
                                R.array.Audioplayer_1588170228_77c1872474_track_types,
                                R.array.Audioplayer_1588170228_77c1872474_track_files);

                refreshNeeded = playlistExpandable;
            }

            // If we were expanding before, continue showing progress.
            if (Audioplayer_1588170228_77c1872474_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Respond to audio volume buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Volume keys now control the music stream; the content ad is requested next.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(
                                Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            // The rotation at creation time is kept in displayRotation.
            displayRotation = display.getRotation();
        }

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
        // Dialog 2 is the track info view and dialog 3 the progress dialog shown while info is
        // fetched; any other id goes to the superclass.
        Dialog dialog;

        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface di, int whichButton) {
                                // OK and cancel both clear showingTrackInfo so a later rotation
                                // does not reopen the dialog.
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

                trackInfoDialog.setMessage(
                    getString(R.string.getting_track_info));

                trackInfoDialog.setIndeterminate(true);

                trackInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface di) {
                        // Cancelling the progress dialog cancels the running lookup and removes
                        // the dialog, so the next showDialog(3) builds it again and starts a new
                        // lookup.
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fills the info dialog every time it is shown and starts the info lookup each time the
        // progress dialog is shown.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Fill in the dialog with track info
                if (showingTrackInfo && trackInfoView != null) {
                    // Each section below, artist, album, year, stream status and description,
                    // shows its heading, line and text only when its field is non-empty, and hides
                    // all three otherwise.
                    TextView titleView = (TextView)
                        trackInfoView.findViewById(R.id.title_text);

                    if (titleView != null) {
                        String titleText;

                        if (trackInfoTitle != null &&
                                trackInfoTitle.length() > 0) {

                            titleText = trackInfoTitle;
                        } else {
                            // A missing or empty title shows the no-title text.
                            titleText = getString(R.string.track_has_no_title);
                        }

                        titleView.setText(titleText);
                    }

                    View lineView;
                    TextView textView;

                    final View headingArtist = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)
                                trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingArtist != null) {
                            headingArtist.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingArtist != null) {
                            headingArtist.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    final View headingAlbum = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)
                                trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingAlbum != null) {
                            headingAlbum.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingAlbum != null) {
                            headingAlbum.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    final View headingYear = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)
                                trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingYear != null) {
                            headingYear.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingYear != null) {
                            headingYear.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    final View headingShoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)
                                trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingShoutcast != null) {
                            headingShoutcast.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingShoutcast != null) {
                            headingShoutcast.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    final View headingDescription = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)
                                trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingDescription != null) {
                            headingDescription.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                // The scroll is posted so that it runs after the new text has been
                                // laid out; it is restored only when the description section is
                                // shown.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headingDescription != null) {
                            headingDescription.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                // Live items fetch stream info unless their URL is the one last recorded as bad;
                // assets and files use their own info tasks. Each task reports back through a
                // callback.
                final AudioItem item = trackInfoItem;

                if (item != null) {
                    if (item.type.isLive()) {
                        // Avoid requesting a stream that returned bad HTML before.
                        if (isNewBadHtml(item.uri)) {
                            // trackInfoItem is set again because showStreamInfo and clearTrackInfo
                            // clear it when a request ends.
                            trackInfoItem = item;

                            StreamInfoTask streamTask = new StreamInfoTask(new Audioplayer_1588170228_77c1872474_StreamInfoCallback(this, item));
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                            return;
                        }

                        // A URL recorded as bad skips the request and shows the dialog with empty
                        // stream info.
                        showStreamInfo(item, StreamInfo.empty());
                        return;
                    }

                    trackInfoItem = item;

                    InfoCallback callback = new Audioplayer_1588170228_77c1872474_TrackInfoCallback(this, item);

                    // Asset tracks are opened relative to the playlist folder; for example folder
                    // "audio" and URI "a.mp3" give "audio/a.mp3", and with no or an empty folder
                    // the URI is used as is.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;

                        try {
                            String fileName = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;

                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Audioplayer_1588170228_77c1872474_ShowTrackInfoRunnable(this, item));
                            }
                            return;
                        }
                    }

                    // Any other track is read as a file by its URI.
                    FileInfoTask fileTask = new FileInfoTask(callback);
                    trackInfoTask = fileTask;
                    fileTask.execute(new String[]{item.uri});
                    return;
                }

                // No track item
                if (handler != null) {
                    // With no item the progress dialog is removed and the failure is shown.
                    handler.post(new Audioplayer_1588170228_77c1872474_TrackInfoErrorRunnable(this));
                }
                // With no item, the posted runnable removes the progress dialog and reports the
                // failure.
                break;

            default:
                break;
        }
    }
}

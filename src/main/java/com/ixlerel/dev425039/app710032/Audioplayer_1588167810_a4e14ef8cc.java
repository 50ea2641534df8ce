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
 * The three interfaces let the control buttons call onClick, and let the list adapter call
 * onItemClick for a row tap and onCreateContextMenu for a long press, passing the row position
 * that later becomes the menu item id.
 */
public class Audioplayer_1588167810_a4e14ef8cc extends AndromoActivity
                                    implements View.OnClickListener,
                                               AudioListAdapter.ItemClickListener,
                                               AudioListAdapter.ContextMenuListener
{
    /**
     * Brings cache entries for this playlist's items into line with what is on disk and with the
     * audio service's current track, off the UI thread, and returns whether any entry was changed
     * so that onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * The activity whose playlist, cacheService, audioService and recyclerView the task reads;
         * doInBackground dereferences it before any null check, so it has to be set before the
         * task is executed.
         */
        Audioplayer_1588167810_a4e14ef8cc activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;

            if (currentPlaylist != null && activity.cacheService != null)
            {
                // Read once per pass: useCache decides whether a pinned or downloaded entry may
                // stay backed by its file, and useQueue decides whether QUEUED entries are sent to
                // downloadFile during this pass.
                final boolean useCache = CachePolicy.isStorageAvailable();
                final boolean useQueue = CachePolicy.canDownload();

                // With a bound audio service, the pass also mirrors the service's playback state
                // into the current item's cache entry; without one, the else branch only fixes
                // pinned and downloaded entries.
                if (activity.audioService != null)
                {
                    // isSelected is true only when the service is playing from this same playlist;
                    // when it is false the current item is taken as AudioItem.empty(), and the
                    // PLAYING and STREAMING check below then stops entries whatever they match.
                    boolean isSelected = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentAudioItem = isSelected ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // isCancelled is checked before every item, so the cancel(true) issued in
                    // onStop ends the pass between items instead of after the whole playlist.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem currentItem = activity.playlist.getItem(i);
                        if (currentItem != null)
                        {
                            String uri = currentItem.uri;
                            boolean isCurrentAudioItem = currentItem.isSameAs(currentAudioItem);
                            if (activity.cacheService.hasItem(uri))
                            {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // A pinned entry keeps its pin only while storage is available and
                                // its file still exists; a pinned entry whose file has gone is
                                // unpinned and the pass is marked changed.
                                if (cacheItem.pinned)
                                {
                                    if (!(useCache && activity.isCachedFilePresent(cacheItem.fileName)))
                                    {
                                        activity.cacheService.setItemPinned(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (useCache && activity.isCachedFilePresent(cacheItem.fileName))
                                    {
                                        activity.cacheService.setItemPinned(uri, true);
                                    } else
                                    {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state branch below uses the state of the cacheItem as it was
                                // fetched above, so the pin changes just made do not select a
                                // different branch within this pass.
                                CacheItem.CacheState state = cacheItem.state;
                                // A QUEUED entry is passed to downloadFile only when downloads are
                                // allowed and the item is cacheable and not a live stream, so a
                                // queued live item stays QUEUED.
                                if (useQueue && state == CacheItem.CacheState.QUEUED)
                                {
                                    if (currentItem.isCacheable() && !currentItem.type.isLive())
                                    {
                                        activity.cacheService.downloadFile(currentItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isSelected || !isCurrentAudioItem))
                                {
                                    activity.cacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // For the item the service is on, the cache state follows the service:
                            // streaming gives STREAMING, other playback gives PLAYING, paused
                            // gives PAUSED, and a stopped service leaves the entry and the changed
                            // flag alone.
                            if (isSelected && isCurrentAudioItem)
                            {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        service = activity.cacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else
                                    {
                                        service = activity.cacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else
                                {
                                    // Neither playing nor paused, so the continue skips the state
                                    // write and changed keeps whatever the earlier steps set for
                                    // this item.
                                    if (!activity.audioService.isPaused())
                                    {
                                        continue;
                                    }
                                    service = activity.cacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else
                {
                    // Same reconciliation of pins and downloads as above, without playback states,
                    // because no service is bound to report them.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem currentItem = activity.playlist.getItem(i);
                        if (currentItem != null)
                        {
                            String uri = currentItem.uri;
                            if (activity.cacheService.hasItem(uri))
                            {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.pinned)
                                {
                                    // A pinned entry whose file is present needs no change, so the
                                    // continue leaves changed untouched for this item.
                                    if (useCache && activity.isCachedFilePresent(cacheItem.fileName))
                                    {
                                        continue;
                                    }
                                    activity.cacheService.setItemPinned(uri, false);
                                } else
                                {
                                    // Unpinned entries in any state other than DOWNLOADED are
                                    // skipped here; only the pin and the downloaded state are
                                    // reconciled in this branch.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (useCache && activity.isCachedFilePresent(cacheItem.fileName))
                                    {
                                        activity.cacheService.setItemPinned(uri, true);
                                    } else
                                    {
                                        activity.cacheService.setItemState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Reached only after the entry was unpinned, pinned or reset to
                                // NONE, so every path that writes to the cache service marks the
                                // pass changed.
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            // The boolean is boxed to Boolean and handed to onPostExecute, which casts it back; it
            // stays false when there is no playlist or no cache service.
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // The list is redrawn only when the pass changed something and the task was not
            // cancelled, so a pass cut short by onStop makes no UI change.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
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
     * Receives the audio service's local broadcasts for state, position, now-playing text and
     * errors, and applies them to the controls only while the service is playing this screen's
     * playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Every action returns early when this playlist is not the service's, so broadcasts
            // about a playlist started from another screen leave this screen's controls alone.
            if (!isPlayingCurrentPlaylist())
            {
                return;
            }
            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action))
            {
                // The state extra has to hold the name of an AudioService.PlaybackState constant,
                // because valueOf below turns it into the enum and throws for a null or unknown
                // name.
                String state = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new track's title at once, shows the pause button, and
                    // resets the position to zero before the duration is known.
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // Stopped resets the position and shows the play button; the title is cleared
                    // unless it already shows the no-track text, which is left in place.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;

                    // Playing calls updateSeekBar, which reads the new duration, sets the seek
                    // bar's max and posts progressUpdater for the once-a-second position updates.
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Paused shows the play button and starts the blinker, which toggles the
                    // current time label until a later state calls stopBlinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                // After any state broadcast the whole list is redrawn, so row indicators for
                // playing or paused follow the service; recyclerView is used without a null check.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position is used both as seek bar progress and as formatted time, so it is
                // in the same unit as getDuration, which updateSeekBar sets as the seek bar's max.
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string; a non-empty text while the
                // service is stopped and the title is not already no-track becomes empty, for
                // example a late title after Stop leaves the title blank.
                if (nowPlayingText != null && nowPlayingText.length() != 0)
                {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        nowPlayingText = "";
                    }
                } else
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            if (!"com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action))
            {
                // For an ERROR broadcast the error message replaces the track title when one is
                // given; TRACK_CHANGED reaches this point too and changes nothing.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives PlaylistManager results: a loaded or expanded playlist replaces the current one, a
     * failed load starts an expansion, and an expansion error stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Hand the new playlist to the service only if it is idle or already playing this one
                final boolean isSelected = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // The modes are read before playlist is replaced, so the new playlist gets the
                // stored user modes rather than the ones saved in its file.
                final Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                final Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
                // The manager publishes its result through a static current playlist; a null
                // result means this broadcast changes nothing.
                Playlist newPlaylist = Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    // adoptPlaylist hands the new list to the service while keeping the service's
                    // current track, refreshList rebinds the adapter, and savePlaylist writes the
                    // list back so the modes just applied are stored with it.
                    adoptPlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    savePlaylist();
                    // isSelected was computed before playlist was replaced, against the old
                    // playlist, so the service only gets the new list when it was idle or already
                    // on this screen's list.
                    if (isSelected)
                    {
                        audioService.setPlaylist(playlist);
                        // A startPosition of 0 makes the next playback start at the beginning of
                        // the track instead of a remembered offset.
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    // After a swap to the list the service is paused on, the time label blinks
                    // again, since updateSeekBar may have stopped it.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // A failed load falls back to expanding the playlist from its resource arrays,
                // which ends in a PLAYLIST_EXPANDED or ERROR broadcast.
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same swap as for a loaded playlist, except no save is sent here, because
                // expandPlaylist asks the manager to save after expanding.
                final boolean isSelected = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                final Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                final Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    adoptPlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    if (isSelected)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The refresh animation is stopped even when no playlist came back, so the spinner
                // ends with every expansion result.
                stopRefreshAnimation();
                return;
            }
            if (!"com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status extra has to be a PlaylistStatus name, since valueOf throws for an
                // unknown one; only ERROR_EXPANDING changes anything, by stopping the refresh
                // spinner.
                String playlistStatus = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
                if (playlistStatus != null)
                {
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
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

    private static boolean defaultEnabled = true;
    /**
     * Shared by every instance and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();

    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle; it is saved and restored with the instance state, and
     * compared with the no-track string to decide whether the title may be overwritten.
     */
    private String statusText;
    /**
     * Set in onServiceConnected and cleared in onDestroy; null until the first bind completes, so
     * every caller checks it first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and applied after
     * layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * These strings fill the track info dialog in onPrepareDialog; each empty or null one hides
     * its section, and all survive recreation through the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null means a fetch is pending, and it is saved as
     * GettingTrackInfo so the progress dialog is shown again after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * Info loader now running; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and cleared when a result arrives.
     */
    BackgroundTask pendingLoadTask;
    /**
     * Uri that hasNewError compares against; a live stream whose uri equals it is shown with empty
     * stream info instead of being fetched again.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist is built by the PlaylistManager; it decides whether onStop saves the
     * list and whether onRestart reloads or expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true and no autoPlayIndex is set, the first track starts once both the playlist and the
     * service are ready.
     */
    private boolean autoPlayPending;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh animation is requested before the options menu exists;
     * onCreateOptionsMenu starts the animation when it sees the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh action in the options menu; it is set only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open; cleared by its OK button or by cancelling it, and
     * saved with the instance state.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private AudioCacheCallbacks cacheTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means the accent color has not been read yet; onCreate fills it from AppInfo and it is
     * then passed to AppInfo.getAppName for share text.
     */
    int appColor = -1;
    /**
     * Request type 1, 2 or 3 for ringtone, notification or alarm, also used as the permission
     * request code; -1 with pendingTrackIndex -1 means no request is in progress.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    private boolean serviceBound = false;
    /**
     * True from a bindService call until onStop; it stops onStart binding twice and lets onStop
     * unbind a connection that has not reported back yet.
     */
    private boolean bindPending = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean blinkVisible = false;
    /**
     * Created when the activity is constructed, on the main thread, so the runnables posted from
     * info callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track to play from the launching intent's AutoPlayTrack extra, -1 for none; whichever of
     * onServiceConnected or refreshList runs with both playlist and service present uses it and
     * resets it.
     */
    private int autoPlayIndex = -1;

    /**
     * Once bound, the service and this screen settle which playlist object is shared, and any
     * pending autoplay is started.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder yields the service through serviceRef.get(). Every use of audioService below
            // checks for null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            // Until onServiceDisconnected, serviceBound stays true, so playTrack and onStart do
            // not bind again.
            serviceBound = true;
            updateSeekBar();
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                startBlinking();
            }
            // A service already holding a non-empty copy of this playlist keeps it, and the
            // activity switches to the service's object so both share one current index; a service
            // with a different non-empty list is left alone; an empty or missing one receives this
            // playlist.
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSameAs(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else
                {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                }
                // Autoplay runs at most once: an explicit index wins over autoPlayPending, and
                // both are cleared so a later reconnect does not start playback again.
                if (autoPlayIndex >= 0)
                {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy, so
            // callers still reach the object.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Pointing the cache at audio_cache.dat and merging this screen's own cache file into
            // it lets all entries be read from one shared file.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1588167810_a4e14ef8cc_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // Dropping cacheTask with the connection means no cache callback object survives a
            // lost binding.
            cacheTask = null;
        }
    };

    // Toggles the current time label while playback is paused
    private Blinker blinkTimer = new Blinker(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                // blinkVisible flips on each run, so the label alternates between visible and
                // invisible at the Blinker's period.
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and time label from the service, then reposts itself after 1000 ms
     * while the service is playing; it stops itself on pause or stop, and updateSeekBar starts it
     * again.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has no position; progress is still set to
                    // -1, which the seek bar shows as its minimum, and the label shows 0:00.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else
                    {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds share text from an item's tags as "title (album, artist, year)", leaving out empty
     * parts and adding the uri for remote items, then wraps it in the listening_to string; with no
     * title the uri alone is used.
     */
    private String describeTrack(AudioItem audioItem)
    {
        String shareText = "";
        if (audioItem != null)
        {
            String title = audioItem.title;
            if (title != null && title.length() > 0)
            {
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one tag is present; for example title
                // Song, no album, artist Band, year 1999 gives "Song (Band, 1999)".
                if (hasAlbum || hasArtist || hasYear)
                {
                    String fullTitle = title + " (";
                    if (hasAlbum)
                    {
                        String withAlbum = fullTitle + album;
                        // With an album the order is album, artist, year joined by ", "; album
                        // Blue with year 1999 but no artist gives "Song (Blue, 1999)".
                        fullTitle = hasArtist ? withAlbum + ", " + artist : withAlbum;
                        if (hasYear)
                        {
                            fullTitle = fullTitle + ", " + year;
                        }
                    } else if (!hasArtist)
                    {
                        if (hasYear)
                        {
                            fullTitle = fullTitle + year;
                        }
                    } else
                    {
                        fullTitle = fullTitle + artist;
                        if (hasYear)
                        {
                            fullTitle = fullTitle + ", " + year;
                        }
                    }
                    title = fullTitle + ")";
                }
                // For a remote item the uri follows the title after a space, so listeners get a
                // link; local items share only the title text.
                shareText = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else
            {
                String uri = audioItem.uri;
                // Without a title the uri alone is shared; with neither, listening_to is formatted
                // with an empty string.
                if (uri != null && uri.length() > 0)
                {
                    shareText = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }

    /**
     * Records the request, then either asks for storage write access, with the request type as the
     * permission request code, or, when access is already granted, sets the sound now and clears
     * the pending request.
     */
    private void ensureStoragePermission(int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        // This branch runs only when storage write access is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            // This is true when the user has already refused once; a dialog explains the request,
            // and only its OK button goes on to the system permission prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                return;

                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from the field at click time, so it
                                // matches the pendingRequestType that onRequestPermissionsResult
                                // switches on.
                                ActivityCompat.requestPermissions(Audioplayer_1588167810_a4e14ef8cc.this, new String[] {
                                    "android.permission.WRITE_EXTERNAL_STORAGE"
                                }, pendingRequestType);
                                return;

                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // The answer arrives in onRequestPermissionsResult, which reads the track from
            // pendingTrackIndex, so the pending fields stay set until then.
            ActivityCompat.requestPermissions(this, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, requestType);
            return;
        }
        // The request types map to RingtoneManager sound types: 1 to TYPE_RINGTONE, 2 to
        // TYPE_NOTIFICATION, 3 to TYPE_ALARM; any other type does nothing.
        switch (requestType) {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved JSON playlist, accepting a saved copy up
     * to maxAge milliseconds old; the answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.action.LOAD", null, this, Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167810_a4e14ef8cc_playlist.json");
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called with a fetch result; the request is marked finished at once, and the dialog swap is
     * posted to the handler so that progress dialog 3 is removed and info dialog 2 shown on the UI
     * thread.
     */
    void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo)
    {
        pendingLoadTask = null;
        trackInfoItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(3);
                    // The fields are filled before showDialog(2), because onPrepareDialog reads
                    // them while the dialog is being shown.
                    fillStreamInfo(audioItem, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewError(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the track info fields for a stream: the title gets the current song after a blank
     * line, and the stream status block lists online state, listeners, peak, maximum and bitrate
     * on separate lines.
     */
    private void fillStreamInfo(AudioItem audioItem, StreamInfo streamInfo)
    {
        String shoutcastText;
        // streamInfo is compared by identity with StreamInfo.empty(), so only that exact object,
        // or null, counts as no stream data.
        if (streamInfo != null && streamInfo != StreamInfo.empty())
        {
            String separator = System.getProperty("line.separator");
            // With a song title the dialog title reads item title, two line separators, then the
            // song title; with an empty song title it is the item title alone.
            trackInfoTitle = streamInfo.getSongTitle().length() > 0
                    ? audioItem.title + separator + separator + streamInfo.getSongTitle() : audioItem.title;
            shoutcastText = new StringBuilder()
                    .append(getString(streamInfo.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            streamInfo.currentListeners, streamInfo.uniqueListeners)).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            streamInfo.peakListeners)).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            streamInfo.maxListeners)).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            streamInfo.bitrate)).toString();
        } else
        {
            trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are cleared, so onPrepareDialog hides those sections for streams
        // and shows only title, stream status and description.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Ends the track info request whose result has arrived, so the progress dialog's cancel and
     * onSaveInstanceState no longer see it as pending.
     */
    void hidePrepareDialog()
    {
        pendingLoadTask = null;
        trackInfoItem = null;
    }

    /**
     * Makes the track info display start at the top for the fields just set.
     */
    void updateTrackInfo()
    {
        trackInfoScrollY = 0;
    }

    /**
     * Drops the info dialog built for an earlier track, so that the next showDialog(2) builds it
     * with the fields just set.
     */
    void removeTrackInfoDialog()
    {
        removeDialog(2);
    }

    /**
     * SEQUENTIAL resets the plain shuffle drawable and colors it inactive; SHUFFLE keeps the
     * current drawable and colors it active.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton shuffleImage = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null)
        {
            int color;
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;

                case SHUFFLE:
                    color = activeColor;
                    break;

                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's playlist, to the service's playlist, to the icon and to
     * the stored preference, then shows the message when one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        } else
        {
            servicePlaylist = null;
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service's list is reshuffled only if its order now differs from this playlist's,
            // so when both share one object, or one order, it is not shuffled a second time; with
            // no local playlist it is always shuffled.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
            {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the next getShuffleMode already returns the new
                // mode.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode)
    {
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null)
        {
            int color;
            switch (repeatMode)
            {
                case OFF:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;

                case ONE_TRACK:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;

                case ALL_TRACKS:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;

                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sends the mode to the service and this playlist, updates the icon and stores the mode name,
     * which getRepeatMode then reads back ahead of any playlist's own mode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Both buttons use the same click listener, which tells them apart by the which argument;
     * dismissing the dialog goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows exactly one of play and pause; pause is shown only when playing is true and the
     * service holds this playlist, so playback of another list still shows play here.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * False when there is no cache service or the name is null or empty; otherwise the answer is
     * whether the file exists at the service's path for that name.
     */
    private boolean isCachedFilePresent(String fileName)
    {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for any non-null uri except the stored one, so a null uri never starts a stream info
     * fetch.
     */
    private boolean hasNewError(String uri)
    {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Keeps the request and offers the system "modify system settings" screen; its result comes
     * back to onActivityResult with code 50, which continues with ensureStoragePermission.
     */
    private void requestWriteSettingsPermission(int requestType, int trackIndex)
    {
        pendingRequestType = requestType;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        return;

                    case DialogInterface.BUTTON_POSITIVE:
                        // The package data uri opens the settings page for this app only, rather
                        // than the list of all apps.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                        startActivityForResult(intent, 50);
                        return;

                    default:
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Hands newPlaylist to the service but keeps the service on the track it is on: when the
     * service holds another version of the same playlist, the current item's index is looked up in
     * the new list before handing it over.
     */
    private void adoptPlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                Playlist.ensureInitialized();
                // When the service's list matches this screen's playlist, the index search is
                // skipped and only the playback state is copied across.
                if (!currentPlaylist.matches(playlist))
                {
                    // The service is on a different playlist, so it is left alone and does not
                    // receive this one.
                    if (!currentPlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    // The old list's index is trusted only if its item is the service's current
                    // item; otherwise the index is searched in the new list, first by item and
                    // then by uri, for example index 4 in the old list may become 2 after a
                    // reload.
                    if (currentIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1)
                            {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else
                        {
                            currentIndex = -1;
                        }
                    }
                    // An index not valid in the new list, such as -1 when the track was removed,
                    // leaves the new list's own current index as it was.
                    if (newPlaylist.isValidIndex(currentIndex))
                    {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list takes the service's playback state, so saving it later records
                // whether it was playing or paused.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Empty or null messages are ignored. A single Toast is reused, so quick repeated taps update
     * one toast instead of queueing several.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Sets activeColor from textColor or, for -1, from the toolbar theme's text color, derives
     * inactiveColor from it, and tints the controls; a -1 with no toolbar theme keeps the previous
     * activeColor.
     */
    private void applyColorScheme(int textColor)
    {
        if (textColor == -1)
        {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0)
            {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                activeColor = textColor;
            }
        } else
        {
            activeColor = textColor;
        }
        // inactiveColor equals activeColor unless a toolbar theme supplies a secondary color, so
        // without a theme the shuffle and repeat icons look the same on and off.
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
        {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null)
        {
            playImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null)
        {
            pauseImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null)
        {
            titleText.setTextColor(activeColor);
        }
        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
        {
            currentTimeText.setTextColor(activeColor);
        }
        ImageView prevImage = (ImageView) findViewById(R.id.prev);
        if (prevImage != null)
        {
            prevImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImage = (ImageView) findViewById(R.id.next);
        if (nextImage != null)
        {
            nextImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null)
        {
            shuffleImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null)
        {
            repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
        {
            totalTimeText.setTextColor(activeColor);
        }
    }

    /**
     * type is a RingtoneManager sound type, not a request type. Each failed check shows a long
     * toast and returns. If all checks pass, the item and its folder go to
     * SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int type)
    {
        // The checks run in order: mounted storage, a playlist, a valid item, not a live stream,
        // and telephony for ringtones; the first one that fails shows its toast.
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem audioItem;
                if (playlist.isValidIndex(trackIndex))
                {
                    audioItem = playlist.getItem(trackIndex);
                } else
                {
                    audioItem = null;
                }
                if (audioItem != null)
                {
                    if (audioItem.type.isLive())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs telephony; notification and alarm sounds can
                    // still be set on a device without a phone radio.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", audioItem);
                    // The playlist folder goes along with the item, since asset items are stored
                    // under that folder.
                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }

    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    /**
     * Starts track trackIndex through the service using this activity's playlist. The local
     * current index is set before the adapter check.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }
        // With no adapter or no item at that position nothing is sent, although the local current
        // index has already moved.
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && audioService != null)
        {
            // The service gets this playlist on every explicit play, so tapping a row takes over
            // playback from any other screen's list.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached view makes setTrackTitle look up the title view again on its
            // next call.
            trackTitleView = null;
            // If the service is not bound yet, the play intent is also used to bind.
            // onServiceConnected then updates the seek bar.
            if (!serviceBound)
            {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    private void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    private static String getAnalyticsEventName()
    {
        // Always returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name; any type other than alarm, ringtone or
     * notification throws IllegalArgumentException, so callers pass only those three.
     */
    private String getSoundTypeName(int soundType)
    {
        int resId;
        if (soundType != RingtoneManager.TYPE_ALARM)
        {
            switch (soundType)
            {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;

                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;

                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
            }
        } else
        {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    private void setTrackTitle(String title)
    {
        // statusText is updated even when the view is missing, so the text still reaches the saved
        // instance state and the no-track comparisons.
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Publishes a playlist with this screen's name, modes and id as the manager's current
     * playlist, then asks the manager to expand it from the resource arrays and save it; the
     * result arrives as PLAYLIST_EXPANDED or ERROR, and the spinner runs until then.
     */
    private void expandPlaylist()
    {
        final Intent serviceIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.class);

        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1588167810_a4e14ef8cc/playlist_10";
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.setCurrentPlaylist(expander.build());

        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588167810_a4e14ef8cc_track_files);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588167810_a4e14ef8cc_track_titles);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588167810_a4e14ef8cc_track_descriptions);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588167810_a4e14ef8cc_track_types);
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167810_a4e14ef8cc_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use or hands the playlist to the existing one, restores the
     * saved scroll position, and then starts any pending autoplay if the service is bound.
     */
    private void refreshList()
    {
        if (recyclerView == null)
        {
            return;
        }
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588167810_a4e14ef8cc));
        } else
        {
            final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null)
        {
            if (autoPlayIndex >= 0)
            {
                boolean isSelected = playlist.isSameAs(audioService.getPlaylist());
                // Autoplay starts only when the service is stopped, or paused on another list; a
                // service paused on this list stays paused, and the index is dropped anyway.
                if (audioService.isStopped() || audioService.isPaused() && !isSelected)
                {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else
            {
                // Without a pending autoplay the method ends here and autoPlayPending is left
                // unchanged.
                if (!autoPlayPending)
                {
                    return;
                }
                boolean isSelected = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSelected)
                {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Repeat and shuffle modes live in this named private file. The scroll position
     * uses the activity's own getPreferences file.
     */
    private SharedPreferences getPlayerPreferences()
    {
        return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference comes first; the playlist, then the service, then OFF are used only
     * when no preferences object is available.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = readStoredRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            } else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = readStoredShuffleMode();
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            } else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode readStoredRepeatMode()
    {
        SharedPreferences preferences = getPlayerPreferences();
        // Without a stored value OFF is used, and a stored string that is not a RepeatMode name
        // makes valueOf throw.
        return preferences != null
                ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode readStoredShuffleMode()
    {
        SharedPreferences preferences = getPlayerPreferences();
        // Without a stored value SEQUENTIAL is used, and a stored string that is not a ShuffleMode
        // name makes valueOf throw.
        return preferences != null
                ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    private void restoreScrollPosition()
    {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {
            // Position 0, the top of the list, is used when no index has been saved.
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            // Saves the first fully visible row, or 0 when none is fully visible, together with
            // the playlist's playback state and current index.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1)
            {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", position);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private boolean isPlayingCurrentPlaylist()
    {
        // The common gate for acting on the service: true only when both exist and the service
        // holds this same playlist.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings()
    {
        // Before API 23 apps may write system settings without asking, so the check passes there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A device whose TelephonyManager cannot be obtained is treated as having telephony; only
        // a reported PHONE_TYPE_NONE counts as none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startBlinking()
    {
        if (blinkTimer != null)
        {
            blinkTimer.start();
        }
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void startRefreshAnimation()
    {
        boolean pending;
        if (refreshMenuItem != null)
        {
            // Expanding the refresh item's action view is what shows the progress indicator in the
            // toolbar.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else
        {
            // The menu is not created yet; start once it is
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Clearing the flag stops a later onCreateOptionsMenu from starting the animation again.
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up again on each call, then either binds it to the service's current
     * track or, when this playlist is not the active one, resets every control to no track.
     */
    private void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingCurrentPlaylist())
            {
                seekBar.setEnabled(true);
                // Without a track the bar stays enabled at 0 and the labels keep their earlier
                // values.
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when nothing or no-track is shown,
                    // so an error message or a deliberately cleared title is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    String currentTime;
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        currentTime = TimeFormatter.format(position);
                    } else
                    {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTime(currentTime);
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // The progress updater is posted only while playing; a paused track shows a
                    // fixed position.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else
                {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each call; a drag seeks only when this playlist is
                // active, but the time label follows the drag whenever the service is bound.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null)
                        {
                            if (isPlayingCurrentPlaylist())
                            {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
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
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            // The list is redrawn so no row keeps a playing marker after the controls have been
            // reset.
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.action.SAVE", null, this, Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167810_a4e14ef8cc_playlist.json");
        // The static current playlist is set before the SAVE intent, because the manager writes
        // out that playlist when the intent arrives.
        Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void updateModeIcons()
    {
        // Both icons follow the stored modes via the getters, not the playlist fields directly.
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void stopBlinking()
    {
        // Stops only once the time view has been looked up, and leaves the label visible so a stop
        // during the invisible phase does not hide it.
        if (blinkTimer != null && currentTimeView != null)
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemClick(int position)
    {
        // Negative positions, such as RecyclerView's -1 for no position, are ignored.
        if (position < 0)
        {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position)
    {
        // The group id names the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and
        // the item id is the row position, which onContextItemSelected reads back.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices with telephony, matching the check in
            // setAsSound.
            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1588167810_a4e14ef8cc_activity_title);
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

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // 50: returned from the system "modify system settings" screen
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (pendingRequestType != -1 && pendingTrackIndex != -1)
                {
                    ensureStoragePermission(pendingRequestType, pendingTrackIndex);
                }
            } else
            {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            // Play gives the service this playlist and the playlist's current index, or 0 without
            // a playlist, so it also takes playback over from another screen's list.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev)
            {
                // When the service holds this list it moves tracks itself; otherwise only the
                // local current index moves and the list is redrawn to show the new selection.
                if (isPlayingCurrentPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null)
                {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next)
            {
                if (isPlayingCurrentPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null)
                {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle)
            {
                // The toggle uses the stored mode, so the result matches what the icon shows after
                // updateModeIcons.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
                // each step.
                switch (getRepeatMode())
                {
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
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        // An item id of -1 carries no row position, so it is passed to the superclass unhandled.
        if (id == -1)
        {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == 6)
        {
            // Info is loaded by showing progress dialog 3: onPrepareDialog sees trackInfoItem and
            // starts the loader, so the item has to be set before showDialog.
            if (playlist != null)
            {
                AudioItem audioItem = playlist.getItem(id);
                if (audioItem != null)
                {
                    trackInfoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Setting a sound needs two grants in order: system settings write access first, then
            // storage; each branch enters the chain at the first grant still missing.
            case 1:
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                    {
                        ensureStoragePermission(1, id);
                    } else
                    {
                        requestWriteSettingsPermission(1, id);
                    }
                }
                break;

            case 2:
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        ensureStoragePermission(2, id);
                    } else
                    {
                        requestWriteSettingsPermission(2, id);
                    }
                }
                break;

            case 3:
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        ensureStoragePermission(3, id);
                    } else
                    {
                        requestWriteSettingsPermission(3, id);
                    }
                }
                break;

            case 4:
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null)
                        {
                            String description = describeTrack(audioItem);
                            // Text falls back to listening_to formatted with the app name when the
                            // item's description comes out empty.
                            String text = description.length() == 0
                                    ? getString(R.string.listening_to, AppInfo.getAppName(this, appColor)) : description;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;

            // Downloads the item and then plays it: a PLAY PendingIntent for this track and
            // playlist, plus a load PendingIntent for the playlist file, go to the cache, which
            // fires the play intent when the download ends.
            case 11:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive())
                    {
                        // Each PendingIntent gets its own request code from RequestCodes.next, so
                        // two downloads do not share, and overwrite, one PendingIntent.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent intent = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", id);
                        intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                        {
                            intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.getPreferencePrefix());
                        if (title != null && !title.isEmpty())
                        {
                            intent.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.createLoadIntent(this, "Audioplayer_1588167810_a4e14ef8cc_playlist.json");
                        intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (autoplayIntent != null)
                        {
                            if (cacheService != null)
                            {
                                // With the cache service bound the download is queued directly;
                                // otherwise the same request is sent as a DOWNLOAD intent that
                                // starts the service.
                                cacheService.enqueueDownload(audioItem.uri, false, true, autoplayIntent);
                            } else
                            {
                                Intent downloadIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLive())
                    {
                        // Download without autoplay, through the bound cache service if there is
                        // one, otherwise through a DOWNLOAD intent with AUTOPLAY false.
                        if (cacheService == null)
                        {
                            Intent downloadIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else
                        {
                            cacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;

            case 13:
                if (playlist != null && cacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null)
                    {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 14:
            case 15:
                playTrack(id);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:
                // Pause is sent only when the row is the current track of the list the service is
                // playing; other rows do nothing.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                {
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                {
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    // For the current track the service also seeks to 0; in both cases the cache
                    // entry's size is set to 0 when a cache service is bound, and the list is
                    // redrawn.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                    {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                        {
                            cacheService.setItemSize(playlist.getUri(id), 0);
                        }
                        changed = true;
                    } else if (cacheService != null)
                    {
                        cacheService.setItemSize(playlist.getUri(id), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(id);
                    if (audioItem != null)
                    {
                        // Without a bound cache service the delete goes through a DELETE intent
                        // that starts the service.
                        if (cacheService == null)
                        {
                            Intent deleteIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else
                        {
                            cacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken before any receiver is registered, since onStart uses it for registration.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1588167810_a4e14ef8cc_activity_title);
        // The controls layout is inflated into the stub before the button lookups below, which
        // fail without it.
        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null)
        {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            if (controls.inflate() == null) {
                controls.setVisibility(View.GONE);
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleImage = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null)
        {
            shuffleImage.setOnClickListener(this);
        }
        final ImageButton repeatImage = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatImage != null)
        {
            repeatImage.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that its own size does not change with the
        // adapter's contents, so data changes do not trigger a relayout of the view.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appColor == -1)
        {
            appColor = AppInfo.getAccentColor(this);
        }
        boolean showingDialog;
        if (savedInstanceState != null)
        {
            showingDialog = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingDialog;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending info fetch counts as a dialog being restored, so the playlist load below
            // asks for maximum age 0.
            if (trackInfoItem != null)
            {
                showingDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else
        {
            showingDialog = false;
        }
        Intent intent = getIntent();
        // The autoplay extra is honored only on a fresh start, so recreating the activity does not
        // start the track again.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // When the manager is idle, an expandable playlist is loaded through it, and a fixed one
        // is built here from the resource arrays and shown at once.
        if (!Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1588167810_a4e14ef8cc_track_types,
                    R.array.Audioplayer_1588167810_a4e14ef8cc_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Reuse a saved playlist up to a day old unless a dialog is being restored
                loadPlaylist(!showingTrackInfo && !showingDialog ? 86400000L : 0L);
            } else
            {
                Playlist.PlaylistExpander namedExpander = new Playlist.PlaylistExpander(this);
                namedExpander.name = "Audioplayer_1588167810_a4e14ef8cc/playlist_10";
                Playlist.PlaylistExpander expander = namedExpander.fromResources(this,
                        R.array.Audioplayer_1588167810_a4e14ef8cc_track_files,
                        R.array.Audioplayer_1588167810_a4e14ef8cc_track_titles,
                        R.array.Audioplayer_1588167810_a4e14ef8cc_track_descriptions,
                        R.array.Audioplayer_1588167810_a4e14ef8cc_track_types);
                expander.type = Playlist.PlaylistType.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else
        {
            // The manager is busy, and its broadcast will deliver the playlist; on a fresh start
            // only the flags are worked out, and the spinner is started if an expansion is
            // running.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1588167810_a4e14ef8cc_track_types,
                        R.array.Audioplayer_1588167810_a4e14ef8cc_track_files);
            }
            if (Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.isExpanding(this))
            {
                startRefreshAnimation();
            }
        }
        // The hardware volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
        // -1 uses the toolbar theme's colors until onToolbarSwatchReady supplies real ones.
        applyColorScheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        // Managed dialogs: onCreateDialog builds one per id until removeDialog, while
        // onPrepareDialog runs on every show and fills or loads the contents.
        switch (id)
        {
            // 2: track info, 3: "getting track info" progress
            case 2:
                // The inflated view is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which)
                    {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case 3:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        // Cancelling stops the running loader and forgets the item, so
                        // onSaveInstanceState no longer saves a pending fetch; removeDialog makes
                        // the next info request build a fresh progress dialog.
                        if (pendingLoadTask != null)
                        {
                            pendingLoadTask.cancel(true);
                            pendingLoadTask = null;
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
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // When sharing is on the share item is always shown in the bar with its icon; otherwise it
        // is removed from the menu.
        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // The refresh item now exists, so an animation requested earlier starts here.
            if (startProgressWhenReady)
            {
                startRefreshAnimation();
            }
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        // The loader is cancelled and the service reference dropped, so late callbacks find no
        // pending item to show.
        if (pendingLoadTask != null)
        {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            // Share text comes from the service's now-playing text plus the uri for remote items;
            // with no track in the service, the playlist's current item is described instead, and
            // with neither the app name is used.
            case R.id.share:
            {
                String text = "";
                if (audioService != null && audioService.hasTrack())
                {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
                    {
                        text = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote())
                    {
                        if (text.length() > 0)
                        {
                            text = text + " ";
                        }
                        text = text + audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    text = describeTrack(playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, AppInfo.getAppName(this, appColor)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            // Stop is sent only with a bound service, but the item counts as handled either way.
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saved on every pause so that refreshList can restore the list position after recreation.
        saveScrollPosition();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // For dialog 2 each section is shown only when its text is non-empty; for dialog 3 the
        // loader that fits the item is started.
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // An empty or missing title shows track_has_no_title, so the title row is
                    // never blank.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                final View artistDivider = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (artistDivider != null)
                    {
                        artistDivider.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumDivider = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumDivider != null)
                    {
                        albumDivider.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (albumDivider != null)
                    {
                        albumDivider.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearDivider = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearDivider != null)
                    {
                        yearDivider.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (yearDivider != null)
                    {
                        yearDivider.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastDivider != null)
                    {
                        shoutcastDivider.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (shoutcastDivider != null)
                    {
                        shoutcastDivider.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionDivider = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionDivider != null)
                    {
                        descriptionDivider.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll offset is applied in a post, after layout, because the
                        // ScrollView has no height to scroll within until then; it is applied only
                        // when a description is present.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else
                {
                    if (descriptionDivider != null)
                    {
                        descriptionDivider.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3)
        {
            final AudioItem trackItem = trackInfoItem;
            if (trackItem != null)
            {
                // Live streams fetch stream info unless their uri equals lastBadHtml, in which
                // case the dialog shows at once with empty stream info.
                if (trackItem.type.isLive())
                {
                    if (hasNewError(trackItem.uri))
                    {
                        trackInfoItem = trackItem;
                        StreamInfoTask.LoadCallback streamListener = new Audioplayer_1588167810_a4e14ef8cc_StreamInfoCallback(this, trackItem);
                        final StreamInfoTask infoTask = new StreamInfoTask(streamListener);
                        pendingLoadTask = infoTask;
                        infoTask.execute(trackItem.uri);
                        return;
                    }
                    showTrackInfo(trackItem, StreamInfo.empty());
                    return;
                }
                trackInfoItem = trackItem;
                InfoCallback metadataListener = new Audioplayer_1588167810_a4e14ef8cc_TrackInfoCallback(this, trackItem);
                // Asset items are opened from the app's assets at folder/uri, or at uri alone when
                // the playlist has no folder.
                if (trackItem.isAsset())
                {
                    final AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
                    pendingLoadTask = assetTask;
                    try
                    {
                        String uri = trackItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(getAssets().openFd(path));
                        return;
                    }
                    catch (IOException e)
                    {
                        // When the asset cannot be opened, the request is cleared and the
                        // show-info runnable is posted, so the user still gets a dialog rather
                        // than a progress dialog left open.
                        e.printStackTrace();
                        pendingLoadTask = null;
                        trackInfoItem = null;
                        if (handler != null)
                        {
                            handler.post(new Audioplayer_1588167810_a4e14ef8cc_ShowTrackInfoRunnable(this, trackItem));
                        }
                        return;
                    }
                }
                // Other items are read from their uri by FileInfoTask; the result reaches the
                // activity through the TrackInfoCallback.
                final FileInfoTask fileTask = new FileInfoTask(metadataListener);
                pendingLoadTask = fileTask;
                fileTask.execute(trackItem.uri);
                return;
            }
            // Nothing to load, for example after a restore without a pending item, so the progress
            // dialog is dismissed and the failure is shown.
            if (handler != null)
            {
                handler.post(new Audioplayer_1588167810_a4e14ef8cc_TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null)
            {
                // The checked submenu entries follow the stored modes, the same source the toolbar
                // icons use.
                MenuItem shuffleChoice = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (shuffleChoice != null)
                {
                    shuffleChoice.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }
                MenuItem repeatChoice = repeatMenu.findItem(checkedId);
                if (repeatChoice != null)
                {
                    repeatChoice.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request codes 1 to 3 are the request types from ensureStoragePermission; the track comes
        // from pendingTrackIndex, which is cleared after every result.
        switch (requestCode) {
            case 1:
                // An empty result array means the request was
                // interrupted, and it is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable playlist is refreshed on restart: after an EXPANDED status it is
        // expanded again, and after SAVED the saved copy is loaded if it is at most a day old.
        if (playlistExpandable)
        {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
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
        // True only between this call and the next onPause.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A pending fetch is saved so onCreate can show the progress dialog again and restart the
        // loader.
        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is shown; otherwise
        // the last stored offset is kept.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Read on each start, so a preference changed elsewhere takes effect on return.
        playerType = PodcastPreferences.getPlayerType(this);
        // The bind is skipped while one is already bound or pending.
        if (!serviceBound && !bindPending)
        {
            bindPending = true;
            // Binding with the START action creates the service if needed; onServiceConnected then
            // shares the playlist with it.
            Intent intent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
            // Each receiver is registered once per start; onStop unregisters it and sets the field
            // to null, so the next onStart registers a new one.
            audioFilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167810_a4e14ef8cc.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        // Brings the controls in line with the service at once, before any broadcast arrives.
        updateSeekBar();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audioplayer_1588167810_a4e14ef8cc_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding also covers a bind still pending, so a connection started in onStart or
        // playTrack is released either way.
        if (serviceBound || bindPending)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the lazy lookups find them again after restart, and the
        // animation and blinking stop while the screen is hidden.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
        stopBlinking();
    }

    /**
     * backgroundColor is the toolbar color, and -1 leaves the control background unchanged.
     * textColor goes to applyColorScheme, where -1 means use the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor)
    {
        if (backgroundColor != -1)
        {
            toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyColorScheme(textColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        // Supplies audio_main as this screen's layout; onCreate's findViewById calls rely on the
        // ids it contains.
        setContentView(R.layout.audio_main);
    }
}

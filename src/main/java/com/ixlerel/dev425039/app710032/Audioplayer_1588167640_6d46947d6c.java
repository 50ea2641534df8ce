/*
 * Drives an audio player screen: a RecyclerView lists the tracks of a playlist, and a controls bar
 * plays, pauses, skips and seeks through a bound AudioService. A per-row context menu offers track
 * info, sharing, setting a ringtone and cache operations. The playlist is either built at once
 * from string-array resources or loaded, expanded and saved by a PlaylistManager service; its
 * results come back as local broadcasts to PlaylistManagerReceiver, which hands the list to the
 * player service through syncServicePlaylist. Shuffle and repeat modes are kept in shared
 * preferences and override the modes of any loaded playlist. The service is bound and the
 * receivers registered in onStart, and both are released in onStop; track info is fetched by
 * background tasks started from dialog 3 and shown in dialog 2.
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
 * Acts as its own click listener for the transport buttons and as the AudioListAdapter item-click
 * and context-menu listener, so row taps arrive in onItemClick and long presses in
 * onCreateContextMenu with the row index.
 */
public class Audioplayer_1588167640_6d46947d6c extends AndromoActivity implements
        View.OnClickListener,
        AudioListAdapter.ItemClickListener,
        AudioListAdapter.ContextMenuListener {

    private static boolean enabled = true;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes every key that onCreate reads back, so a rotation keeps the track info dialog, any
     * info fetch still pending, the refresh-action flags and the status title. Key names must stay
     * identical on both sides; a renamed key silently restores null or false.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The pending item is stored only while an info fetch is running; onCreate uses its
        // presence to treat the info dialog as still wanted.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is shown; otherwise no
        // offset is written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", scrollY);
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

    /**
     * Contents of the track info dialog (id 2): filled by showTrackInfo or restored in onCreate,
     * read by onPrepareDialog each time the dialog is shown.
     */
    int scrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Checks the submenu entry that matches the current modes before the menu opens. Any shuffle
     * mode other than SEQUENTIAL maps to shuffle_mode_on; an unknown repeat mode falls back to
     * repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int resId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resId;
                switch (repeatMode) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A barColor of -1 means no swatch colour, so the controls bar keeps its background; the body
     * colour is passed on as-is, and applyToolbarColors treats -1 as "use the toolbar theme".
     */
    @Override
    protected void onToolbarSwatchReady(int barColor, int vibrantBodyColor) {
        if (barColor != -1) {
            toolbarColor = barColor;
            LinearLayout controlsBar = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsBar != null) {
                controlsBar.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(vibrantBodyColor);
    }

    /**
     * Static, so one checker serves every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588167640_6d46947d6c_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * True when the playlist can be refreshed from resources; onCreateOptionsMenu keeps the
     * refresh item only while this is set.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a request to start the refresh animation made before the menu item existed;
     * onCreateOptionsMenu replays it once the item is found.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshItem;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The list shown on screen. It may be the same object the service plays once
     * onServiceConnected adopts the service's copy.
     */
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private CacheSyncTask cacheTask;
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Reconciles the cache service's records with the playlist and the files on disk on a
     * background thread, and returns true if any record changed so onPostExecute can redraw the
     * list. Every step reads through owner, so owner must be assigned before execute. The loop
     * checks isCancelled on each item so a cancel from onStop stops it early.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Boolean> {
        /**
         * Activity whose playlist, audio service and cache service the task reads and updates.
         */
        Audioplayer_1588167640_6d46947d6c owner;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean changed = false;
            if (owner.playlist != null && owner.cacheService != null) {
                // When storage is not available, every fileExists below is false: pinned items get
                // unpinned and downloaded items are reset to NONE.
                boolean pinCachedFiles = CachePolicy.isStorageAvailable();
                boolean shouldQueue = CachePolicy.canDownload();
                // With a bound player the loop also syncs playback states; without one it only
                // reconciles pinned and downloaded records.
                if (owner.audioService != null) {
                    boolean isSamePlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item is used, so isCurrent
                    // is false for every row and no row is marked as playing.
                    AudioItem serviceItem = isSamePlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int size = owner.playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = owner.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String itemKey = item.uri;
                        boolean isCurrent = item.isSameAs(serviceItem);
                        if (owner.cacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = owner.cacheService.getCacheItem(itemKey);
                            // A pinned record whose file has gone is unpinned. An unpinned
                            // DOWNLOADED record is pinned if its file exists, otherwise reset to
                            // NONE; both count as a change.
                            if (cacheItem.pinned) {
                                boolean fileExists = pinCachedFiles && owner.cachedFileExists(cacheItem.fileName);
                                if (!fileExists) {
                                    owner.cacheService.setItemPinned(itemKey, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = pinCachedFiles && owner.cachedFileExists(cacheItem.fileName);
                                if (fileExists) {
                                    owner.cacheService.setItemPinned(itemKey, true);
                                } else {
                                    owner.cacheService.setItemState(itemKey, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            // Queued items start downloading only when downloading is allowed and
                            // the item is cacheable and not live. A PLAYING or STREAMING record
                            // that is not the service's current track is marked STOPPED, which
                            // clears stale play markers left by earlier sessions.
                            CacheItem.CacheState state = cacheItem.state;
                            if (shouldQueue && state == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable() && !item.type.isLive()) {
                                    owner.cacheService.downloadFile(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING
                                    || state == CacheItem.CacheState.STREAMING)
                                    && (!isSamePlaylist || !isCurrent)) {
                                owner.cacheService.setItemState(itemKey, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current track gets a state that mirrors the player:
                        // STREAMING or PLAYING while playing, PAUSED while paused. A stopped
                        // player leaves the record as it is. This runs even when the cache holds
                        // no record for the item.
                        if (isSamePlaylist && isCurrent) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setItemState(itemKey, CacheItem.CacheState.STREAMING);
                                } else {
                                    owner.cacheService.setItemState(itemKey, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (owner.audioService.isPaused()) {
                                owner.cacheService.setItemState(itemKey, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Same pin reconciliation as above, but the continue statements skip the
                    // change flag. Example: a pinned item whose file exists is left alone and not
                    // counted; a pinned item whose file is missing is unpinned and counted.
                    int size = owner.playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = owner.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String itemKey = item.uri;
                        if (owner.cacheService.hasItem(itemKey)) {
                            CacheItem cacheItem = owner.cacheService.getCacheItem(itemKey);
                            if (cacheItem.pinned) {
                                boolean fileExists = pinCachedFiles && owner.cachedFileExists(cacheItem.fileName);
                                if (!fileExists) {
                                    owner.cacheService.setItemPinned(itemKey, false);
                                } else {
                                    continue;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = pinCachedFiles && owner.cachedFileExists(cacheItem.fileName);
                                if (fileExists) {
                                    owner.cacheService.setItemPinned(itemKey, true);
                                } else {
                                    owner.cacheService.setItemState(itemKey, CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }
                            changed = true;
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService service = owner.cacheService;
            }
            return changed;
        }

        /**
         * A cancelled task never redraws; otherwise the adapter is refreshed only when some record
         * changed.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (result && owner.recyclerView != null) {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * False for a null or empty file name or with no cache service; otherwise it checks that the
     * cache service's path for the name exists on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Asks the playlist manager service to load the saved playlist JSON, passing the given maximum
     * age. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
     * latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent playlistMgr = new Intent(
                "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1588167640_6d46947d6c_PlaylistManager.class);
        playlistMgr.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588167640_6d46947d6c_playlist.json");
        playlistMgr.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliSecs);
        startService(playlistMgr);
    }

    /**
     * Registers an empty playlist shell (name, type, current modes, id) as the manager's current
     * playlist, then asks the manager to fill it from the four track resource arrays and save it
     * afterwards. The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives.
     */
    private void expandPlaylist() {
        final Intent playlistMgr = new Intent(
                "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1588167640_6d46947d6c_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander =
                new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Audioplayer_1588167640_6d46947d6c/playlist_11";
        playlistExpander.type = Playlist.PlaylistType.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        // The class name is used as the playlist id here and in onCreate's resource-built path, so
        // both ways give the list the same id.
        playlistExpander.id = this.getClass().getName();
        Audioplayer_1588167640_6d46947d6c_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        playlistMgr.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1588167640_6d46947d6c_track_files);
        playlistMgr.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1588167640_6d46947d6c_track_titles);
        playlistMgr.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1588167640_6d46947d6c_track_descriptions);
        playlistMgr.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1588167640_6d46947d6c_track_types);
        playlistMgr.putExtra(
                "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588167640_6d46947d6c_playlist.json");
        playlistMgr.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(playlistMgr);
        startRefreshAnimation();
    }

    /**
     * True when the resource arrays describe a playlist the manager can expand; this decides
     * whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Requests playback of the first track once both playlist and service are ready; refreshList
     * and onServiceConnected consume it.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;

    /**
     * Creates the adapter on the first call and later only swaps in the current playlist, then
     * restores the saved scroll row. With both playlist and service present it handles any pending
     * autoplay: a track index of 0 or more is played only if the service is stopped, or paused on
     * a different playlist. Example: autoPlayTrack 3 while the service is paused on this same
     * playlist plays nothing, but still resets autoPlayTrack to -1. Without a playlist or service
     * the requests stay pending for onServiceConnected.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new AudioListAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_audioplayer_1588167640_6d46947d6c);
            recyclerView.setAdapter(adapter);
        } else {
            AudioListAdapter audioListAdapter =
                    (AudioListAdapter) recyclerView.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused()
                        && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused()
                        && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, return before clearing autoPlayPending.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    int rotation = -1;

    /**
     * Preference file shared under an activity-independent name; it holds the repeat and shuffle
     * modes. The scroll row goes to getPreferences instead, which is private to this activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Because getSavedRepeatMode supplies OFF as its default, the saved value wins whenever
     * preferences exist. The playlist, the service and then OFF are used only if no preferences
     * object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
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

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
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

    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * The stored text must be a RepeatMode constant name, as written by setRepeatMode through
     * name(); valueOf throws IllegalArgumentException for any other text.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String text = prefs.getString(REPEAT_MODE,
                    Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(text);
        }
        return repeatMode;
    }

    /**
     * The same scheme for the shuffle mode, under the PLAYLIST_MODE key.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String text = prefs.getString(PLAYLIST_MODE,
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(text);
        }
        return shuffleMode;
    }

    /**
     * Keys in the activity's own preferences: the first visible row, and, written with it, the
     * playlist's playback state name and current index.
     */
    private static final String LIST_INDEX = "listIndex";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";

    /**
     * Scrolls to the saved row, or to row 0 when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row; -1 (no row fully visible, for example an empty list) is
     * stored as 0. commit writes synchronously, so the value is on disk before the activity goes
     * further.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int position =
                    layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX, position);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private ServiceConnection playerConnection;

    private ServiceConnection cacheConnection;

    /**
     * True between onServiceConnected and unbind or disconnect. Together with bindRequested it
     * keeps onStart from binding twice.
     */
    private boolean serviceBound;
    private boolean cacheBound;
    private AudioCacheCallbacks trackInfoTask;
    /**
     * -1 until onCreate fills it with the app's accent colour; it is then passed to
     * AppInfo.getAppName for share texts.
     */
    int defaultColor = -1;

    /**
     * True only when the service is bound and playing, or holding, the same playlist as the
     * screen. Most UI updates and all broadcast handling are gated on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    boolean showingTrackInfo;
    /**
     * The pending ringtone request: 1 ringtone, 2 notification sound, 3 alarm. Together with
     * pendingRingtoneIndex it survives the permission prompts; -1 means no request.
     */
    private int requestCode = -1;
    private int pendingRingtoneIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Before Android M no runtime grant is needed, so it always reports true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the request, then asks for confirmation. OK opens the system write-settings screen
     * under request code 50, and onActivityResult resumes from there; the other button or a cancel
     * clears the stored request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int ringtoneIndex) {
        this.requestCode = requestCode;
        this.pendingRingtoneIndex = ringtoneIndex;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent =
                                new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1588167640_6d46947d6c.this.requestCode = -1;
                        Audioplayer_1588167640_6d46947d6c.this.pendingRingtoneIndex = -1;
                        break;
                    default:
                        Audioplayer_1588167640_6d46947d6c.this.requestCode = -1;
                        Audioplayer_1588167640_6d46947d6c.this.pendingRingtoneIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Audioplayer_1588167640_6d46947d6c.this.requestCode = -1;
                Audioplayer_1588167640_6d46947d6c.this.pendingRingtoneIndex = -1;
            }
        });
    }

    /**
     * Second step of a ringtone request. Without storage permission it shows a rationale dialog
     * when the platform advises one, or asks for the permission directly with requestCode as the
     * code, so onRequestPermissionsResult can finish the job. With permission it sets the sound at
     * once. Example: code 2 for row 5 calls setRingtone(5, TYPE_NOTIFICATION) and then clears both
     * fields.
     */
    private void requestRingtonePermission(int requestCode, final int ringtoneIndex) {
        this.requestCode = requestCode;
        this.pendingRingtoneIndex = ringtoneIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1588167640_6d46947d6c.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Audioplayer_1588167640_6d46947d6c.this.requestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1588167640_6d46947d6c.this.requestCode = -1;
                                Audioplayer_1588167640_6d46947d6c.this.pendingRingtoneIndex = -1;
                                break;
                            default:
                                Audioplayer_1588167640_6d46947d6c.this.requestCode = -1;
                                Audioplayer_1588167640_6d46947d6c.this.pendingRingtoneIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Audioplayer_1588167640_6d46947d6c.this.requestCode = -1;
                        Audioplayer_1588167640_6d46947d6c.this.pendingRingtoneIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    setRingtone(ringtoneIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(ringtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(ringtoneIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            this.requestCode = -1;
            this.pendingRingtoneIndex = -1;
        }
    }

    /**
     * One listener serves both buttons, telling them apart by the which argument; cancelListener
     * covers back-press and outside taps.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playback is on and the
     * service is playing this screen's playlist, so a different playlist playing elsewhere still
     * shows play. The buttons are looked up lazily because onStop does not keep them.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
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
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE counts as having
     * none. Without a radio the ringtone option is hidden and refused.
     */
    private boolean hasCellRadio() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Null gives false; otherwise true when the uri differs from lastBadHtml. In onPrepareDialog
     * false skips the stream fetch and shows the item with empty stream info.
     */
    private boolean isDifferentFromLastBad(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Reuses one Toast, so quick repeated toggles replace the text instead of queueing several
     * toasts. Null or empty text is ignored.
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

    private Toast toast = null;

    /**
     * SHUFFLE keeps whatever drawable is set and only tints it with the primary colour; every
     * other mode resets the shuffle drawable and tints it with the secondary colour.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton toggle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (toggle != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    toggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    toggle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    toggle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    toggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    toggle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the screen's playlist first, shuffling it when turning shuffle on, then
     * to the service's playlist. The service list is shuffled only when hasSameOrder reports it
     * differs from the freshly shuffled local list; this order of steps keeps the two lists from
     * being shuffled apart. The mode is then drawn, persisted and toasted.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        } else {
            serviceList = null;
        }
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean playlistsAreEquivalent = false;
                if (playlist != null) {
                    playlistsAreEquivalent = serviceList.hasSameOrder(playlist);
                }
                if (!playlistsAreEquivalent) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * ONE_TRACK uses the repeat-one drawable; the other modes use the plain repeat drawable. OFF
     * is tinted with the secondary colour and the active modes with the primary colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView toggle = (ImageView) findViewById(R.id.indicator_repeat);
        if (toggle != null) {
            switch (repeatMode) {
                case OFF:
                    toggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    toggle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    toggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    toggle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    toggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The second setColorFilter call replaces this filter, so the visible tint is
                    // primaryColor with SRC_IN.
                    toggle.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    toggle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    toggle.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    toggle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the screen's playlist, redraws the icon, persists the
     * mode under REPEAT_MODE and shows the toast if text was given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Dispatches on the id of the clicked view. Play hands the screen's playlist to the service
     * and starts it at the playlist's current index, or 0 without a playlist.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                int index = playlist != null ?
                        playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
                intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEvent();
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
            // When the service plays this playlist, previous and next go to the service. Otherwise
            // only the screen's cursor moves and the list is redrawn, so no playback starts.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Each click cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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
        }
    }

    /**
     * Starting tints, used until applyToolbarColors sets real colours in onCreate.
     */
    int primaryColor = -536870913;
    int secondaryColor = -536870913;

    private int toolbarColor;

    /**
     * -1 means there is no palette colour, so the text colour of the toolbar theme becomes
     * primaryColor; when no toolbar theme is set, primaryColor keeps its previous value.
     * secondaryColor equals primaryColor unless the theme yields a secondary colour. Transport
     * buttons and texts are tinted with the primary colour and the shuffle and repeat toggles with
     * the secondary colour, until updateShuffleIcon and updateRepeatIcon tint them by mode.
     */
    private void applyToolbarColors(int swatchVibrantBodyColor) {
        if (swatchVibrantBodyColor == -1) {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                swatchVibrantBodyColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                primaryColor = swatchVibrantBodyColor;
            }
        } else {
            primaryColor = swatchVibrantBodyColor;
        }

        secondaryColor = primaryColor;

        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), primaryColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Last title text set through setTrackTitle; it is saved in the state bundle and compared with
     * the no_track string to decide when the title may be replaced.
     */
    private String statusText;
    /**
     * Visibility phase of the blinking time label; the blinker runnable flips it on each tick.
     */
    private boolean titleBlinkOn = false;
    /**
     * These flags decide which context-menu entries are offered and whether the share action shows
     * in the toolbar.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;

    // Toggles the current-time label while playback is paused
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleBlinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    /**
     * Stops the blinker and forces the label visible, so it is never left hidden partway through a
     * blink.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * statusText is stored even when the view is not found yet, so the title survives into
     * onSaveInstanceState.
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

    private void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    private void setTotalTime(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    /**
     * The track whose info is being fetched while progress dialog 3 shows; it is saved in the
     * state bundle.
     */
    private AudioItem pendingItem;
    BackgroundTask pendingTask;
    /**
     * Uri compared in isDifferentFromLastBad and saved as "LastBad7Html"; volatile so that reads
     * on any thread see the latest write.
     */
    volatile String lastBadHtml;

    /**
     * Ends any pending fetch, then posts the dialog work to handler, so it runs on the thread that
     * built the activity whatever thread calls this. Without stream info only the item title is
     * shown. With info, the song title is added after two line separators, and a block of status,
     * listeners, peak, maximum and bitrate lines is built; status 0 selects the offline text.
     * Artist, album and year are cleared, scroll starts at the top, and dialog 2 is shown after
     * progress dialog 3 is removed.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String newLine = System.getProperty("line.separator");
                        // Example: item title "Radio" and song title "Song" give "Radio", an empty
                        // line, then "Song"; an empty song title leaves just "Radio".
                        trackInfoTitle = info.getSongTitle().length() > 0 ?
                                item.title + newLine + newLine + info.getSongTitle() :
                                item.title;
                        trackInfoShoutcast =
                                getString(info.status == 0 ? R.string.metadata_status_offline :
                                        R.string.metadata_status_online)
                                        + newLine
                                        + getString(R.string.metadata_current_listeners,
                                        info.currentListeners, info.uniqueListeners)
                                        + newLine
                                        + getString(R.string.metadata_peak_listeners,
                                        info.peakListeners)
                                        + newLine
                                        + getString(R.string.metadata_max_listeners,
                                        info.maxListeners)
                                        + newLine
                                        + getString(R.string.metadata_bitrate,
                                        info.bitrate);
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    scrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Ends the track info request whose result has arrived.
     */
    void clearTrackInfo() {
        pendingTask = null;
        pendingItem = null;
    }

    /**
     * Makes the track info display start at the top.
     */
    void loadDisplayTrackInfo() {
        scrollY = 0;
    }

    /**
     * Drops the info dialog built for an earlier track, so that the next showDialog(2) builds it
     * for the fields just set.
     */
    void registerForTrackInfoUpdatedReceiver() {
        removeDialog(2);
    }

    /**
     * When the menu has not been built yet, the flag stays set and onCreateOptionsMenu starts the
     * animation once the refresh item exists.
     */
    private void startRefreshAnimation() {
        startProgressWhenReady = true;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
    }

    /**
     * Clears the flag even without a menu item, so a later menu build does not restart the
     * animation.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Created during construction, so it posts to the main thread that builds the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Polls the service position and updates the bar and time label, then reposts itself every
     * second while playing. A not-playing service or a null seekBar ends the loop, which is why
     * onStop nulls seekBar. A position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int milliSecs = audioService.getCurrentPosition();
                    if (milliSecs != -1) {
                        seekBar.setProgress(milliSecs);
                        setCurrentTime(TimeFormatter.format(milliSecs));
                    } else {
                        seekBar.setProgress(milliSecs);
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
     * Rebinds the seek bar on each call. When the service plays this playlist, it enables the bar,
     * sets its maximum to the track duration, fills in the title if none or only no_track is
     * shown, sets position and total time, and starts polling while playing. Otherwise it resets
     * the bar, times and title to the idle state, stops blinking and redraws the list.
     */
    private void updateProgressUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int milliSecs = audioService.getDuration();
                    seekBar.setMax(milliSecs);
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    milliSecs = audioService.getCurrentPosition();
                    if (milliSecs != -1) {
                        seekBar.setProgress(milliSecs);
                        setCurrentTime(TimeFormatter.format(milliSecs));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    milliSecs = audioService.getDuration();
                    if (milliSecs != -1) {
                        setTotalTime(TimeFormatter.format(milliSecs));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags matter: they seek the service when it plays this playlist, and
                // the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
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
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Moves the playlist cursor, then plays only if the adapter yields an item at that index and
     * the service reference exists. The service restarts from position 0 without auto-start, and
     * trackTitleView is dropped so the next title update finds the view again. Without a live
     * binding it binds with the same intent; the connection callback then refreshes the UI,
     * otherwise it is refreshed at once.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioListAdapter audioListAdapter = (AudioListAdapter) recyclerView.getAdapter();
        AudioItem item = audioListAdapter != null ?
                (AudioItem) audioListAdapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgressUi();
            }
        }
    }

    /**
     * Accepts only the three RingtoneManager types used by this screen; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resId);
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, not a live stream, and for
     * ringtones a cell radio. Each failure shows a toast and stops. On success SetRingtoneService
     * gets the item, the playlist folder and the type; its result comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ?
                        playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasCellRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent soundIntent = new Intent(this, SetRingtoneService.class);
                    soundIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", item);
                    soundIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    soundIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(soundIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    // Context menu groups: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info
    @Override
    public void onCreateContextMenu(ContextMenu menu, int row) {
        if (playlist != null && playlist.isValidIndex(row)) {
            AudioItem item = playlist.getItem(row);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, row, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellRadio()) {
                menu.add(1, row, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, row, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, row, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, row, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An id of NO_POSITION carries no row, so the item goes to the superclass; any other id is
        // taken as the row index.
        if (id == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        } else {
            int row = id;
            switch (item.getGroupId()) {
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(row);
                        if (audioItem != null) {
                            // pendingItem must be set before showDialog(3), because
                            // onPrepareDialog for dialog 3 starts the fetch for whatever item is
                            // pending.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            // The request code equals the group number, matching the cases in
                            // requestRingtonePermission and onRequestPermissionsResult.
                            // Write-settings access is asked for first when it is missing, and
                            // storage permission after it.
                            requestRingtonePermission(1, row);
                        } else {
                            requestWriteSettingsPermission(1, row);
                        }
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(2, row);
                        } else {
                            requestWriteSettingsPermission(2, row);
                        }
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(3, row);
                        } else {
                            requestWriteSettingsPermission(3, row);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem nowPlaying = playlist.getItem(row);
                            if (nowPlaying != null) {
                                String nowPlayingText = buildNowPlayingText(nowPlaying);
                                // Falls back to a "listening to" text naming the app when the
                                // built text is empty.
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            AppInfo.getAppName(this, defaultColor));
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case 11: {
                    // download, then play when finished
                    if (playlist != null) {
                        AudioItem nowPlaying = playlist.getItem(row);
                        if (nowPlaying != null && nowPlaying.isCacheable() && !nowPlaying.type.isLive()) {
                            // A fresh request code for each PendingIntent, so
                            // PendingIntent.getService with flags 0 does not hand back an earlier
                            // matching PendingIntent that still holds old extras.
                            int requestCode = RequestCodes.next();
                            Playlist list = playlist;
                            String title = nowPlaying.title;
                            // Play request fired when the download finishes. It carries the row,
                            // the playlist id, the manager action prefix, the title and a nested
                            // PendingIntent that reloads the saved playlist.
                            Intent playIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", row);
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                            if (list != null) {
                                playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID",
                                        list.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1588167640_6d46947d6c_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", title);
                            }
                            Intent updateIntent =
                                    Audioplayer_1588167640_6d46947d6c_PlaylistManager.createLoadIntent(
                                            this, "Audioplayer_1588167640_6d46947d6c_playlist.json"
                                    );
                            PendingIntent updatePendingIntent = PendingIntent.getService(
                                    this, RequestCodes.next(), updateIntent, 0);
                            playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
                                    updatePendingIntent);
                            PendingIntent service =
                                    PendingIntent.getService(this, requestCode,
                                            playIntent, 0);
                            if (service != null) {
                                // A bound cache service takes the request directly; otherwise an
                                // explicit DOWNLOAD intent starts the service with autoplay on and
                                // the play PendingIntent attached.
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(nowPlaying.uri,
                                            false, true, service);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", nowPlaying.uri);
                                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", service);
                                    startService(intent);
                                }
                                getAnalyticsEvent();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
                case 12: {
                    // download only
                    if (playlist != null) {
                        AudioItem nowPlaying = playlist.getItem(row);
                        if (nowPlaying != null && nowPlaying.isCacheable() && !nowPlaying.type.isLive()) {
                            // Same routing as above, with autoplay off and no play request.
                            if (cacheService == null) {
                                Intent intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", nowPlaying.uri);
                                intent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                cacheService.downloadFile(nowPlaying.uri);
                            }
                        }
                    }
                }
                break;
                case 13: {
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem nowPlaying = playlist.getItem(row);
                        if (nowPlaying != null) {
                            cacheService.cancelDownload(nowPlaying.uri);
                        }
                    }
                }
                break;
                case 14:
                case 15:
                    playTrack(row);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    break;
                case 16: {
                    // pause
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(row)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                }
                break;
                case 17: {
                    // stop
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(row)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                }
                break;
                case 18: {
                    // rewind
                    if (audioService != null && playlist != null) {
                        boolean needRefresh = false;
                        // For the current track it seeks the player to 0 and records 0 through
                        // setItemSize for the row's uri. For another row only the size is reset,
                        // which needs a bound cache service. The list is redrawn whenever
                        // something changed.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(row)) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getUri(row), 0);
                            }
                            needRefresh = true;
                        } else if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(row), 0);
                            needRefresh = true;
                        }
                        if (needRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case 19: {
                    // delete cached file
                    if (playlist != null) {
                        AudioItem nowPlaying = playlist.getItem(row);
                        if (nowPlaying != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // starts it.
                            if (cacheService == null) {
                                Intent intent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", nowPlaying.uri);
                                startService(intent);
                            } else {
                                cacheService.deleteCachedFile(nowPlaying.uri);
                            }
                        }
                    }
                }
                break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every handled group reports the selection as consumed.
            return true;
        }
    }

    /**
     * Gives "audio_event".
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * The playlist is handed to the manager through setCurrentPlaylist before the SAVE request
     * starts; the intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent playlistMgr = new Intent(
                "com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1588167640_6d46947d6c_PlaylistManager.class);
        playlistMgr.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588167640_6d46947d6c_playlist.json");
        Audioplayer_1588167640_6d46947d6c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistMgr);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Runs on every showDialog, so dialog 2 always reflects the current fields. The title falls
     * back to track_has_no_title when empty. Each optional section (artist, album, year, stream
     * stats, description) shows its heading, divider and text only when its field is non-empty,
     * and hides all three otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view2 = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                view2 = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.year_heading);
                view2 = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.description_heading);
                view2 = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)
                        trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text has been laid out;
                            // scrollY is 0 for a fresh dialog or the offset restored after
                            // rotation.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, scrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLive()) {
                    if (isDifferentFromLastBad(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask pendingTask
                                = new StreamInfoTask(new Audioplayer_1588167640_6d46947d6c_StreamInfoCallback(this, item));
                        this.pendingTask = pendingTask;
                        pendingTask.execute(item.uri);
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    InfoCallback callbacks = new Audioplayer_1588167640_6d46947d6c_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask pendingTask
                                = new AssetInfoTask(callbacks);
                        this.pendingTask = pendingTask;
                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Example: folder "music" and uri "a.mp3" open the asset
                            // "music/a.mp3"; an empty or null folder leaves the uri as is.
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(uri);
                            pendingTask.execute(fd);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audioplayer_1588167640_6d46947d6c_ShowTrackInfoRunnable(this, item));
                            }
                            return;
                        }
                    } else {
                        FileInfoTask pendingTask
                                = new FileInfoTask(callbacks);
                        this.pendingTask = pendingTask;
                        pendingTask.execute(item.uri);
                        return;
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, the progress dialog is removed and the failure is shown.
                handler.post(new Audioplayer_1588167640_6d46947d6c_TrackInfoErrorRunnable(this));
            }
        }
    }

    private View trackInfoView;

    /**
     * Builds the title followed by the present parts among artist, album and year in parentheses,
     * and appends the uri for remote items; without a title the uri alone is used. Example: title
     * "Song", empty artist, album "LP", year "1999" gives "Song (LP, 1999)". The result is always
     * wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean artistOk = artist != null && artist.length() > 0;
                boolean albumOk = album != null && album.length() > 0;
                boolean yearOk = year != null && year.length() > 0;
                nowPlayingText = itemTitle;
                if (artistOk || albumOk || yearOk) {
                    String meta = " (";
                    if (artistOk) {
                        meta += artist;
                        if (albumOk) {
                            meta += ", " + album;
                        }
                        if (yearOk) {
                            meta += ", " + year;
                        }
                    } else if (albumOk) {
                        meta += album;
                        if (yearOk) {
                            meta += ", " + year;
                        }
                    } else if (yearOk) {
                        meta += year;
                    }
                    nowPlayingText += meta + ")";
                }
                if (item.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.uri;
                }
            } else {
                String key = item.uri;
                if (key != null && key.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * The share item is pinned to the toolbar with its icon or removed, depending on
     * showShareAction. The refresh item is kept only when needRefreshAction is set, and any
     * animation requested earlier starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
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
     * Unhandled ids fall through to the superclass. The repeat entries count as handled only with
     * a playlist, and the shuffle entries leave handled false, so they also reach the superclass
     * handler.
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
                // The row is saved first so refreshList can return to it once the expanded
                // playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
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
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // Prefers the service's now-playing text when it has a track, ignoring the no_track
            // placeholder, and appends the uri of a remote item. Otherwise it describes the
            // playlist's current item. When both give nothing, a text naming the app is shared.
            case R.id.share: {
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != RecyclerView.NO_POSITION) {
                    AudioItem nowPlaying = playlist.getCurrentItem();
                    nowPlayingText = buildNowPlayingText(nowPlaying);
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to,
                            AppInfo.getAppName(this, defaultColor));
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(share);
                handled = true;
            }
            break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Code 50 is the write-settings screen opened by requestWriteSettingsPermission. If access is
     * now granted and a request is remembered, it continues to the storage-permission step;
     * otherwise the request is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.requestCode != -1 && pendingRingtoneIndex != -1) {
                    requestRingtonePermission(this.requestCode, pendingRingtoneIndex);
                }
            } else {
                this.requestCode = -1;
                pendingRingtoneIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes 1 to 3 are the ringtone, notification and alarm requests. A grant sets the sound for
     * the remembered row, and an empty result (an interrupted request) counts as a denial. The
     * stored request is cleared after every result, including codes handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.requestCode = -1;
        pendingRingtoneIndex = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On connect it takes the service from the binder, refreshes the controls, and starts
        // blinking if the service is paused on this playlist. A service without tracks gets this
        // screen's playlist. When the service already plays the same playlist, the screen adopts
        // the service's object, so cursor and mode changes act on the list the service plays.
        // Pending autoplay requests that refreshList could not serve yet are handled here.
        playerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ServiceBinder b = (ServiceBinder) binder;
                audioService = (AudioService) b.serviceRef.get();
                serviceBound = true;
                updateProgressUi();
                if (audioService != null && isPlayingCurrentPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }

                if (playlist != null && audioService != null) {
                    Playlist list = audioService.getPlaylist();
                    if (list == null || list.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                    } else {
                        if (playlist.isSameAs(list)) {
                            // Replacing the field with the service's object also requires the
                            // adapter to switch, or the rows would show the old copy.
                            playlist = list;
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(list);
                            }
                        }
                    }
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrack(0);
                        autoPlayPending = false;
                    }
                }

                updateShuffleIcon(getShuffleMode());
                updateRepeatIcon(getRepeatMode());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        // Selects the shared cache file before merging this activity's own cache file into it; the
        // merge depends on that selection coming first.
        cacheConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ServiceBinder b = (ServiceBinder) binder;
                cacheService = (AudioCacheService) b.serviceRef.get();
                cacheBound = true;
                cacheService.selectFile("audio_cache.dat");
                cacheService.mergeAndDelete("Audioplayer_1588167640_6d46947d6c_cache.dat");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                trackInfoTask = null;
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588167640_6d46947d6c_activity_title);

        // Inflates the controls layout into the stub. NO_ID lets the inflated root keep its own
        // id, so later lookups by the controls id find it; a failed inflate hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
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
        ImageButton control = (ImageButton) findViewById(R.id.prev);
        if (control != null) {
            control.setOnClickListener(this);
        }
        control = (ImageButton) findViewById(R.id.next);
        if (control != null) {
            control.setOnClickListener(this);
        }
        control = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (control != null) {
            control.setOnClickListener(this);
        }
        control = (ImageButton) findViewById(R.id.indicator_repeat);
        if (control != null) {
            control.setOnClickListener(this);
        }

        // The layout must contain the recycler view; every later adapter call assumes recyclerView
        // is set.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultColor == -1) {
            defaultColor = AppInfo.getAccentColor(this);
        }

        // The local flag is also true while an info fetch was pending at save time, while the
        // field records only whether the dialog itself was showing.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Autoplay extras are read only on a fresh launch, so recreating the activity does not
        // start playback again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            boolean fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        autoPlayPending = false;

        // When the manager is idle, an expandable playlist is loaded from its saved file: a day's
        // worth of milliseconds (24 × 60 × 60 × 1000) as the maximum age normally, or 0 when the
        // info dialog or a fetch was active before recreation. A non-expandable playlist is built
        // synchronously from the resource arrays and shown at once. While the manager is busy, the
        // flags come from resources only on a fresh start (otherwise from the bundle), and the
        // animation resumes if an expansion is running.
        if (!Audioplayer_1588167640_6d46947d6c_PlaylistManager.isLoadingOrExpanding(this)) {
            boolean builtInPlaylist = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1588167640_6d46947d6c_track_types,
                    R.array.Audioplayer_1588167640_6d46947d6c_track_files);
            this.playlistExpandable = builtInPlaylist;
            if (builtInPlaylist) {
                needRefreshAction = true;
                loadPlaylist(!this.showingTrackInfo && !showingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1588167640_6d46947d6c/playlist_11";
                Playlist.PlaylistExpander tracks = expander.fromResources(this,
                        R.array.Audioplayer_1588167640_6d46947d6c_track_files,
                        R.array.Audioplayer_1588167640_6d46947d6c_track_titles,
                        R.array.Audioplayer_1588167640_6d46947d6c_track_descriptions,
                        R.array.Audioplayer_1588167640_6d46947d6c_track_types);
                tracks.type = Playlist.PlaylistType.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.id = this.getClass().getName();
                playlist = tracks.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                boolean builtInPlaylist = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1588167640_6d46947d6c_track_types,
                        R.array.Audioplayer_1588167640_6d46947d6c_track_files);
                this.playlistExpandable = builtInPlaylist;
                this.needRefreshAction = builtInPlaylist;
            }
            if (Audioplayer_1588167640_6d46947d6c_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // Applies the toolbar-theme colours until onToolbarSwatchReady supplies palette colours.
        applyToolbarColors(-1);
    }

    /**
     * Set when bindService has been called but the connection has not arrived yet, so onStart does
     * not bind a second time; onStop unbinds in either case.
     */
    private boolean bindRequested;

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Binds the player service with a START intent and registers the three local receivers. Each
     * receiver is created only when its field is null, and onStop unregisters and nulls it, so
     * every registration has exactly one matching unregister. The controls are then refreshed with
     * whatever service state is known.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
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
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        updateProgressUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, and unbinds if a bind was made or requested. Nulling seekBar makes any pending
     * progressUpdater run end without reposting. The refresh animation and blinking stop so the
     * next start begins clean.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1588167640_6d46947d6c_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
        stopBlinking();
    }

    /**
     * On returning from the background it follows the manager's last status: an expanded playlist
     * is expanded again, and a saved one is reloaded if younger than a day.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audioplayer_1588167640_6d46947d6c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog, and closing it clears
     * showingTrackInfo. Cancelling progress dialog 3 cancels the fetch and removes the dialog, so
     * the next showDialog(3) builds a fresh one and runs onPrepareDialog again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).
                        inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Audioplayer_1588167640_6d46947d6c.this.showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Audioplayer_1588167640_6d46947d6c.this.showingTrackInfo = false;
                    }
                }).
                        create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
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
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    /**
     * Index of the track to play once ready; -1 means none.
     */
    private int autoPlayTrack = -1;

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list row on every pause, so it survives both rotation and leaving the screen.
        saveScrollPosition();
        this.retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels a running info fetch so its callback cannot show dialogs on a destroyed activity,
     * then drops the service reference.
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

    // Hands the loaded playlist to the service, keeping the track that is currently playing
    private void syncServicePlaylist(Playlist neww) {
        if (audioService != null && neww != null) {
            Playlist old = audioService.getPlaylist();
            if (old != null) {
                Playlist.ensureInitialized();
                if (!old.matches(playlist)) {
                    if (!old.isSameAs(neww)) {
                        return;
                    }
                    int index = old.getCurrentIndex();
                    if (index == RecyclerView.NO_POSITION ||
                            !AudioItem.isSameItem(
                                    old.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            index = neww.indexOf(nowPlaying);
                            if (index == -1) {
                                index = neww.indexOfUri(nowPlaying.uri);
                            }
                        } else {
                            index = RecyclerView.NO_POSITION;
                        }
                    }
                    if (neww.isValidIndex(index)) {
                        neww.setCurrentIndex(index);
                    }
                }
                neww.playbackState = audioService.getState();
            }
            audioService.setPlaylist(neww);
            audioService.startPosition = 0;
        }
    }

    /**
     * Ignores every broadcast unless the service plays this screen's playlist. STATE_CHANGED
     * carries a PlaybackState name, which valueOf must accept; each state resets the title,
     * buttons, bar and blinking as needed, and the list is redrawn after any state.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
                String stateString =
                        intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
                int playerTypeOrdinal =
                        intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updateProgressUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A stop blanks the title unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                        intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. While the player is stopped and the title is not
                // no_track, the text is blanked, matching what the Stopped state set.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)) {
                //noop
            } else if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
                String errorMessage =
                        intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives both ringtone results but takes no action on either.
     */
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
     * For a loaded playlist, isSame is computed before the playlist field is replaced, so it
     * compares the service's list with the list that was on screen. The saved user modes override
     * the loaded ones. The new list is synced to the service, shown, and saved; when isSame holds,
     * the service receives the list even where syncServicePlaylist left it alone.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                boolean isSame = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist serviceInfo = Audioplayer_1588167640_6d46947d6c_PlaylistManager.getCurrentPlaylist();
                if (serviceInfo != null) {
                    playlist = serviceInfo;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();

                    if (isSame) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateProgressUi();
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // With no saved playlist to load, it is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isSame = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist serviceInfo = Audioplayer_1588167640_6d46947d6c_PlaylistManager.getCurrentPlaylist();
                if (serviceInfo != null) {
                    playlist = serviceInfo;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (isSame) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {

            } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167640_6d46947d6c.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // Only an ERROR_EXPANDING status has an effect: it stops the refresh animation.
                // The status extra must be a PlaylistStatus name.
                String statusName =
                        intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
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

    /**
     * Receiver whose onReceive takes no action.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}

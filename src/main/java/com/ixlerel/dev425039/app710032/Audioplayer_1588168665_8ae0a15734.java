/*
 * Drives one audio playlist screen: it builds or loads the playlist, shows it in a RecyclerView,
 * binds to AudioService and AudioCacheService, and mirrors playback into the seek bar, time
 * labels, title and play/pause buttons. Service events reach the screen through three local
 * broadcast receivers, registered in onStart and removed in onStop, while user actions go back out
 * as intents started on the service. Loading, expanding and saving the playlist are handed to the
 * playlist manager service, which passes the result through its static current playlist and
 * answers with broadcasts. Track info dialogs, system sound assignment with two permission steps,
 * and stored repeat and shuffle settings make up the rest.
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

public class Audioplayer_1588168665_8ae0a15734 extends AndromoActivity implements View.OnClickListener,
    AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener {

  private static boolean blinkEnabled = true;

  /**
   * Shared by every instance; isParentReachable asks it whether the parent screen can be reached,
   * passing the string "material".
   */
  private static AndromoActivity.ParentChecker reachabilityChecker = new AndromoActivity.ParentChecker();

  /**
   * Created in onCreate; saveListPosition and restoreListPosition read and set the first visible
   * row through it.
   */
  protected LinearLayoutManager layoutManager;

  /**
   * Holds the text last passed to setTrackTitle and is saved with the instance state. Several
   * paths compare it with the no_track string to decide whether a service update may replace or
   * blank the title.
   */
  private String statusText;

  protected RecyclerView recyclerView;

  /**
   * True when the toolbar should offer the refresh action; onCreateOptionsMenu removes the item
   * otherwise. Set for expandable playlists and restored across recreation.
   */
  private boolean needRefreshAction;
  /**
   * Records that the refresh spinner should be running while the menu item did not exist yet;
   * onCreateOptionsMenu starts it once the item is found.
   */
  private boolean refreshSpinning;
  /**
   * Whether the track resources describe a playlist that the playlist manager must expand, rather
   * than one built directly. It controls saving in onStop and reloading in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * When true, the first track is played once both the service and the playlist are ready; it is
   * cleared after that check runs.
   */
  private boolean autoPlayFirst;
  private boolean configChanging;

  /**
   * Obtained in onCreate. onStart and onStop register and unregister the receivers below on it, so
   * they only get broadcasts sent inside this app's process.
   */
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Each receiver field is non-null only between onStart and onStop; the null check in onStart
   * keeps a second instance from being registered.
   */
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;

  /**
   * The toolbar refresh item, kept only when needRefreshAction is true; while it is null the
   * spinner can only be deferred.
   */
  private MenuItem refreshMenuItem;

  /**
   * Looked up lazily and switched between VISIBLE and GONE by updatePlayPauseButtons, so only one
   * of the pair is visible at a time.
   */
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * Each flag gates one entry of the track context menu and the matching handler in
   * onContextItemSelected; shareMenuItemVisible governs the toolbar share item instead.
   */
  private boolean ringtoneMenuEnabled = true;
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareMenuItemVisible = true;
  /**
   * Tint for active controls, replaced in applyTheme by the toolbar theme's text color or by the
   * swatch passed in.
   */
  private int accentColor = 0xDFFFFFFF;
  /**
   * Tint for the shuffle and repeat indicators while their mode is off; applyTheme derives it from
   * the accent color.
   */
  private int inactiveColor = 0xDFFFFFFF;
  /**
   * Background color given to the controls strip when a toolbar swatch arrives.
   */
  private int toolbarColor;

  /**
   * True while the track info dialog is open; saved with the instance state and cleared by the
   * dialog's OK button or by cancelling it.
   */
  boolean showingTrackInfo;
  private View trackInfoView;
  /**
   * Vertical scroll of the info dialog's content, captured in onSaveInstanceState and restored by
   * a post in onPrepareDialog.
   */
  int trackInfoScrollY;
  /**
   * Fields shown by the track info dialog, filled by setTrackInfo and kept across recreation; a
   * null or empty value hides that section of the dialog.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  /**
   * The running info fetch, kept so the progress dialog's cancel and onDestroy can cancel it.
   */
  BackgroundTask trackInfoTask;
  /**
   * The item whose info is being fetched. It is saved as a parcelable, and a recreated activity
   * that finds it treats track info as being restored.
   */
  AudioItem pendingTrackItem;
  /**
   * URL checked by isNewHtml: a live item whose uri equals it is shown with empty stream info
   * instead of being fetched. Declared volatile so a write on one thread is seen by reads on
   * another.
   */
  volatile String lastBadHtml;

  //---------------------------------------------------------
  // Types
  //---------------------------------------------------------

  /**
   * Audio service receiver
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Routes each audio service broadcast to the matching UI update. Every handled action returns
     * from its branch, so at most one branch runs per broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Broadcasts only matter while the service plays this activity's playlist.
      if (!isPlayingThisPlaylist()) {
        return;
      }

      // Play state changed
      if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(action)) {
        // The state extra must hold an exact PlaybackState name; valueOf throws for null or any
        // other string.
        String stateString = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);

        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
        switch (state) {
          // While preparing, the title comes from the service and the position and time restart at
          // zero; true is passed so the pause button shows.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            stopTitleBlink();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          // Stopped clears the title unless it already shows no_track, so that placeholder
          // survives a stop.
          case Stopped:
            resetSeekBar();
            updatePlayPauseButtons(false);
            stopTitleBlink();
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          // Playing resyncs everything through refreshPlaybackUi, which also schedules the
          // one-second progress updates.
          case Playing:
            refreshPlaybackUi();
            updatePlayPauseButtons(true);
            stopTitleBlink();
            break;
          // Paused keeps the position but makes the current time blink until another state calls
          // stopTitleBlink.
          case Paused:
            updatePlayPauseButtons(false);
            if (titleBlinker != null) {
              titleBlinker.start();
            }
            break;
          default:
            break;
        }

        // We need to update the highlight in the list
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }

      // Track play position changed
      if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(action)) {
        // Positions are applied only while the seek bar field exists; onStop sets it to null, so
        // position broadcasts after that are dropped.
        if (seekBar != null) {
          int position = intent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        }
        return;
      }

      // Now playing text changed
      if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
        // An empty text falls back to no_track. A non-empty text is blanked when the service is
        // stopped and the title shows something other than no_track, matching the Stopped branch
        // above.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = getString(R.string.no_track);
        } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
          if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
            nowPlayingText = "";
          }
        }
        setTrackTitle(nowPlayingText);
        return;
      }

      // Playing track has changed
      if ("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(action)) {
        return;
      }

      // Handle service errors.
      if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(action)) {
        // A null message leaves the current title as it was.
        String message = intent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
        if (message != null) {
          setTrackTitle(message);
        }
      }
    }
  }

  /**
   * Set ringtone receiver
   */
  public class SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Both ringtone results are received and ignored; the receiver is registered and removed
     * together with the other two.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Ringtone set completed
      if ("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(action)) {
        // No action
        return;
      }

      // Set ringtone error
      if ("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(action)) {
        // No action
      }
    }
  }

  /**
   * Playlist manager receiver
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Applies playlist manager results: a loaded or expanded list replaces this activity's
     * playlist, a missing one triggers an expansion, and an expansion error stops the refresh
     * spinner.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      //----------------------------------------------------------------
      // Loaded?
      //----------------------------------------------------------------
      if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before the playlist field is replaced, because afterwards the comparison would
        // be against the new list. A service holding no playlist at all also counts, so it adopts
        // the new one.
        boolean playingThisPlaylist = audioService != null
            && (audioService.getPlaylist() == null
            || audioService.getPlaylist().isSameAs(playlist));

        // The current modes, read from preferences first, are copied onto the new list so a load
        // does not undo the user's repeat and shuffle choice.
        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

        // The manager passes its result through the static current playlist, not through the
        // intent; a null there leaves everything unchanged.
        Playlist newPlaylist = Audioplayer_1588168665_8ae0a15734_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = currentRepeatMode;
          playlist.shuffleMode = currentShuffleMode;
          // applyPlaylist may hand the new list to the service and carry its current track over
          // before the list view is rebound.
          applyPlaylist(playlist);
          refreshPlaylistView();
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());
          // The newly loaded list is written back at once through the manager's save action.
          savePlaylist();
          if (playingThisPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
          refreshPlaybackUi();
          // A service left paused on this list resumes the blinking time label.
          if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.getState() == AudioService.PlaybackState.Paused) {
              if (titleBlinker != null) {
                titleBlinker.start();
              }
            }
          }
        }
        return;
      }

      //----------------------------------------------------------------
      // Not loaded?
      //----------------------------------------------------------------
      if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No saved list was usable, so the track resources are expanded instead; the answer comes
        // back as PLAYLIST_EXPANDED or ERROR.
        expandPlaylist();
        return;
      }

      //----------------------------------------------------------------
      // Expanded?
      //----------------------------------------------------------------
      if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same replacement as for PLAYLIST_LOADED, except no save is started here, because
        // expandPlaylist already asked the manager to save after expanding.
        boolean playingThisPlaylist = audioService != null
            && (audioService.getPlaylist() == null
            || audioService.getPlaylist().isSameAs(playlist));

        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

        Playlist newPlaylist = Audioplayer_1588168665_8ae0a15734_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = currentRepeatMode;
          playlist.shuffleMode = currentShuffleMode;
          applyPlaylist(playlist);
          refreshPlaylistView();
          updateShuffleIcon(getShuffleMode());
          updateRepeatIcon(getRepeatMode());
          if (playingThisPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
        }

        // The spinner is stopped whether or not the manager produced a playlist.
        stopRefreshSpinner();
        return;
      }

      //----------------------------------------------------------------
      // Saved?
      //----------------------------------------------------------------
      if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        return;
      }

      //----------------------------------------------------------------
      // Error?
      //----------------------------------------------------------------
      if ("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.ERROR".equals(action)) {
        // The status extra tells what happened with the playlist.
        String statusString = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          // valueOf throws if the status is not a PlaylistStatus name. Only ERROR_EXPANDING gets a
          // reaction: ending the spinner that expandPlaylist started.
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
          switch (status) {
            case ERROR_EXPANDING: {
              stopRefreshSpinner();
              break;
            }
            default:
          } // switch (status)
        }
      }
    }
  }

  /**
   * Cache service receiver
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Reconciles the cache service's record for every playlist item with the files on disk and with
   * the audio service's playback, off the main thread, and redraws the list afterwards only if a
   * record changed. The activity field must be set before execute, since doInBackground
   * dereferences it at once.
   */
  final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

    Audioplayer_1588168665_8ae0a15734 activity;

    @Override
    protected final Object doInBackground(Object[] args) {
      // Records whether any cache record was changed, so onPostExecute can skip a needless redraw.
      boolean dirty = false;
      if (activity.playlist != null && activity.cacheService != null) {
        // Read once per run; both policy answers then apply to every item in the loop.
        boolean cacheAllowed = CachePolicy.isStorageAvailable();
        boolean autoRemove = CachePolicy.canDownload();
        if (activity.audioService != null) {
          // When the service plays a different list, AudioItem.empty() is compared instead, and
          // the same flag keeps this list's items from being treated as the one playing.
          boolean same = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          final AudioItem currentItem = same ? activity.audioService.getCurrentItem() : AudioItem.empty();
          final int size = activity.playlist.size();
          // isCancelled is checked on each step so a cancel from onStop ends the scan early.
          for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String fileUri = item.uri;
              boolean currentlyPlayingItem = item.isSameAs(currentItem);
              if (activity.cacheService.hasItem(fileUri)) {
                CacheItem cacheItem = activity.cacheService.getCacheItem(fileUri);
                // A pinned item whose file is gone, or whose cache storage is unavailable, loses
                // its pin.
                if (cacheItem.pinned) {
                  if (!(cacheAllowed && isCachedOnDisk(activity, cacheItem.fileName))) {
                    activity.cacheService.setItemPinned(fileUri, false);
                    dirty = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheAllowed && isCachedOnDisk(activity, cacheItem.fileName)) {
                    activity.cacheService.setItemPinned(fileUri, true);
                  } else {
                    activity.cacheService.setItemState(fileUri, CacheItem.CacheState.NONE);
                  }
                  dirty = true;
                }
                // Restart auto queued items
                CacheItem.CacheState currentState = cacheItem.state;
                if (autoRemove && currentState == CacheItem.CacheState.QUEUED) {
                  // Only cacheable, non-live items are queued for download again.
                  if (item.isCacheable() && !item.type.isLive()) {
                    activity.cacheService.downloadFile(item.uri);
                  }
                }
                // A streaming or playing item that is no longer the playing one gets stopped.
                else if (currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING) {
                  // Example: if track 2 was left PLAYING and the service now plays track 5 of the
                  // same list, track 2 is set to STOPPED.
                  if (!same || !currentlyPlayingItem) {
                    activity.cacheService.setItemState(fileUri, CacheItem.CacheState.STOPPED);
                    dirty = true;
                  }
                }
              }
              // For the now playing item, mirror the service's play state.
              if (same && currentlyPlayingItem) {
                // Streaming and playing from a file get different states; a service that is
                // neither playing nor paused leaves the record alone.
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.cacheService.setItemState(fileUri, CacheItem.CacheState.STREAMING);
                  } else {
                    activity.cacheService.setItemState(fileUri, CacheItem.CacheState.PLAYING);
                  }
                  dirty = true;
                } else if (activity.audioService.isPaused()) {
                  activity.cacheService.setItemState(fileUri, CacheItem.CacheState.PAUSED);
                  dirty = true;
                }
              }
            }
          }
        } else {
          // Without an audio service only the disk checks run, and play states are left as they
          // are.
          final int size = activity.playlist.size();
          for (int i = 0; i < size && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String fileUri = item.uri;
              if (activity.cacheService.hasItem(fileUri)) {
                CacheItem cacheItem = activity.cacheService.getCacheItem(fileUri);
                // Clear cached item if found deleted.
                if (cacheItem.pinned) {
                  if (!(cacheAllowed && isCachedOnDisk(activity, cacheItem.fileName))) {
                    activity.cacheService.setItemPinned(fileUri, false);
                    dirty = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheAllowed && isCachedOnDisk(activity, cacheItem.fileName)) {
                    activity.cacheService.setItemPinned(fileUri, true);
                  } else {
                    activity.cacheService.setItemState(fileUri, CacheItem.CacheState.NONE);
                  }
                  dirty = true;
                }
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService cs = activity.cacheService;
      }
      // Boxed into a Boolean, which onPostExecute unboxes.
      return dirty;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
      // Runs on the main thread after doInBackground; a cancelled run never redraws the list.
      boolean dirty = (Boolean) result;
      if (!isCancelled()) {
        // Only update the list if anything changed.
        if (dirty && activity.recyclerView != null) {
          RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  //---------------------------------------------------------
  // Service connections
  //---------------------------------------------------------

  private AudioService audioService;

  /**
   * Binding completes here: the service comes from the binder's reference, the playback controls
   * are resynced, and the two playlists are reconciled before any pending autoplay runs.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
      ServiceBinder binder = (ServiceBinder) service;
      // The code below tests audioService for null, so an empty reference leaves the controls in
      // their idle state.
      audioService = (AudioService) binder.serviceRef.get();
      serviceBound = true;

      // Update UI
      refreshPlaybackUi();
      if (audioService != null && isPlayingThisPlaylist()) {
        if (audioService.getState() == AudioService.PlaybackState.Paused) {
          if (titleBlinker != null) {
            titleBlinker.start();
          }
        }
      }

      // Associate the playlist with the audio service
      if (playlist != null && audioService != null) {
        // A service already holding a non-empty list keeps it. When its tracks match, this
        // activity adopts that same object, so both sides share one current index and one state; a
        // non-matching list is left playing untouched.
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          // The service already has a playlist with the same tracks: share it.
          if (playlist.isSameAs(servicePlaylist)) {
            playlist = servicePlaylist;
            audioService.startPosition = 0;
            audioService.setAutoStart(false);

            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        } else {
          // An empty or missing service list is replaced by this one; setAutoStart(false) keeps
          // the service from starting on its own.
          audioService.setPlaylist(playlist);
          audioService.startPosition = 0;
          audioService.setAutoStart(false);
        }

        // autoPlayTrack from the launching intent wins over autoPlayFirst; each is cleared once
        // used so a later rebind does not play it again.
        if (autoPlayTrack >= 0) {
          playTrackAt(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayFirst = false;
        } else if (autoPlayFirst) {
          playTrackAt(0);
          autoPlayFirst = false;
        }
      }

      // The icons are refreshed even without a playlist, using the stored modes.
      updateShuffleIcon(getShuffleMode());
      updateRepeatIcon(getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
      // Only the flag is cleared; audioService keeps its last value until onDestroy.
      serviceBound = false;
    }
  };

  private AudioCacheService cacheService;

  private boolean cacheServiceBound;

  private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
      ServiceBinder binder = (ServiceBinder) service;
      cacheService = (AudioCacheService) binder.serviceRef.get();
      cacheServiceBound = true;

      // The service is first pointed at the shared cache data file, and the file name specific to
      // this activity is then passed to mergeAndDelete.
      cacheService.selectFile("audio_cache.dat");
      cacheService.mergeAndDelete("Audioplayer_1588168665_8ae0a15734_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
      cacheServiceBound = false;
      // audioCache is dropped with the binding, while cacheService keeps its last value.
      audioCache = null;
    }
  };

  //---------------------------------------------------------
  // Time blinker
  //---------------------------------------------------------

  private boolean titleBlinkOn = false;

  /**
   * Each tick flips the current time label between visible and invisible, with titleBlinkOn
   * holding the phase. It is started for a paused service and stopped by stopTitleBlink, which
   * leaves the label visible.
   */
  private Blinker titleBlinker = new Blinker(new Runnable() {
    @Override
    public final void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
        titleBlinkOn = !titleBlinkOn;
      }
    }
  });

  //---------------------------------------------------------
  // Progress updates
  //---------------------------------------------------------

  private Runnable progressUpdater = new Runnable() {
    // Updates the seek bar every second while the audio is playing.
    @Override
    public final void run() {
      // The loop ends by itself: it reposts only while the service plays, and stops once onStop
      // has set seekBar to null.
      if (audioService != null) {
        if (seekBar != null) {
          int currentPosition = audioService.getCurrentPosition();
          // -1 means the service has no position, so the label shows 0:00.
          if (currentPosition != -1) {
            seekBar.setProgress(currentPosition);
            setCurrentTime(TimeFormatter.format(currentPosition));
          } else {
            seekBar.setProgress(currentPosition);
            setCurrentTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };

  //---------------------------------------------------------
  // Seeking
  //---------------------------------------------------------
  private SeekBar seekBar;

  //---------------------------------------------------------
  // Track related
  //---------------------------------------------------------

  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;

  /**
   * Index from the AutoPlayTrack extra of a fresh launch, -1 meaning none. It is consumed by
   * onServiceConnected or refreshPlaylistView, whichever first finds both a playlist and a
   * service.
   */
  private int autoPlayTrack = -1;

  //---------------------------------------------------------
  // Active and manager related
  //---------------------------------------------------------

  private final Handler handler = new Handler();
  /**
   * Created on first use by showToast and then reused, so a new message replaces the text of the
   * same toast.
   */
  private Toast   toast         = null;

  /**
   * The list shown and controlled by this screen; after onServiceConnected adopts the service's
   * list, it is the same object the service holds.
   */
  private Playlist playlist;

  //---------------------------------------------------------
  // Internal housekeeping
  //---------------------------------------------------------

  private int     displayRotation       = -1;

  //---------------------------------------------------------
  // Async tasks
  //---------------------------------------------------------
  private CacheSyncTask cacheTask;
  /**
   * Refreshed from PodcastPreferences each time the activity starts.
   */
  private PlayerType playerType = PlayerType.STREAM;

  //---------------------------------------------------------
  // Lifecycle methods
  //---------------------------------------------------------

  @Override
  public void onCreate(Bundle inState) {
    // Sets up the controls and list, restores dialog and refresh state, then builds the playlist
    // directly or asks the playlist manager to load it; binding the audio service waits for
    // onStart.
    super.onCreate(inState);

    // Get local broadcast instance
    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    // Set activity title
    setToolbarTitle(R.string.Audioplayer_1588168665_8ae0a15734_activity_title);

    // Inflate the controls strip from its stub.
    ViewStub mc = findViewById(R.id.music_controls);
    // The controls strip comes from a ViewStub; setInflatedId(NO_ID) leaves the inflated layout's
    // own id in place.
    if (mc != null) {
      mc.setLayoutResource(R.layout.music_controls);
      mc.setInflatedId(View.NO_ID);
      View mcView = mc.inflate();
      // Hide view if inflation failed
      if (mcView == null) {
        mc.setVisibility(View.GONE);
      }
    }

    // Play button
    if (playButton == null) {
      playButton = findViewById(R.id.play);
    }
    if (playButton != null)
      playButton.setOnClickListener(this);

    // Pause button
    if (pauseButton == null) {
      pauseButton = findViewById(R.id.pause);
    }
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);

    // Previous button
    ImageButton previous = findViewById(R.id.prev);
    if (previous != null)
      previous.setOnClickListener(this);

    // Next button
    ImageButton next = findViewById(R.id.next);
    if (next != null)
      next.setOnClickListener(this);

    // Shuffle mode button
    ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }

    // Repeat mode button
    ImageButton repeatButton = findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    // Load recycler view for list of items
    recyclerView = findViewById(R.id.recycler);
    // Rows keep a fixed size, so adapter changes do not make the RecyclerView resize itself.
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // Obtain default icon resource ID
    if (defaultIconResId == -1)
      defaultIconResId = AppInfo.getAccentColor(this);

    // Retrieve saved instance state or not
    boolean restoringTrackInfo;
    // A recreated activity restores the dialog fields, title and refresh flags under the same keys
    // onSaveInstanceState writes.
    if (inState != null) {
      restoringTrackInfo = inState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = restoringTrackInfo;
      lastBadHtml = inState.getString("LastBad7Html");
      pendingTrackItem = inState.getParcelable("GettingTrackInfo");
      // A fetch that was still running counts as restoring track info, which makes the load below
      // pass a maximum age of 0 instead of one day.
      if (pendingTrackItem != null) {
        restoringTrackInfo = true;
      }
      trackInfoTitle = inState.getString("TrackInfoTitle");
      trackInfoAlbum = inState.getString("TrackInfoAlbum");
      trackInfoArtist = inState.getString("TrackInfoArtist");
      trackInfoYear = inState.getString("TrackInfoYear");
      trackInfoShoutcast = inState.getString("TrackInfoShoutcast");
      trackInfoDescription = inState.getString("TrackInfoDescription");
      trackInfoScrollY = inState.getInt("TrackInfoScrollY", 0);
      statusText = inState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      refreshSpinning = inState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = inState.getBoolean("NeedRefreshAction");
      playlistExpandable = inState.getBoolean("PlaylistIsExpandable");
    } else {
      restoringTrackInfo = false;
    }

    // Examine the intent
    Intent intent = this.getIntent();
    // The autoplay extra is read only on a fresh start, so recreation does not start the track
    // again.
    if (intent != null && inState == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }

    autoPlayFirst = false;

    // Load playlist
    if (!Audioplayer_1588168665_8ae0a15734_PlaylistManager.isLoadingOrExpanding(this)) {
      // No manager operation is running, so this start decides how to get the playlist: an
      // expandable one is loaded from the saved file, anything else is built straight from the
      // resource arrays.
      playlistExpandable = Playlist.isExpandable(this,
              R.array.Audioplayer_1588168665_8ae0a15734_track_types,
              R.array.Audioplayer_1588168665_8ae0a15734_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Accept a cached playlist up to one day old unless track info is being shown.
        loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
      } else {
        // The four resource arrays give file, title, description and type for each track, and the
        // modes come from preferences.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1588168665_8ae0a15734/playlist_3";
        expander = expander.fromResources(this,
            R.array.Audioplayer_1588168665_8ae0a15734_track_files,
            R.array.Audioplayer_1588168665_8ae0a15734_track_titles,
            R.array.Audioplayer_1588168665_8ae0a15734_track_descriptions,
            R.array.Audioplayer_1588168665_8ae0a15734_track_types);
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = this.getClass().getName();
        playlist = expander.build();
        refreshPlaylistView();
      }
    } else {
      // A manager operation is already running and its broadcast will deliver the playlist. Only a
      // fresh start needs the expandable flags, since a restore already read them.
      if (inState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                R.array.Audioplayer_1588168665_8ae0a15734_track_types,
                R.array.Audioplayer_1588168665_8ae0a15734_track_files);
      }
      // An expansion in progress resumes the spinner, deferred until the menu exists.
      if (Audioplayer_1588168665_8ae0a15734_PlaylistManager.isExpanding(this)) {
        startRefreshSpinner();
      }
    }

    // Let the volume keys control the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Show ad if applicable
    LinearLayout adLayout = findViewById(R.id.contentAdLayout);
    AdHelper.loadContentAd(this, adLayout);

    // Remember rotation
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }

    // -1 makes applyTheme take the accent from the toolbar theme; onToolbarSwatchReady calls it
    // again with a swatch color.
    applyTheme(-1);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDelayedAdLoad() {
    // Fills the content ad container again once ads load late.
    super.onDelayedAdLoad();
    LinearLayout adLayout = findViewById(R.id.contentAdLayout);
    AdHelper.loadContentAd(this, adLayout);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  //---------------------------------------------------------
  // Rotation-safe dynamic dialogs
  //---------------------------------------------------------

  @Override
  protected Dialog onCreateDialog(int id) {
    // Managed dialogs: the activity builds each id once and reuses it, so content that changes per
    // showing belongs in onPrepareDialog, and removeDialog forces a fresh build.
    Dialog dialog;

    switch(id) {
      case DID_TRACK_INFO: {
        // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
        // fields and scroll view.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dlg, int which) {
                    showingTrackInfo = false;
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public final void onCancel(DialogInterface dialogInterface) {
                    showingTrackInfo = false;
                  }
                })
                .create();
        break;
      }
      case DID_DOWNLOADING: {
        ProgressDialog pd = new ProgressDialog(this);
        dialog = pd;
        pd.setMessage(getString(R.string.getting_track_info));
        pd.setIndeterminate(true);
        // Cancelling the progress dialog cancels the running fetch, forgets the pending item and
        // removes the dialog so the next request builds it anew.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              pendingTrackItem = null;
              removeDialog(DID_DOWNLOADING);
            }
          }
        });
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Code 50 is the request started by requestWriteSettingsPermission. Permission is checked
    // again directly, and if granted the stored sound type and track continue into the storage
    // permission step.
    switch (requestCode) {
      case 50:
        if (canWriteSettings()) {
          if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
            setSoundWithPermission(pendingPermissionRequest, pendingTrackIndex);
          }
        } else {
          // Still denied, so the pending request is dropped.
          pendingPermissionRequest = -1;
          pendingTrackIndex = -1;
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The request codes are the local TYPE_ codes that setSoundWithPermission used; each is
    // translated to its RingtoneManager type before setSystemSound. A denied or empty result does
    // nothing, and the pending fields are cleared afterwards in every case.
    switch (requestCode) {
      case TYPE_RINGTONE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case TYPE_NOTIFICATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case TYPE_ALARM:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingPermissionRequest = -1;
    pendingTrackIndex = -1;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // Runs before each showing: fills the info dialog from the trackInfo fields, or, for the
    // progress dialog, starts the fetch whose result later replaces it with the info dialog.
    super.onPrepareDialog(id, dialog);

    switch(id) {
      case DID_TRACK_INFO:
        // Each section below follows one rule: a null or empty value hides heading, rule line and
        // text, otherwise all three are shown with the value.
        if (showingTrackInfo && trackInfoView != null) {
          // Title
          TextView titleTv = trackInfoView.findViewById(R.id.title_text);
          if (titleTv != null) {
            // An untitled track shows the track_has_no_title text instead of an empty title.
            if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
              titleTv.setText(getString(R.string.track_has_no_title));
            } else {
              titleTv.setText(trackInfoTitle);
            }
          }

          // Artist
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistTv = trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTv != null) {
              artistTv.setText(trackInfoArtist);
              artistTv.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistTv != null) {
              artistTv.setVisibility(View.GONE);
            }
          }

          // Album
          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumTv = trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumTv != null) {
              albumTv.setText(trackInfoAlbum);
              albumTv.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumTv != null) {
              albumTv.setVisibility(View.GONE);
            }
          }

          // Year
          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearTv = trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearTv != null) {
              yearTv.setText(trackInfoYear);
              yearTv.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearTv != null) {
              yearTv.setVisibility(View.GONE);
            }
          }

          // Shoutcast
          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastTv = trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastTv != null) {
              shoutcastTv.setText(trackInfoShoutcast);
              shoutcastTv.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastTv != null) {
              shoutcastTv.setVisibility(View.GONE);
            }
          }

          // Description
          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionTv = trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionTv != null) {
              descriptionTv.setText(trackInfoDescription);
              descriptionTv.setVisibility(View.VISIBLE);
              // Restore the scroll position
              final ScrollView scroll = trackInfoView.findViewById(R.id.scrollview);
              if (scroll != null) {
                // Posted so the scroll runs after layout has measured the new text; scrolling at
                // once would be limited by the old content height.
                scroll.post(new Runnable() {
                  @Override
                  public final void run() {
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
            if (descriptionTv != null) {
              descriptionTv.setVisibility(View.GONE);
            }
          }
        }
        break;
      case DID_DOWNLOADING: {
        final AudioItem item = pendingTrackItem;
        // With no pending item there is nothing to fetch. Removal and the failure toast are posted
        // rather than done inline because the dialog is still being prepared.
        if (item == null) {
          if (handler != null) {
            handler.post(new Audioplayer_1588168665_8ae0a15734_TrackInfoErrorRunnable(this));
          }
          break;
        }
        // Live items fetch stream info from the server, except when the uri equals lastBadHtml;
        // then the dialog shows the item with StreamInfo.empty() at once.
        if (item.type.isLive()) {
          if (isNewHtml(item.uri)) {
            pendingTrackItem = item;
            // Fetch the stream info from the server
            StreamInfoTask.LoadCallback streamInfoCallbacks = new Audioplayer_1588168665_8ae0a15734_StreamInfoCallback(this, item);
            StreamInfoTask streamInfoTask = new StreamInfoTask(streamInfoCallbacks);
            trackInfoTask = streamInfoTask;
            streamInfoTask.execute(item.uri);
          } else {
            showTrackInfo(item, StreamInfo.empty());
          }
          break;
        }

        // Non-live items read metadata from the file itself: assets through an
        // AssetFileDescriptor, anything else by uri.
        pendingTrackItem = item;
        InfoCallback fileInfoCallbacks = new Audioplayer_1588168665_8ae0a15734_TrackInfoCallback(this, item);

        if (item.isAsset()) {
          AssetInfoTask assetInfoTask = new AssetInfoTask(fileInfoCallbacks);
          trackInfoTask = assetInfoTask;
          try {
            String file = item.uri;
            String folder = playlist != null ? playlist.folder : null;
            // Example: folder "music" and uri "a.mp3" open "music/a.mp3"; a null or empty folder
            // opens "a.mp3" as is.
            String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;
            AssetFileDescriptor afd = getAssets().openFd(path);
            assetInfoTask.execute(afd);
          } catch (IOException e) {
            e.printStackTrace();
            trackInfoTask = null;
            pendingTrackItem = null;
            if (handler != null) {
              handler.post(new Audioplayer_1588168665_8ae0a15734_ShowTrackInfoRunnable(this, item));
            }
          }
        } else {
          FileInfoTask fileInfoTask = new FileInfoTask(fileInfoCallbacks);
          trackInfoTask = fileInfoTask;
          fileInfoTask.execute(item.uri);
        }
        break;
      }
    }
  }

  /**
   * Asks the cache service for the full path of a cached file name and checks that the file
   * exists. Without a bound cache service, or with a null or empty name, the answer is false,
   * which the sync task treats as a missing file.
   */
  private static boolean isCachedOnDisk(Audioplayer_1588168665_8ae0a15734 activity, String fileName) {
    if (activity.cacheService != null) {
      if (fileName != null && fileName.length() > 0) {
        return new File(activity.cacheService.getFilePath(fileName)).exists();
      }
    }
    return false;
  }

  /**
   * True only for a non-null url that differs from lastBadHtml.
   */
  private boolean isNewHtml(String url) {
    return (url != null && !url.equals(lastBadHtml));
  }

  /**
   * Ends the fetch, then posts the display through handler, which was created on the main thread,
   * so the dialog work stays there whichever thread calls this. In order, the progress dialog
   * goes, the fields are filled, the scroll resets to the top and the info dialog shows.
   */
  void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
    trackInfoTask = null;
    pendingTrackItem = null;

    if (handler != null) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                removeDialog(DID_DOWNLOADING);
                setTrackInfo(item, streamInfo);
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DID_TRACK_INFO);

                isNewHtml(item.uri);
            }
        });
    }
  }

  /**
   * Ends the track info request whose result has arrived.
   */
  void clearTrackInfo() {
    trackInfoTask = null;
    pendingTrackItem = null;
  }

  /**
   * Makes the track info display start at the top.
   */
  void loadDisplayTrackInfo() {
    trackInfoScrollY = 0;
  }

  /**
   * Drops the info dialog built for an earlier track, so that the next showDialog(DID_TRACK_INFO)
   * builds it with the fields just set.
   */
  void registerForTrackInfoUpdatedReceiver() {
    removeDialog(DID_TRACK_INFO);
  }

  /**
   * Applies a repeat mode to the service, this playlist and the indicator, then stores it under
   * PREF_REPEAT_MODE, where getRepeatMode reads it first. commit writes synchronously, and a null
   * or empty msg skips the toast.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }

    updateRepeatIcon(repeatMode);
    SharedPreferences sp = getSettingsPreferences();
    if (sp != null) {
      SharedPreferences.Editor ed = sp.edit();
      if (ed != null) {
        ed.putString(PREF_REPEAT_MODE, repeatMode.name());
        ed.commit();
      }
    }
    if (msg != null && msg.length() > 0) {
      showToast(msg);
    }
  }

  /**
   * Example: the service plays another screen's list, so isPlaying is true, yet the play button
   * stays visible because the pause button only appears while this playlist plays.
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
    boolean showingPlay = !(isPlaying && isPlayingThisPlaylist());
    if (playButton == null) {
      playButton = findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setVisibility(showingPlay ? View.VISIBLE : View.GONE);
    }
    if (pauseButton == null) {
      pauseButton = findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(showingPlay ? View.GONE : View.VISIBLE);
    }
  }

  //---------------------------------------------------------
  // Context menu callbacks
  //---------------------------------------------------------

  @Override
  public final void onCreateContextMenu(ContextMenu menu, final int index) {
    // The group id names the action and the item id carries the track index, which
    // onContextItemSelected decodes. An invalid index gives an empty menu; the info entry needs an
    // item, and the ringtone entry also needs telephony.
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(MENU_ID_SHOW_INFO, index, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneMenuEnabled && hasPhoneService()) {
        menu.add(MENU_ID_SET_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationMenuEnabled) {
        menu.add(MENU_ID_SET_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmMenuEnabled) {
        menu.add(MENU_ID_SET_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareMenuEnabled) {
        menu.add(MENU_ID_SHARE, index, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item ID is the index of the track in the playlist.
    int id = item.getItemId();
    // -1 is not a track index, so the item belongs elsewhere and goes to the superclass.
    if (id == -1) {
      return super.onContextItemSelected(item);
    }
    AudioItem trackItem;
    int groupId = item.getGroupId();
    switch (groupId) {
      case MENU_ID_SHOW_INFO:
        if (playlist != null) {
          trackItem = playlist.getItem(id);
          if (trackItem != null) {
            // The item waits in pendingTrackItem; showing the progress dialog runs
            // onPrepareDialog, which starts the fetch for it.
            pendingTrackItem = trackItem;
            showDialog(DID_DOWNLOADING);
          }
        }
        return true;
      case MENU_ID_SHARE:
        if (shareMenuEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem ti = playlist.getItem(id);
            if (ti != null) {
              String nowPlaying = getNowPlayingText(ti);
              // Falls back to the listening_to text with the app name when the now playing text is
              // empty.
              String shareText = nowPlaying.length() == 0
                  ? getString(R.string.listening_to, AppInfo.getAppName(this, defaultIconResId))
                  : nowPlaying;
              shareIntent = new Intent(android.content.Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        return true;
      case MENU_ID_SET_ALARM_SOUND:
        if (alarmMenuEnabled) {
          // Alarm, notification and ringtone share one path: write-settings permission first, then
          // setSoundWithPermission handles storage permission.
          int soundType = TYPE_ALARM;
          if (canWriteSettings()) {
            setSoundWithPermission(soundType, id);
          } else {
            requestWriteSettingsPermission(soundType, id);
          }
        }
        return true;
      case MENU_ID_PLAY:
      case MENU_ID_PLAY_2:
        playTrackAt(id);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        return true;
      case MENU_ID_PAUSE:
        if (audioService != null) {
          if (playlist != null) {
            // Pause only applies to a playable index in the playing list.
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
              audioService.startPosition = 0;
              audioService.setAutoStart(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          }
        }
        return true;
      case MENU_ID_STOP:
        if (audioService != null) {
          if (playlist != null) {
            // Stop only applies to a playable index in the playing list.
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
              audioService.startPosition = 0;
              audioService.setAutoStart(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          }
        }
        return true;
      case MENU_ID_RESTART:
        if (audioService != null) {
          if (playlist != null) {
            // Becomes true when anything changed, either a seek of the current track or a size
            // reset through the cache service; only then is the list redrawn.
            boolean calledSeekTo = false;
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
              audioService.startPosition = 0;
              audioService.setAutoStart(false);
              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setItemSize(playlist.getUri(id), 0);
              }
              calledSeekTo = true;
            } else {
              if (cacheService != null) {
                cacheService.setItemSize(playlist.getUri(id), 0);
                calledSeekTo = true;
              }
            }
            if (calledSeekTo) {
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
        }
        return true;
      case MENU_ID_SET_NOTIFICATION_SOUND:
        if (notificationMenuEnabled) {
          int soundType = TYPE_NOTIFICATION;
          if (canWriteSettings()) {
            setSoundWithPermission(soundType, id);
          } else {
            requestWriteSettingsPermission(soundType, id);
          }
        }
        return true;
      case MENU_ID_SET_RINGTONE:
        if (ringtoneMenuEnabled) {
          int soundType = TYPE_RINGTONE;
          if (canWriteSettings()) {
            setSoundWithPermission(soundType, id);
          } else {
            requestWriteSettingsPermission(soundType, id);
          }
        }
        return true;
      case MENU_ID_CACHE_CLEAR:
        if (playlist != null) {
          trackItem = playlist.getItem(id);
          if (trackItem != null) {
            String fileUri = trackItem.uri;
            // Without a bound cache service, deletion is sent to it as a started-service intent
            // carrying the uri.
            if (cacheService == null) {
              final Intent serviceIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
              serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", fileUri);
              startService(serviceIntent);
            } else {
              cacheService.deleteCachedFile(fileUri);
            }
          }
        }
        return true;
      case MENU_ID_CACHE_STOP:
        if (playlist != null && cacheService != null) {
          trackItem = playlist.getItem(id);
          if (trackItem != null) {
            cacheService.cancelDownload(trackItem.uri);
          }
        }
        return true;
      case MENU_ID_CACHE_START_PLAY:
        if (playlist != null) {
          trackItem = playlist.getItem(id);
          if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLive()) {
            // Two separate request codes keep the play and load PendingIntents distinct, since
            // PendingIntents that differ only in extras are treated as the same one.
            int requestCode = RequestCodes.next();
            Playlist pl = playlist;
            String title = trackItem.title;
            // The cache service fires this pending intent to start playing once the download is done.
            Intent intern = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY", null, this, AudioService.class);
            intern.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", id);
            intern.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            if (pl != null) {
              intern.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", pl.id);
            }
            intern.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX",
                Audioplayer_1588168665_8ae0a15734_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty()) {
              intern.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", title);
            }
            // A PendingIntent for loading this activity's saved playlist file travels inside the
            // play intent.
            final Intent loadIntent = Audioplayer_1588168665_8ae0a15734_PlaylistManager.createLoadIntent(this,
                "Audioplayer_1588168665_8ae0a15734_playlist.json");
            intern.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intern, 0);
            // Without a PendingIntent the download is not queued, and a toast reports the failure.
            if (pendingIntent != null) {
              if (cacheService != null) {
                // A bound cache service queues the download directly; otherwise the same request
                // goes as a DOWNLOAD intent with AUTOPLAY true.
                cacheService.enqueueDownload(trackItem.uri, false, true, pendingIntent);
              } else {
                Intent serviceIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", trackItem.uri);
                serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", pendingIntent);
                startService(serviceIntent);
              }
              getAnalyticsEventName();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        return true;
      case MENU_ID_CACHE_START:
        if (playlist != null) {
          trackItem = playlist.getItem(id);
          if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLive()) {
            String fileUri = trackItem.uri;
            // Same two routes as above, but without autoplay.
            if (cacheService == null) {
              final Intent serviceIntent = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
              serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", fileUri);
              serviceIntent.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
              startService(serviceIntent);
            } else {
              cacheService.downloadFile(fileUri);
            }
          }
        }
        return true;
      default:
    } // switch(groupId)
    return super.onContextItemSelected(item);
  }

  //---------------------------------------------------------
  // Options menu callbacks
  //---------------------------------------------------------

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share item is pinned to the toolbar with its icon, or removed when shareMenuItemVisible
    // is false.
    if (shareMenuItemVisible) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareMenuItem != null) {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    // A spinner requested before the menu existed starts now that refreshMenuItem is known.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshSpinning) {
        startRefreshSpinner();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Check the current shuffle mode
    MenuItem shuffleLevelItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleLevelItem != null) {
      SubMenu subMenu = shuffleLevelItem.getSubMenu();
      if (subMenu != null) {
        Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
        // Only SEQUENTIAL maps to the off item; every other shuffle mode checks the on item.
        int itemToCheck = currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem item = subMenu.findItem(itemToCheck);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    // Repeat mode
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null) {
        Playlist.RepeatMode currentRepeatMode = getRepeatMode();
        // OFF and any unlisted repeat mode leave the off item checked.
        int itemToCheck = R.id.repeat_mode_off;
        switch (currentRepeatMode) {
          case ONE_TRACK:
            itemToCheck = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            itemToCheck = R.id.repeat_mode_all;
            break;
          default:
            break;
        }
        MenuItem item = subMenu.findItem(itemToCheck);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stays false for ids not handled here, so the superclass gets them.
    boolean processed = false;
    int id = item.getItemId();
    switch (id) {
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          processed = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          processed = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          processed = true;
        }
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        processed = true;
        break;
      case R.id.share: {
        processed = true;
        String shareText = "";
        // Example: a now playing text "Song" gives the listening_to text for "Song", and an asset
        // item also appends a space and its uri. A no_track text is not shared.
        if (audioService != null && audioService.hasTrack()) {
          String trackTitle = audioService.getNowPlayingText();
          if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
            shareText = getString(R.string.listening_to, trackTitle);
          }
          AudioItem ti = audioService.getCurrentItem();
          if (ti != null && ti.isAsset()) {
            if (shareText.length() > 0) {
              shareText = shareText + " ";
            }
            shareText += ti.uri;
          }
        } else {
          // With no service track, the playlist's current item is described instead; an index of
          // -1 skips that.
          if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentTrackItem = playlist.getCurrentItem();
            shareText = getNowPlayingText(currentTrackItem);
          }
        }
        // Empty text falls back to the app name, so the share intent never carries an empty
        // string.
        if (shareText.length() == 0) {
          String appName = AppInfo.getAppName(this, defaultIconResId);
          shareText = getString(R.string.listening_to, appName);
        }
        Intent shareIntent;
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(shareIntent);
        break;
      }
      case R.id.refresh:
        // Keep last position in list
        saveListPosition();
        // Start playlist refresh
        expandPlaylist();
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        processed = true;
        break;
      case R.id.goto_current_track:
        // This item only shows a toast; nothing is scrolled.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        processed = true;
        break;
      default:
    } // switch..
    return processed || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Saving here stores the scroll position each time the screen leaves the foreground.
    saveListPosition();

    configChanging = false;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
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
    configChanging = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The keys written here must match those read in onCreate.
    super.onSaveInstanceState(outState);

    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The live scroll position is read from the dialog view; when the dialog is not showing no
    // value is written, and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null) {
        trackInfoScrollY = sv.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    // Binding and registration happen here and are undone in onStop, so the service link and the
    // receivers exist only while the screen is visible.
    super.onStart();

    // Current player type
    playerType = PodcastPreferences.getPlayerType(this);
    // Bind the audio service.
    if (!serviceBound && !serviceBinding) {
      // serviceBinding marks a bind in flight, so neither a second onStart nor playTrackAt binds
      // again before onServiceConnected sets serviceBound.
      serviceBinding = true;
      Intent bindIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null, this, AudioService.class);
      bindIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
      bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Register the audio service broadcast receiver.
    if (audioServiceReceiver == null) {
      // Each receiver is created and registered once; onStop unregisters and nulls it, so the next
      // onStart registers a fresh one.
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

    // Register the set ringtone broadcast receiver
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }

    // Register the playlist manager broadcast receiver.
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Keep UI in sync
    refreshPlaybackUi();
  }

  @Override
  public void onStop() {
    super.onStop();

    // An expandable list is saved on the way out, unless the manager is already saving or
    // expanding it.
    if (playlistExpandable && !Audioplayer_1588168665_8ae0a15734_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    // List visibility sync task
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }

    // Unbind from services
    if (serviceBound || serviceBinding) {
      // Unbinding also covers a bind still in flight, and both flags are reset so the next onStart
      // binds again.
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }

    // Unregister audio service broadcast receiver.
    if (audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    // Unregister set ringtone broadcast receiver.
    if (setRingtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    // Unregister playlist manager broadcast receiver.
    if (playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // The seek bar and title view are dropped, so the progress loop stops and the next refresh
    // looks them up again.
    trackTitleView = null;
    seekBar = null;

    // Stopping the spinner also clears refreshSpinning.
    stopRefreshSpinner();
    stopTitleBlink();
  }

  @Override
  public void onDestroy() {
    // A running info fetch is cancelled with interruption allowed, and the pending item and
    // service reference are dropped.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackItem = null;
    audioService = null;
    super.onDestroy();
  }

  //---------------------------------------------------------
  // Audio service and progress state management
  //---------------------------------------------------------

  /**
   * @return true if the audio service holds the same playlist as this activity
   */
  private boolean isPlayingThisPlaylist() {
    return audioService != null
        && playlist != null
        && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Looks the seek bar up again if onStop cleared it, then zeroes it and the current time label.
   */
  private void resetSeekBar() {
    if (seekBar == null) {
      seekBar = findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  /**
   * Syncs the seek bar, times, title and buttons with the audio service.
   */
  private void refreshPlaybackUi() {
    // The seek bar is found afresh on every call because onStop sets the field to null.
    seekBar = findViewById(R.id.seekbar);
    if (seekBar != null) {
      // The controls are live only while the service plays this playlist; otherwise the whole
      // strip resets to idle with the no_track title.
      if (audioService != null && isPlayingThisPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          // The service title replaces the current one only when there is no title view yet or the
          // title is null or no_track, so an error or other message survives a resync.
          if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getCurrentPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int totalTime = audioService.getDuration();
          if (totalTime != - 1) {
            setTotalTime(TimeFormatter.format(totalTime));
          } else {
            setTotalTime("0:00");
          }
          // Start progress updates if we should.
          if (audioService.isPlaying()) {
            // Each call posts one progress tick, and the tick reposts itself while the service
            // plays.
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        } else {
          // There is no track in the service.
          seekBar.setProgress(0);
        }
        // Seek the audio service when the user drags the seek bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek, and only while the service plays this playlist; the
            // label follows the thumb whenever a service is known.
            if (fromUser) {
              if (audioService != null) {
                if (isPlayingThisPlaylist()) {
                  audioService.seekTo(progress);
                }
                setCurrentTime(TimeFormatter.format(progress));
              }
            }
          }

          @Override
          public final void onStartTrackingTouch(SeekBar seekBar) {

          }

          @Override
          public final void onStopTrackingTouch(SeekBar seekBar) {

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
        stopTitleBlink();

        // The list is redrawn to match the idle state.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  //---------------------------------------------------------
  // General UI management and interactions
  //---------------------------------------------------------

  private void showToast(String msg) {
    // Null or empty messages are ignored; otherwise the single toast gets the new text and is
    // shown.
    if (msg == null || msg.length() <= 0)
      return;
    if (toast == null)
      toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    if (toast == null)
      return;
    toast.setText(msg);
    toast.show();
  }

  /**
   * statusText is updated even when the label view cannot be found, so the saved state still keeps
   * the text.
   */
  private void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  private void stopTitleBlink() {
    // Does nothing until the current time view has been looked up; when it acts, the label is left
    // visible whatever phase the blink was in.
    if (titleBlinker != null && currentTimeView != null) {
      titleBlinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private void setCurrentTime(String time) {
    // The view is looked up on first use and cached in the field.
    if (currentTimeView == null) {
      currentTimeView = findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  private void setTotalTime(String time) {
    // The view is looked up on first use and cached in the field.
    if (totalTimeView == null) {
      totalTimeView = findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(time);
    }
  }

  /**
   * -1 means no swatch: the accent then comes from the toolbar theme's text color when a toolbar
   * theme is set, or stays as it was. The inactive tint starts equal to the accent and becomes the
   * theme's secondary color when a toolbar theme exists. Play, pause, previous, next, title and
   * both times take the accent; the shuffle and repeat indicators start with the inactive tint.
   */
  private void applyTheme(int swatchAccentColor) {
    if (swatchAccentColor == -1) {
      int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
      }
    }
    else {
      accentColor = swatchAccentColor;
    }
    inactiveColor = accentColor;
    int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), accentColor);
    }
    ImageView playButton = findViewById(R.id.play);
    if (playButton != null) {
      playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseButton = findViewById(R.id.pause);
    if (pauseButton != null) {
      pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleView = findViewById(R.id.track_title);
    if (titleView != null) {
      titleView.setTextColor(accentColor);
    }
    TextView currentTimeView = findViewById(R.id.time_current);
    if (currentTimeView != null) {
      currentTimeView.setTextColor(accentColor);
    }
    ImageView previousView = findViewById(R.id.prev);
    if (previousView != null) {
      previousView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextView = findViewById(R.id.next);
    if (nextView != null) {
      nextView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView shuffleIndicatorView = findViewById(R.id.indicator_shuffle);
    if (shuffleIndicatorView != null) {
      shuffleIndicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeatIndicatorView = findViewById(R.id.indicator_repeat);
    if (repeatIndicatorView != null) {
      repeatIndicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    TextView totalTimeView = findViewById(R.id.time_total);
    if (totalTimeView != null) {
      totalTimeView.setTextColor(accentColor);
    }
  }

  /**
   * Shuffle on takes the accent tint and keeps the current drawable; SEQUENTIAL and any other mode
   * reset the plain shuffle icon with the inactive tint.
   */
  private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
    ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      switch (shuffleMode) {
        case SEQUENTIAL:
          shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
        case SHUFFLE:
          shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  /**
   * ONE_TRACK swaps in the repeat-one icon. ONE_TRACK and ALL_TRACKS end with the accent tint, OFF
   * and any other mode with the inactive tint.
   */
  private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
    ImageView repeatButton = findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      switch (repeatMode) {
        case OFF:
          repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatButton.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
          repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  private void showPermissionDialog(String message,
                                    DialogInterface.OnClickListener clickListener,
                                    DialogInterface.OnCancelListener cancelListener) {

    // The one click listener serves both buttons and tells them apart by its which argument;
    // cancelListener covers dismissing the dialog without a button.
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, clickListener)
        .setNegativeButton(android.R.string.cancel, clickListener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  //---------------------------------------------------------
  // Playlist and UI interactions
  //---------------------------------------------------------

  private void applyPlaylist(Playlist loadedPlaylist) {
    // Hands a newly loaded list to the service while keeping the track the service is on. Nothing
    // happens without both a service and a list.
    if (audioService != null && loadedPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.ensureInitialized();
        // When matches reports true for this activity's current list, the index search is skipped
        // and only the playback state is copied.
        if (!servicePlaylist.matches((Object) this.playlist)) {
          // Leave the service alone if it plays a different list.
          if (!servicePlaylist.isSameAs(loadedPlaylist)) {
            return;
          }
          // Keep the service's current track as the current index of the loaded list.
          int cachedIndex = servicePlaylist.getCurrentIndex();
          // The service list's own index is trusted only if it points at the item the service is
          // playing; otherwise the loaded list is searched by item and then by uri. Example: the
          // service's index is -1 and its current item sits at index 3 of the loaded list, so 3
          // becomes current.
          if (cachedIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(cachedIndex), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              cachedIndex = loadedPlaylist.indexOf(currentItem);
              if (cachedIndex == -1) {
                cachedIndex = loadedPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              cachedIndex = -1;
            }
          }
          // An item not found leaves -1, which is rejected here, so the loaded list keeps its own
          // index.
          if (loadedPlaylist.isValidIndex(cachedIndex)) {
            loadedPlaylist.setCurrentIndex(cachedIndex);
          }
        }
        // Copy the state of the service's playlist.
        loadedPlaylist.playbackState = audioService.getState();
      }
      // Set playlist.
      audioService.setPlaylist(loadedPlaylist);
      audioService.startPosition = 0;
    }
  }

  /**
   * The playlist reaches the manager through its static current playlist rather than through the
   * intent, so it is set before the service is started; the intent names the JSON file to write.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.action.SAVE",
        null, this, Audioplayer_1588168665_8ae0a15734_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
        "Audioplayer_1588168665_8ae0a15734_playlist.json");
    Audioplayer_1588168665_8ae0a15734_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  private void restoreListPosition() {
    // Uses the activity's own preferences, not the settings file; a missing value scrolls to the
    // top.
    SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
    if (sp != null) {
      int listIndex = sp.getInt(PREF_LIST_INDEX, 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  private void saveListPosition() {
    if (layoutManager != null) {
      // When no row is fully visible, NO_POSITION becomes 0. The playback state name and current
      // index are stored beside it.
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == RecyclerView.NO_POSITION) {
        index = 0;
      }
      SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
      if (sp != null) {
        SharedPreferences.Editor ed = sp.edit();
        if (ed != null) {
          ed.putInt(PREF_LIST_INDEX, index);
          if (playlist != null) {
            ed.putString("playerState", playlist.playbackState.name());
            ed.putInt("currentTrack", playlist.getCurrentIndex());
          }
          ed.commit();
        }
      }
    }
  }

  /**
   * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
   * the scroll position and runs any pending autoplay once a service is present.
   */
  private void refreshPlaylistView() {
    if (recyclerView == null)
      return;
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588168665_8ae0a15734));
    } else {
      AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreListPosition();

    // Without a service, autoPlayTrack and autoPlayFirst stay set for onServiceConnected.
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean targetsSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
        // Java binds && tighter than ||, so this reads as isStopped() || (isPaused() &&
        // !targetsSamePlaylist). A stopped service always gets the requested track. A paused
        // service gets it only when it holds another playlist. A paused service on this same list,
        // or a playing service, is left alone.
        if (audioService.isStopped() || audioService.isPaused() && !targetsSamePlaylist) {
          playTrackAt(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        if (!autoPlayFirst) {
          return;
        }
        boolean targetsSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
        // Same precedence as above: autoplay of the first track happens while the service is
        // stopped, or while it is paused on a different playlist.
        if (audioService.isStopped() || audioService.isPaused() && !targetsSamePlaylist) {
          playTrackAt(0);
        }
      }
      // Reached only when a track request or autoPlayFirst was pending, and clears autoPlayFirst
      // either way.
      autoPlayFirst = false;
    }
  }

  /**
   * The manager gets a playlist carrying name, type, modes and id, built without the resource
   * arrays, which go as ids in the intent. It saves after expanding and answers with
   * PLAYLIST_EXPANDED or ERROR.
   */
  private void expandPlaylist() {
    // Prepare the expand service intent and supply parameters.
    Intent expandIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.action.EXPAND",
        null, this.getApplicationContext(), Audioplayer_1588168665_8ae0a15734_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.name = "Audioplayer_1588168665_8ae0a15734/playlist_3";
    expander.type = Playlist.PlaylistType.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.id = this.getClass().getName();
    Playlist pl = expander.build();
    Audioplayer_1588168665_8ae0a15734_PlaylistManager.setCurrentPlaylist(pl);

    expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audioplayer_1588168665_8ae0a15734_track_files);
    expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audioplayer_1588168665_8ae0a15734_track_titles);
    expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audioplayer_1588168665_8ae0a15734_track_descriptions);
    expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audioplayer_1588168665_8ae0a15734_track_types);

    expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
        "Audioplayer_1588168665_8ae0a15734_playlist.json");
    expandIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(expandIntent);
    // The spinner runs until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING.
    startRefreshSpinner();
  }

  /**
   * maxAgeMillis limits how old the saved file may be: onCreate passes 0 while track info is shown
   * or restored, onRestart one day. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAgeMillis) {
    // Prepare the load service intent and supply parameters.
    Intent loadIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168665_8ae0a15734.PlaylistManager.action.LOAD",
        null, this, Audioplayer_1588168665_8ae0a15734_PlaylistManager.class);
    loadIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME",
        "Audioplayer_1588168665_8ae0a15734_playlist.json");
    loadIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(loadIntent);
  }

  /**
   * Builds a description and wraps it in the listening_to string. Example: title "Song", album
   * "A", artist "B" gives "Song (A, B)"; artist "B" alone gives "Song (B)"; no extra fields gives
   * "Song". An asset adds a space and its uri. Without a title the uri alone is used, and with
   * neither the inserted text is empty.
   */
  private String getNowPlayingText(AudioItem ti) {
    String titleToInsert = "";
    if (ti != null) {
      String title = ti.title;
      if (title != null && title.length() > 0) {
        String albumInfo = ti.album;
        String artistInfo = ti.artist;
        String yearInfo = ti.year;
        boolean hasAlbumInfo = albumInfo != null && albumInfo.length() > 0;
        boolean hasArtistInfo = artistInfo != null && artistInfo.length() > 0;
        boolean hasYearInfo = yearInfo != null && yearInfo.length() > 0;
        if (!hasAlbumInfo && !hasArtistInfo && !hasYearInfo) {
          titleToInsert = title;
        } else {
          titleToInsert = title + " (";
          if (hasAlbumInfo) {
            titleToInsert += albumInfo;
            if (hasArtistInfo) {
              titleToInsert += ", " + artistInfo;
            }
            if (hasYearInfo) {
              titleToInsert += ", " + yearInfo;
            }
          } else if (!hasArtistInfo) {
            if (hasYearInfo) {
              titleToInsert += yearInfo;
            }
          } else {
            titleToInsert += artistInfo;
            if (hasYearInfo) {
              titleToInsert += ", " + yearInfo;
            }
          }
          titleToInsert += ")";
        }
        if (ti.isAsset()) {
          if (titleToInsert.length() > 0) {
            titleToInsert += " ";
          }
          titleToInsert += ti.uri;
        }
      } else {
        if (ti.uri != null && ti.uri.length() > 0) {
          titleToInsert = ti.uri;
        }
      }
    }
    return getString(R.string.listening_to, titleToInsert);
  }

  //---------------------------------------------------------
  // Audio service control
  //---------------------------------------------------------

  private void playTrackAt(int index) {
    // Moves this list to the index; if the adapter has an item there and a service is known, hands
    // the list to the service and starts it on that index.
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }

    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
    // The adapter decides whether the index holds an item; a null item means nothing is started.
    AudioItem currentItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
    if (currentItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.startPosition = 0;
      audioService.setAutoStart(false);
      Intent intern = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intern.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", index);
      startService(intern);

      // Clearing the view makes the next setTrackTitle look it up again.
      trackTitleView = null;
      // If the connection is gone, binding again with the same play intent leads to
      // onServiceConnected, which redraws the controls; otherwise they are redrawn now.
      if (!serviceBound) {
        serviceBinding = true;
        bindService(intern, audioServiceConnection, Context.BIND_AUTO_CREATE);
      } else {
        refreshPlaybackUi();
      }
    }
  }

  //---------------------------------------------------------
  // AdapterView callbacks
  //---------------------------------------------------------

  @Override
  public final void onItemClick(int index) {
    // Negative indexes are ignored.
    if (index < 0)
      return;
    playTrackAt(index);

    getAnalyticsEventName();
    getActivityTitleForAnalytics();
  }

  //---------------------------------------------------------
  // Controller - Button action callbacks
  //---------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(View btnView) {
    if (btnView == null)
      return;
    int btnId = btnView.getId();

    if (btnId == R.id.play) {
      if (audioService != null) {
        // First associate playlist with service.
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        // Then tell the service to play with the current index.
        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        // Without a playlist the index sent is 0.
        playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        playIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
        startService(playIntent);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
      }
    } else if (btnId == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    } else if (btnId == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    } else if (btnId == R.id.prev) {
      // While the service plays this list, previous and next go to the service; otherwise only
      // this list's cursor moves and the list is redrawn, without starting playback.
      if (isPlayingThisPlaylist()) {
        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
    }
    else if (btnId == R.id.next) {
      if (isPlayingThisPlaylist()) {
        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
    }
    else if (btnId == R.id.indicator_shuffle) {
      // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL turns into
      // SEQUENTIAL.
      Playlist.ShuffleMode shuffleMode = getShuffleMode();
      if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (btnId == R.id.indicator_repeat) {
      // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new mode.
      Playlist.RepeatMode currentRepeatMode = getRepeatMode();
      switch (currentRepeatMode) {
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

  //---------------------------------------------------------
  // Activity details
  //---------------------------------------------------------

  // Context menu IDs
  private static final int MENU_ID_SHARE                  = 4;
  private static final int MENU_ID_SHOW_INFO              = 6;
  private static final int MENU_ID_PLAY                   = 14;
  private static final int MENU_ID_PLAY_2                 = 15;
  private static final int MENU_ID_PAUSE                  = 16;
  private static final int MENU_ID_STOP                   = 17;
  private static final int MENU_ID_RESTART                = 18;
  /**
   * The three sound menu ids equal the TYPE_ codes below, while the handlers pass the TYPE_ values
   * explicitly.
   */
  private static final int MENU_ID_SET_RINGTONE           = 1;
  private static final int MENU_ID_SET_ALARM_SOUND        = 3;
  private static final int MENU_ID_SET_NOTIFICATION_SOUND = 2;
  private static final int MENU_ID_CACHE_CLEAR            = 19;
  private static final int MENU_ID_CACHE_STOP             = 13;
  private static final int MENU_ID_CACHE_START_PLAY       = 11;
  private static final int MENU_ID_CACHE_START            = 12;

  // Dialog IDs
  private static final int DID_TRACK_INFO  = 2;
  /**
   * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
   */
  private static final int DID_DOWNLOADING = 3;

  // Preference keys
  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  /**
   * PREF_REPEAT_MODE and PREF_PLAYLIST_MODE are stored in the settings preferences file as enum
   * names; PREF_LIST_INDEX is stored in the activity's own preferences.
   */
  private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String PREF_LIST_INDEX = "listIndex";

  // Permission request codes and sound menu types
  private static final int TYPE_ALARM = 3;
  /**
   * Local sound codes, used both as pendingPermissionRequest values and as storage permission
   * request codes; setSoundWithPermission and onRequestPermissionsResult map them to
   * RingtoneManager types.
   */
  private static final int TYPE_NOTIFICATION = 2;
  private static final int TYPE_RINGTONE = 1;

  // Additional services used
  private boolean serviceBinding;
  /**
   * serviceBinding is set while a bind is pending and serviceBound once connected; onStop clears
   * both.
   */
  private boolean serviceBound;
  /**
   * Cleared when the cache service disconnects.
   */
  private AudioCacheCallbacks audioCache;

  //---------------------------------------------------------
  // Cached globals for holding over rotation and other states
  //---------------------------------------------------------

  int defaultIconResId = -1;
  /**
   * The sound type and track index waiting for a permission answer; -1 in both means nothing is
   * pending, and each outcome path resets both.
   */
  private int pendingPermissionRequest    = -1;
  private int pendingTrackIndex           = -1;

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1588168665_8ae0a15734_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  private static String getAnalyticsEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return reachabilityChecker.isReachable(this, "material");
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
  protected void onToolbarSwatchReady(int hueColorOnPrimaryDark, int swatchAccentColor) {
    // -1 means no hue was found, leaving the strip background unchanged; the accent swatch is
    // applied either way.
    if (hueColorOnPrimaryDark != -1) {
      toolbarColor = hueColorOnPrimaryDark;
      LinearLayout controlsStrip = findViewById(R.id.music_controls);
      if (controlsStrip != null) {
        controlsStrip.setBackgroundColor(toolbarColor);
      }
    }
    applyTheme(swatchAccentColor);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  private SharedPreferences getSettingsPreferences() {
    // Named preferences file for the repeat and shuffle settings, separate from getPreferences,
    // which keeps the list position.
    return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", Context.MODE_PRIVATE);
  }

  private Playlist.RepeatMode getRepeatMode() {
    // A missing key reads as OFF, so the playlist and service fallbacks apply only when no
    // preferences object is returned. A stored string that is not a RepeatMode name makes valueOf
    // throw.
    Playlist.RepeatMode repeatMode = readStoredRepeatMode();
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

  private Playlist.ShuffleMode getShuffleMode() {
    // Same order as getRepeatMode: a missing key reads as SEQUENTIAL, and the playlist and service
    // are consulted only without preferences.
    Playlist.ShuffleMode shuffleMode = readStoredShuffleMode();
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

  private Playlist.RepeatMode readStoredRepeatMode() {
    SharedPreferences sp = getSettingsPreferences();
    return sp != null ? Playlist.RepeatMode.valueOf(sp.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
  }

  private Playlist.ShuffleMode readStoredShuffleMode() {
    SharedPreferences sp = getSettingsPreferences();
    return sp != null ? Playlist.ShuffleMode.valueOf(sp.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
  }

  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
    // Set the shuffle mode on this activity's playlist.
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      // Turning shuffle on reorders the activity's list.
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    // Set the shuffle mode on the service's playlist.
    Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        // The service list is shuffled too, unless hasSameOrder reports that it already has this
        // list's order, as when both fields refer to one shuffled object.
        if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
          servicePlaylist.shuffle();
        }
      }
    }

    // Update UI indicator
    updateShuffleIcon(shuffleMode);
    // Store shuffle mode persistently
    SharedPreferences sp = getSettingsPreferences();
    if (sp != null) {
      SharedPreferences.Editor ed = sp.edit();
      if (ed != null) {
        ed.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
        ed.commit();
      }
    }
    // Inform the user
    if (msg != null && msg.length() > 0) {
      showToast(msg);
    }
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  private boolean hasPhoneService() {
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE means no
    // phone.
    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Coming back from the background, an expandable list is refreshed from the manager's last
    // recorded status: EXPANDED starts a new expansion and SAVED loads the file if it is at most a
    // day old. Any other status changes nothing.
    if (playlistExpandable) {
      AdHelper.refresh();
      PlaylistStatus playlistStatus = Audioplayer_1588168665_8ae0a15734_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  /**
   * Accepts RingtoneManager types only, to name them in messages; any other value throws
   * IllegalArgumentException.
   */
  private String getSoundTypeName(int soundType) {
    switch (soundType) {
      case RingtoneManager.TYPE_RINGTONE:
        return getString(R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
        return getString(R.string.notification_sound);
      case RingtoneManager.TYPE_ALARM:
        return getString(R.string.alarm_sound);
      default:
        throw new IllegalArgumentException("Invalid type: " + soundType);
    }
  }

  /**
   * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
   * for ringtones a phone. Each failure shows its own toast; success hands item, folder and type
   * to SetRingtoneService.
   */
  private void setSystemSound(int trackIndex, int soundType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem rti = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (rti != null) {
          if (rti.type.isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
          }
          if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
          ringtoneIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", rti);
          ringtoneIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          ringtoneIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", soundType);
          startService(ringtoneIntent);
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Stores the request first so the permission callbacks can finish it. With storage permission
   * missing, a rationale dialog comes first when Android asks for one, and the request code is the
   * sound type that onRequestPermissionsResult decodes. With permission granted the sound is set
   * at once and the pending fields are cleared.
   */
  private void setSoundWithPermission(int soundType, int trackIndex) {
    pendingPermissionRequest = soundType;
    pendingTrackIndex = trackIndex;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Audioplayer_1588168665_8ae0a15734.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    pendingPermissionRequest = -1;
                    pendingTrackIndex = -1;
                }
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
              }
            });
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, soundType);
      }
    } else {
      switch (soundType) {
        case TYPE_RINGTONE:
          setSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case TYPE_NOTIFICATION:
          setSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case TYPE_ALARM:
          setSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }
      pendingPermissionRequest = -1;
      pendingTrackIndex = -1;
    }
  }

  /**
   * Write-settings permission exists from API 23; earlier versions always allow it.
   */
  private boolean canWriteSettings() {
    boolean result = true;
    if (android.os.Build.VERSION.SDK_INT >= 23)
      result = Settings.System.canWrite(this);
    return result;
  }

  /**
   * Keeps the request, then explains and opens the system write-settings screen for this package
   * with code 50, which onActivityResult picks up. The negative button or a cancel drops the
   * request.
   */
  private void requestWriteSettingsPermission(int sound, int index) {
    pendingPermissionRequest = sound;
    pendingTrackIndex = index;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                startActivityForResult(intent, 50);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialog) {
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  /**
   * Collapsing the action view hides the spinner; refreshSpinning is cleared so a later menu
   * rebuild does not start it again.
   */
  private void stopRefreshSpinner() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    refreshSpinning = false;
  }

  /**
   * If the item exists the spinner is shown and nothing is deferred; otherwise refreshSpinning
   * records the request for onCreateOptionsMenu.
   */
  private void startRefreshSpinner() {
    boolean startWhenReady;
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      startWhenReady = false;
    } else {
      // The menu item does not exist yet; start once it is created.
      startWhenReady = true;
    }
    refreshSpinning = startWhenReady;
  }

  private void setTrackInfo(AudioItem item, StreamInfo si) {
    // Identity comparison: only the exact object returned by StreamInfo.empty() counts as "no
    // info". getSongTitle must not return null here.
    if (si != null && si != StreamInfo.empty()) {
      // Title, followed by the song title if there is one
      String nl = System.getProperty("line.separator");
      String st = si.getSongTitle();
      // With title "Radio" and song "Srv", the title becomes "Radio", two line separators, then
      // "Srv".
      if (st.length() > 0) {
        trackInfoTitle = item.title + nl + nl + st;
      } else {
        trackInfoTitle = item.title;
      }
      // The status, listener counts, peak, maximum and bitrate lines are joined by line separators
      // into one block for the Shoutcast section.
      trackInfoShoutcast = new StringBuilder()
          .append(getString(si.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(nl)
          .append(getString(R.string.metadata_current_listeners, si.currentListeners, si.uniqueListeners)).append(nl)
          .append(getString(R.string.metadata_peak_listeners, si.peakListeners)).append(nl)
          .append(getString(R.string.metadata_max_listeners, si.maxListeners)).append(nl)
          .append(getString(R.string.metadata_bitrate, si.bitrate)).toString();
    } else {
      trackInfoTitle = item.title;
      trackInfoShoutcast = "";
    }
    // Artist, album and year are emptied, so onPrepareDialog hides those sections; only the title,
    // the Shoutcast block and the item's description can show.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }
}

/*
 * Runs playlist load, expand and save requests on an IntentService worker thread and reports each
 * outcome through local broadcasts. Every status change is also written to shared preferences, so
 * static helpers can report progress to other components. LOAD reads a stored playlist file and
 * rejects it if it is older than the requested age; on success it becomes the current playlist,
 * held in a static field. EXPAND builds a fuller playlist from string-array resources whose ids
 * arrive as extras, replaces the current playlist and can then save it, while SAVE writes the
 * current playlist to a file. CANCEL is handled on arrival by setting a flag and marking any
 * active loader or expander cancelled, which the worker checks after each step.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Requests are handled on the worker thread, while onStartCommand and onDestroy run on the main
 * thread, which is why the fields touched by both are volatile.
 */
public class Audioplayer_1588168564_486fea6295_PlaylistManager extends IntentService {
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Loader for the latest LOAD or SAVE, replaced on each; onStartCommand and onDestroy read it to
   * mark it cancelled.
   */
  private volatile Playlist.PlaylistLoader playlistFile;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by a CANCEL and never reset, so it stays true for the life of this service instance.
   */
  private volatile boolean cancelled;

  /**
   * Static so the playlist outlives a service instance; written by LOAD, EXPAND and
   * setCurrentPlaylist, and read by EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1588168564_486fea6295_PlaylistManager() {
    super("Audioplayer_1588168564_486fea6295_PlaylistManager");
  }

  /**
   * A max age of 0 disables the staleness check in loadPlaylist, so intents built here accept a
   * stored playlist of any age, unlike the one-day default that onHandleIntent uses when the extra
   * is absent.
   */
  static Intent createLoadIntent(Context context, String fileName) {
    Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.LOAD", null, context, Audioplayer_1588168564_486fea6295_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  // Returns null when the stored playlist is older than maxAgeMillis (if positive) or could not be read.
  private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    this.playlistFile = new Playlist.PlaylistLoader();
    if(this.playlistFile != null) {
      PlaylistStatus errorStatus;
      try {
        // The time is taken before loading, so a file stamped after this moment gives a negative
        // age.
        long now = System.currentTimeMillis();
        this.playlistFile.load(this, fileName);
        // A cancelled or failed load returns without setting a status, leaving the LOADING status
        // that onHandleIntent set.
        if(this.playlistFile.isCancelled() || this.playlistFile.isFailed()) {
          return null;
        }

        long age = now - this.playlistFile.timestamp;
        // Example: with maxAgeMillis 86400000, a file saved 90000000 ms ago gives an age above the
        // limit and is STALE; a negative age is treated as stale too.
        if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
          this.setStatus(PlaylistStatus.STALE);
          return null;
        }

        Playlist playlist = this.playlistFile.readPlaylist(this);
        this.setStatus(PlaylistStatus.FRESH);
        // AudioService is told before onHandleIntent makes the playlist current and broadcasts it.
        AudioService.onPlaylistLoaded(playlist);
        return playlist;
      } catch (FileNotFoundException e) {
        errorStatus = PlaylistStatus.NOT_FOUND;
      } catch (IOException e) {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }

      // Persisting the reason lets readStatus callers and the not-loaded broadcast see why null
      // was returned.
      this.setStatus(errorStatus);
    }

    return null;
  }

  /**
   * Reads the status persisted by writeStatus, giving UNKNOWN when nothing has been written yet;
   * valueOf throws IllegalArgumentException if the stored text is not a constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager", 0);
    if(preferences != null && preferences.contains("STATUS")) {
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }

  /**
   * Shared prefix of the action strings this service accepts and broadcasts.
   */
  public static String getActionPrefix() {
    return "com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String fileName) {
    // A missing playlist or a null or empty file name fails at once with ERROR_SAVING and an error
    // broadcast carrying the possibly null file name.
    if(playlist == null || fileName == null || "".equals(fileName)) {
      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(fileName, null);
    } else {
      this.setStatus(PlaylistStatus.SAVING);
      // Storing the saving loader here lets onDestroy see it; onDestroy leaves it alone while the
      // status is SAVING.
      this.playlistFile = new Playlist.PlaylistLoader(playlist);
      if(this.playlistFile == null) {
        return;
      }
      try {
        this.playlistFile.save(this, fileName);
        this.setStatus(PlaylistStatus.SAVED);
        this.broadcastSaved(fileName);
      } catch (IOException e) {
        e.printStackTrace();
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
      }
    }
  }

  /**
   * Keeps the in-memory status used by broadcasts and the persisted copy used by static queries in
   * step.
   */
  private void setStatus(PlaylistStatus newStatus) {
    this.status = newStatus;
    this.writeStatus("STATUS", newStatus);
  }

  private void broadcastSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", fileName);
    this.localBroadcastManager.sendBroadcast(intent);
  }

  private void writeStatus(String key, PlaylistStatus value) {
    // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the status is stored before the next
    // step or broadcast.
    SharedPreferences preferences = this.getSharedPreferences("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager", 0);
    if(preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if(editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * The status extra carries the current status name, so callers set the status before calling
   * this.
   */
  private void broadcastError(String fileName, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS", this.status.name());
    if(fileName != null) {
      intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", fileName);
    }

    if(playlistId != null) {
      intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    this.localBroadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * These queries read the persisted status, not the instance field, so any component with a
   * context can use them.
   */
  static boolean isExpanding(ContextWrapper wrapper) {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper wrapper) {
    PlaylistStatus current = readStatus(wrapper);
    return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper wrapper) {
    PlaylistStatus current = readStatus(wrapper);
    return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A loader that is saving is left running so the write can finish; other running or pending
    // loaders are marked cancelled.
    if(this.status != PlaylistStatus.SAVING && this.playlistFile != null && (this.playlistFile.isRunning() || this.playlistFile.isPending())) {
      this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if(this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
      this.expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if(intent != null) {
      String action = intent.getAction();
      // Status becomes LOADING first, so isLoading reports true for the whole load.
      if("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.LOAD".equals(action)) {
        this.setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME");
        // Without the extra, the maximum age is one day in milliseconds.
        long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if(fileName != null && !"".equals(fileName)) {
          Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
          // Cancellation overrides any result, so even a loaded playlist is discarded; the
          // expander check also catches a cancel left over from an earlier EXPAND on this
          // instance.
          if(this.cancelled || this.playlistFile != null && this.playlistFile.isCancelled() || this.expander != null && this.expander.isCancelled()) {
            this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            this.broadcastError(fileName, null);
            return;
          }

          if(playlist != null) {
            if(playlist != null) {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory("android.intent.category.DEFAULT");
              // The playlist is made current before the broadcast, so receivers calling
              // getCurrentPlaylist see it.
              currentPlaylist = playlist;
              loadedIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", fileName);
              loadedIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.localBroadcastManager.sendBroadcast(loadedIntent);
            }

            return;
          }

          // Reached when loadPlaylist returned null without cancellation; the status extra gives
          // the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory("android.intent.category.DEFAULT");
          notLoadedIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", fileName);
          this.localBroadcastManager.sendBroadcast(notLoadedIntent);
          return;
        }

        // A LOAD without a file name ends as ERROR_LOADING.
        this.setStatus(PlaylistStatus.ERROR_LOADING);
        this.broadcastError(fileName, null);
      } else if("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.EXPAND".equals(action)) {
        // EXPAND works from whatever playlist is current when the request is handled.
        this.setStatus(PlaylistStatus.EXPANDING);
        Playlist source = currentPlaylist;
        if(source != null) {
          String playlistId = source.id;

          // Each id must name a string-array resource; an absent extra gives 0.
          int filesResId = intent.getIntExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int type = intent.getIntExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME");
          // A null file name also passes this check, and savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          Playlist expanded;
          if(this.cancelled) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, source.id);
            expanded = null;
            return;
          } else if(source != null) {
            Resources resources = this.getResources();
            if(resources != null) {
              this.expander = new Playlist.PlaylistExpander(source.id, source.name);
              if(this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(type);
                // Metadata is copied from the source so the expanded playlist keeps it.
                this.expander.description = source.description;
                this.expander.artwork = source.artwork;
                this.expander.author = source.author;
                this.expander.genre = source.genre;
                expanded = this.expander.expand(files, titles, descriptions, trackTypes).build();
              } else {
                expanded = null;
              }

            } else {
              expanded = null;
            }
          } else {
            expanded = null;
          }

          // Checked after expanding, so a cancel that arrives during expansion discards the
          // result.
          if(this.expander != null && this.expander.isCancelled()) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlistId);
            return;
          }

          if(expanded != null) {
            this.setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the source playlist, before the current playlist is replaced
            // by the expanded one.
            AudioService.onPlaylistExpanded(source);
            if(expanded != null) {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expanded;
              expandedIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              this.localBroadcastManager.sendBroadcast(expandedIntent);
            }

            // Saving follows the EXPANDED broadcast, so the status then moves on to SAVING and
            // then SAVED or ERROR_SAVING.
            if(saveAfterExpanding) {
              this.savePlaylist(expanded, fileName);
            }
          } else {
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, playlistId);
          }
        } else {
          // There is no current playlist to expand.
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);
        }
      } else if("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.SAVE".equals(action)) {
        this.setStatus(PlaylistStatus.SAVING);
        // With no current playlist or no file name, savePlaylist reports ERROR_SAVING.
        this.savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME"));
      } else {
        "com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.CANCEL".equals(action);
      }
    }

  }

  /**
   * CANCEL takes effect at once on the main thread. The cancelled flag stays true for this
   * instance, so later queued LOADs report CANCELLED_LOADING.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if(intent != null) {
      String action = intent.getAction();
      if("com.ixlerel.dev425039.app710032.Audioplayer_1588168564_486fea6295.PlaylistManager.action.CANCEL".equals(action)) {
        this.cancelled = true;
        // Marking the loader and expander stops work in progress, and the worker's checks after
        // each step then report a cancelled status.
        if(this.playlistFile != null) {
          this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if(this.expander != null) {
          this.expander.cancel();
        }
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }
}

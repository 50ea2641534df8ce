/*
 * An IntentService that loads, expands and saves playlists on its worker thread, handling one
 * intent at a time. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, so the static getStatus, isLoading, isSaving and isExpanding can read progress from
 * other components. Results go out as local broadcasts carrying the file name, playlist id or
 * status. The static currentPlaylist links the actions: a load or setCurrentPlaylist must supply
 * it before EXPAND or SAVE can work. CANCEL is handled in onStartCommand on the calling thread,
 * which flags the service and cancels any active loader or expander.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588169639_6ab27c0642_PlaylistManager
  extends IntentService
{
  /**
   * The action and broadcast strings all begin with this prefix, and getActionPrefix exposes it;
   * the extras use a shorter prefix.
   */
  private static final String ACTION_PREFIX = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.";
  private static final String ACTION_LOAD = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.action.CANCEL";
  private static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String PREFS_PLAYLIST_MANAGER = "com.ixlerel.dev425039.app710032.Audioplayer_1588169639_6ab27c0642.PlaylistManager";
  private static final String EXTRA_FILENAME = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS";
  private static final String SHARED_PREF_STATUS = "STATUS";
  /**
   * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
   * cancel them from the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * Mirrors the last setStatus call; error and not-loaded broadcasts copy its name into
   * EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it outlives each service instance; it is replaced only by a successful load, a
   * successful expand or setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Set by a CANCEL intent and checked after loading and before expanding.
   */
  private volatile boolean cancelled;
  
  static Intent createLoadIntent(Context context, String playlistFilename)
  {
    Intent playlistIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588169639_6ab27c0642_PlaylistManager.class);
    playlistIntent.putExtra(EXTRA_FILENAME, playlistFilename);
    // A max age of 0 disables the staleness check in loadPlaylist, unlike the one-day default used
    // when this extra is absent.
    playlistIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return playlistIntent;
  }
  
  /**
   * Returns null unless the file loads and is fresh; only then does it set FRESH and notify
   * AudioService. A cancelled or failed loader leaves the status at LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    Playlist playlist = null;
    if (null == (loader = new Playlist.PlaylistLoader()))
    {
      return playlist;
    }
    try
    {
      // Captured before loading, so the age is measured from when the load started.
      long now = System.currentTimeMillis();
      loader.load(this, fileName);
      if (loader.isCancelled() || loader.isFailed())
      {
        // nothing loaded, the status is left as it is
      }
      else
      {
        // check for max age
        long ageInMillisecs = now - loader.timestamp;
        // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, the age exceeds
        // maxAge, so STALE is set and null returned. A timestamp in the future also counts as
        // stale, and maxAge 0 or less skips the check.
        if ((maxAge > 0) && ((ageInMillisecs < 0) || (ageInMillisecs > maxAge)))
        {
          setStatus(PlaylistStatus.STALE);
        }
        else
        {
          playlist = loader.readPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
      }
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so it must be caught first to be
      // reported as NOT_FOUND.
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  static PlaylistStatus getStatus(ContextWrapper context)
  {
    SharedPreferences sp;
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    if ((null != (sp = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, android.content.Context.MODE_PRIVATE))) &&
        sp.contains(SHARED_PREF_STATUS))
    {
      // putStatus stores enum names, so valueOf maps the stored string back to its constant;
      // UNKNOWN is returned when nothing was ever stored.
      return PlaylistStatus.valueOf(sp.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }

  /**
   * IntentService needs a no-argument constructor; the string names its worker thread.
   */
  public Audioplayer_1588169639_6ab27c0642_PlaylistManager()
  {
    super("Audioplayer_1588169639_6ab27c0642_PlaylistManager");
  }
  
  static void setCurrentPlaylist(Playlist pl)
  {
    currentPlaylist = pl;
  }

  /**
   * Ends in ERROR_SAVING plus an error broadcast for a null playlist or a null or empty name;
   * otherwise moves from SAVING to SAVED with a saved broadcast, or to ERROR_SAVING.
   */
  private void savePlaylist(Playlist pl, String fileName)
  {
    if ((null == pl) || (null == fileName) || ("".equals(fileName)))
    {
      // empty playlist or no filename
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    
    // The loader field is replaced with the saving loader, so onDestroy checks this one.
    loader = new Playlist.PlaylistLoader(pl);
    if (null == loader)
    {
      // unable to create loader
      return;
    }

    try
    {
      loader.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      sendSavedBroadcast(fileName);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(fileName, null);
    }
  }
  
  private void setStatus(PlaylistStatus status)
  {
    // The field is set first because sendErrorBroadcast reads it right after callers change
    // status.
    this.status = status;
    putStatus(SHARED_PREF_STATUS, status);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // While SAVING, the loader's state is left alone; other pending or running work is marked
    // cancelled.
    if ((status != PlaylistStatus.SAVING) && (loader != null) &&
        (loader.isPending() || loader.isRunning()))
    {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && (expander.isPending() || expander.isRunning()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  private void sendSavedBroadcast(String filename)
  {
    // prepare the intent
    Intent saveIntent = new Intent();
    saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
    saveIntent.putExtra(EXTRA_FILENAME, filename);
    
    // send the intent
    broadcastManager.sendBroadcast(saveIntent);
  }

  private void putStatus(String key, PlaylistStatus status)
  {
    SharedPreferences sp;
    if (null == (sp = getSharedPreferences(PREFS_PLAYLIST_MANAGER, android.content.Context.MODE_PRIVATE))) return;
    SharedPreferences.Editor editor;
    if (null != (editor = sp.edit()))
    {
      editor.putString(key, status.name());
      // commit writes synchronously, so the stored status is in place before the broadcast that
      // follows.
      editor.commit();
    }
  }
  
  private void sendErrorBroadcast(String filename, String id)
  {
    // prepare the intent
    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Callers set the status before calling, so this carries the reason for the error.
    errorIntent.putExtra(EXTRA_STATUS, status.name());

    if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);
    if (id != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
    // send the intent
    broadcastManager.sendBroadcast(errorIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper context)
  {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }
  
  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    // EXPANDING counts as both loading and saving.
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }
  
  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    Playlist pl = null;

    // Runs on the worker thread; intents queue and are handled one after another.
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is persisted before the file name is even checked.
        setStatus(PlaylistStatus.LOADING);
        
        final String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day when the extra is missing.
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
        
        if ((null == fileName) || ("".equals(fileName)))
        {
          // no filename
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendErrorBroadcast(fileName, null);
          return;
        }
        pl = loadPlaylist(fileName, maxAge); // load the playlist
        
        // loader has been cancelled
        if (cancelled || (loader != null && loader.isCancelled())
            || (expander != null && expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(fileName, null);
          return;
        }
        
        if (pl != null)
        {
          if (pl != null)
          {
            final Intent loadIntent = new Intent();
            loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Assigned before the broadcast, so receivers calling getCurrentPlaylist see the new
            // playlist.
            currentPlaylist = pl;
            loadIntent.putExtra(EXTRA_FILENAME, fileName);
            loadIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
            broadcastManager.sendBroadcast(loadIntent);
          }
        }
        else
        {
          // The status sent here is whatever loadPlaylist left, such as STALE, NOT_FOUND,
          // ERROR_LOADING or LOADING.
          final Intent errIntent = new Intent();
          errIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          errIntent.addCategory(Intent.CATEGORY_DEFAULT);
          
          errIntent.putExtra(EXTRA_STATUS, status.name());
          errIntent.putExtra(EXTRA_FILENAME, fileName);
          
          broadcastManager.sendBroadcast(errIntent);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        
        // Expansion works on the current playlist; without one it fails at once.
        pl = currentPlaylist;
        if (pl == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
          return;
        }
        // Kept so AudioService is given the playlist as it was before expansion.
        final Playlist original = pl;
        
        final String playlistId = pl.id;
        // A missing resource id extra defaults to 0.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // An empty file name disables saving, but a null one does not, and savePlaylist then
        // reports ERROR_SAVING.
        final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        final Resources res;

        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, pl.id);
          pl = null;
          return;
        }
        // get resources if there is a playlist
        else if ((null == pl) ||
            (null == (res = getResources())) ||
            (null == (expander = new Playlist.PlaylistExpander(pl.id, pl.name))))
        {
          // no playlist to expand or no resources to extract
          // the arrays of data with which to expand
          pl = null;
        }
        else
        {
          // set the new playlist and expand it
          final String[] filesArray = res.getStringArray(filesResId);
          final String[] titlesArray = res.getStringArray(titlesResId);
          final String[] descsArray = res.getStringArray(descsResId);
          final String[] typesArray = res.getStringArray(typesResId);
          
          // The expander is built from the playlist's id and name, and these four fields are
          // copied over before the resource arrays are expanded.
          expander.author = pl.author;
          expander.genre = pl.genre;
          expander.description = pl.description;
          expander.artwork = pl.artwork;

          pl = expander.expand(
            filesArray,
            titlesArray,
            descsArray,
            typesArray
          ).build();
        }

        // expander has been cancelled
        if (expander != null && expander.isCancelled())
        {
          // A cancel during expand drops the result and leaves currentPlaylist unchanged.
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, playlistId);
          return;
        }

        // there's an expanded playlist let everyone else know
        if (pl != null)
        {
          // EXPANDED is stored before AudioService and the broadcast hear about it.
          setStatus(PlaylistStatus.EXPANDED);
          
          AudioService.onPlaylistExpanded(original);
          
          if (pl != null)
          {
            final Intent expandIntent = new Intent();
            expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // From here on, a SAVE writes the expanded playlist.
            currentPlaylist = pl;
            expandIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
            broadcastManager.sendBroadcast(expandIntent);
          }
          
          // asked to save the expanded playlist? then save it after expanding
          if (saveAfterExpanding)
          {
            // Runs after the expanded broadcast, moving the status on to SAVING and then SAVED or
            // ERROR_SAVING.
            savePlaylist(pl, fileName);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, playlistId);
        }
      }
      else
      {
        if (ACTION_SAVE.equals(action))
        {
          setStatus(PlaylistStatus.SAVING);
          
          // save the current playlist
          final Playlist expanded = currentPlaylist;
          final String fileName = intent.getStringExtra(EXTRA_FILENAME);
          // Saves whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING.
          savePlaylist(expanded, fileName);
        }
        else
        {
          // CANCEL still arrives here after onStartCommand has already acted on it, so nothing
          // more is done.
          if (!ACTION_CANCEL.equals(action))
          {
            // unknown actions are ignored
          }
        }
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs before the intent is queued, so a cancel reaches work in progress instead of waiting
    // its turn behind it.
    if ((intent != null) && 
        ACTION_CANCEL.equals(intent.getAction()))
    {
      cancelled = true; // flag it as cancelled
      if (loader != null)
      {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null)
      {
        expander.cancel();
      }
    }
    // Every intent, CANCEL included, is still passed on to the IntentService queue.
    return super.onStartCommand(intent, flags, startId);
  }
}

/*
 * Runs playlist load, expand and save requests one at a time on a background IntentService worker,
 * chosen by the intent action. The result of each step goes to SharedPreferences under "STATUS",
 * so the static query methods can report progress from any context, and is announced through local
 * broadcasts that carry a filename, a playlist id or, on failure, the status name. The loaded or
 * expanded playlist is kept in a static field, which SAVE and EXPAND then read. A prior LOAD,
 * EXPAND or setCurrentPlaylist call must therefore set it. CANCEL is caught on the main thread
 * before it is queued, so it can reach work already running.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import com.ixlerel.dev425039.app710032.Playlist.PlaylistExpander;
import com.ixlerel.dev425039.app710032.Playlist.PlaylistLoader;
import com.ixlerel.dev425039.app710032.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588167274_e0e96e343d_PlaylistManager
		extends
			IntentService
{

	public Audioplayer_1588167274_e0e96e343d_PlaylistManager()
	{
		super("Audioplayer_1588167274_e0e96e343d_PlaylistManager");
	}

	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread. setStatus keeps it equal to the stored preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Replaced by each load or save. onStartCommand and onDestroy cancel through this reference by
	 * setting its state directly.
	 */
	private volatile PlaylistLoader loader;

	private volatile PlaylistExpander expander;

	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * A maximum age of 0 turns off the staleness check in loadPlaylist, so a file loaded through
	 * this intent is never reported as STALE.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		final Intent intent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.action.LOAD", null, context, Audioplayer_1588167274_e0e96e343d_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns null on every failure path. If the loader was cancelled or failed, no status is set
	 * and the status stays LOADING. onHandleIntent then tells cancellation apart from plain
	 * failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		this.loader = new PlaylistLoader();
		if (this.loader == null) { return playlist; }
		try
		{
			// Captured before loading starts, so the age is measured against the moment the
			// request began.
			long currentMillis = System.currentTimeMillis();
			this.loader.load(this, filename);
			if (!this.loader.isCancelled() && !this.loader.isFailed())
			{
				long fileAge = (currentMillis - this.loader.timestamp);
				// Example: with the 24-hour default (86400000) and a timestamp two days old, the
				// age is 172800000 and exceeds the limit, so the playlist is not read and null is
				// returned. A timestamp in the future gives a negative age and is also treated as
				// stale.
				if (maxAgeMillis > 0L && (fileAge < 0L || fileAge > maxAgeMillis))
				{
					this.setStatus(PlaylistStatus.STALE);
				}
				else
				{
					playlist = this.loader.readPlaylist(this);
					this.setStatus(PlaylistStatus.FRESH);
					// AudioService hears about the playlist here, before the PLAYLIST_LOADED
					// broadcast and before currentPlaylist is assigned in onHandleIntent.
					AudioService.onPlaylistLoaded(playlist);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			this.setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void saveStatusPreference(String key, PlaylistStatus status)
	{
		SharedPreferences sp = getSharedPreferences("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Static reader for the value setStatus writes. It falls back to UNKNOWN when the key is
	 * absent. A stored name is turned back with valueOf, so it must match a PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager", Context.MODE_PRIVATE);
		return sp != null && sp.contains("STATUS")
				? PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()))
				: status;
	}

	public static String getActionPrefix()
	{
		return "com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist currentPlaylist)
	{
		Audioplayer_1588167274_e0e96e343d_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * On success it returns early after broadcasting PLAYLIST_SAVED. A null playlist, a null or
	 * empty filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			this.loader = new PlaylistLoader(playlist);
			if (this.loader == null) { return; }
			try
			{
				this.loader.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Both updates happen together, so in-process readers of the field and static readers of the
	 * preference see the same value. commit writes synchronously on the worker thread.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatusPreference("STATUS", status);
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", filename);
		this.localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The broadcast carries the current status name, so callers must call setStatus with the
	 * failure status first.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null)
		{
			errorIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			errorIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.localBroadcastManager.sendBroadcast(errorIntent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reports true for EXPANDING as well as LOADING.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Also reports true while EXPANDING, not only while SAVING.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private volatile boolean cancelled;

	@Override
	public void onCreate()
	{
		super.onCreate();
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A running loader is left alone while a save is in progress, so the save can finish. In
		// any other state, a pending or running loader is marked cancelled.
		if (this.status != PlaylistStatus.SAVING)
		{
			if (this.loader != null)
			{
				if (this.loader.isPending() || this.loader.isRunning())
				{
					this.loader.state = LoaderState.CANCELLED;
				}
			}
		}
		if (this.expander != null)
		{
			if (this.expander.isPending() || this.expander.isRunning())
			{
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread as the intent arrives, before IntentService queues it. The
		// cancel flags therefore reach a loader or expander that the worker is still running.
		if (intent != null)
		{
			String action = intent.getAction();
			if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.action.CANCEL".equals(action))
			{
				// This flag is never reset on this instance. The service ends once its queue is
				// done.
				cancelled = true;
				if (this.loader != null)
				{
					this.loader.state = LoaderState.CANCELLED;
				}
				if (this.expander != null)
				{
					this.expander.cancel();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME");
				// A missing extra means 24 hours. createLoadIntent always supplies 0 instead.
				long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// The cancelled flag or a cancelled loader or expander takes priority over any
					// playlist returned, so a cancelled load never updates currentPlaylist.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Audioplayer_1588167274_e0e96e343d_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", filename);
								broadcastIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								this.localBroadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							// Covers STALE, NOT_FOUND, ERROR_LOADING, and a loader that failed
							// while the status was still LOADING. The status extra tells them
							// apart.
							Intent errorIntent = new Intent();
							errorIntent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							errorIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS", this.status.name());
							errorIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", filename);
							this.localBroadcastManager.sendBroadcast(errorIntent);
						}
					}
				}
			}
			else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.action.EXPAND".equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist playlistToExpand = currentPlaylist;
				String playlistId = null;
				if (playlistToExpand == null)
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				else
				{
					playlistId = playlistToExpand.id;
					int filesResId = intent.getIntExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A null filename still reads the flag,
					// and if the flag is set, savePlaylist then ends in ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// The label lets the null checks skip straight to the result checks below with
					// playlist still null, which ends in ERROR_EXPANDING.
					OUTERMOST : if (this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					}
					else if (playlistToExpand != null)
					{
						Resources resources = this.getResources();
						if (resources == null) { break OUTERMOST; }
						this.expander = new PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
						if (this.expander == null) { break OUTERMOST; }
						// Each resource id defaults to 0 when its extra is absent. The four arrays
						// are passed to the expander together.
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						PlaylistExpander expander = this.expander;
						expander.author = playlistToExpand.author;
						expander.artwork = playlistToExpand.artwork;
						expander.title = playlistToExpand.title;
						expander.folder = playlistToExpand.folder;
						playlist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
					// Cancellation of the expander is checked before the result, so a playlist
					// built after a cancel is discarded.
					if (this.expander != null && this.expander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expansion, while
						// currentPlaylist is replaced with the expanded build just below.
						AudioService.onPlaylistExpanded(playlistToExpand);
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1588167274_e0e96e343d_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							this.localBroadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding)
						{
							this.savePlaylist(playlist, filename);
						}
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.action.SAVE".equals(action))
			{
				// Set again here, although savePlaylist also sets it, so that a SAVE request with
				// a null playlist or filename still moves through SAVING before reaching
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Audioplayer_1588167274_e0e96e343d_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, filename);
			}
			else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167274_e0e96e343d.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancelling is handled in onStartCommand()
			}
		}
	}
}

package com.ixlerel.dev425039.app710032;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a screen's playlist. The playlist managers tell it about the playlists they load and
 * expand.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Where the player is.
     */
    public enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }

    private static final String ACTION_START = "com.ixlerel.dev425039.app710032.audio.action.START";
    private static final String ACTION_PLAY = "com.ixlerel.dev425039.app710032.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev425039.app710032.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev425039.app710032.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.ixlerel.dev425039.app710032.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.ixlerel.dev425039.app710032.audio.action.NEXT";

    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.broadcast.ERROR";

    private static final String EXTRA_STATE = "com.ixlerel.dev425039.app710032.extra.STATE";
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev425039.app710032.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev425039.app710032.extra.TRACK_INDEX";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT";

    private static final String NOTIFICATION_CHANNEL = "audio_playback";

    /**
     * The playlist the service plays, or null. Static because the playlist managers reach it from
     * their worker threads without an instance.
     */
    static Playlist playlist;

    /**
     * The running service, which the playlist managers' calls reach to start a track that waited
     * for its playlist. Null while no service runs.
     */
    private static volatile AudioService runningService;

    /**
     * Position in milliseconds at which the next prepared track starts. A seek made while the
     * track is still preparing is kept here; it goes back to 0 once used.
     */
    public int startPosition;

    /**
     * Whether the track a play request asked for starts by itself once its playlist arrives from
     * the playlist manager. Screens that hand over their own playlist turn it off.
     */
    private boolean autoStart;

    /**
     * The playlist id and track index of a play request that waits for its playlist.
     */
    private String pendingPlaylistId;
    private int pendingTrackIndex = -1;

    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The track the player is on; it stays after stopping, so screens can still match it.
     */
    private AudioItem currentItem;

    /**
     * Whether the current track is prepared, so its position and duration can be read.
     */
    private boolean prepared;

    /**
     * Whether the current track is read from the network.
     */
    private boolean streaming;

    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    private Handler handler;

    /**
     * The audio cache, asked for downloaded copies of remote tracks. Null until bound.
     */
    private AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /**
     * A playlist manager has read a fresh playlist from its file. A service with no playlist takes
     * it, and so does a stopped service holding the same list, so the saved track is picked up. A
     * play request waiting for this list starts its track.
     */
    static synchronized void onPlaylistLoaded(final Playlist loaded) {
        if (loaded == null) {
            return;
        }
        if (playlist == null
                || (playlist.isSameAs(loaded) && playlist.playbackState == PlaybackState.Stopped)) {
            playlist = loaded;
        }

        final AudioService service = runningService;
        if (service != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.startPendingTrack(loaded);
                }
            });
        }
    }

    /**
     * A playlist manager has expanded the given list into a new one. A stopped service drops its
     * copy of that list, which the expanded one replaces.
     */
    static synchronized void onPlaylistExpanded(Playlist source) {
        if (source != null && playlist != null && playlist.isSameAs(source)
                && playlist.playbackState == PlaybackState.Stopped) {
            playlist = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        handler = new Handler(Looper.getMainLooper());

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.audio_service_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        runningService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        readPlayerType(intent);
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;

        if (action != null) {
            readPlayerType(intent);

            if (ACTION_PLAY.equals(action)) {
                onPlayRequest(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_PREVIOUS.equals(action)) {
                Playlist list = getPlaylist();
                if (list != null && list.previous()) {
                    playTrack(list.getCurrentIndex());
                }
            } else if (ACTION_NEXT.equals(action)) {
                Playlist list = getPlaylist();
                if (list != null && list.advance(Playlist.AdvanceReason.MANUAL)) {
                    playTrack(list.getCurrentIndex());
                }
            }
        }

        // A killed service is not restarted; screens start it again with their next request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (runningService == this) {
            runningService = null;
        }
        releasePlayer();
        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
        }
        stopForeground(true);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * Returns true when a track is prepared, so its duration and position can be shown.
     */
    public boolean hasTrack() {
        return prepared;
    }

    /**
     * Returns true when the current track comes from the network rather than from a file.
     */
    public boolean isStreaming() {
        return streaming;
    }

    public Playlist getPlaylist() {
        synchronized (AudioService.class) {
            return playlist;
        }
    }

    /**
     * Makes the given list the one the service plays. The list it replaces no longer shows a
     * playback state, and the new one takes the service's.
     */
    public void setPlaylist(Playlist newPlaylist) {
        synchronized (AudioService.class) {
            if (playlist != null && playlist != newPlaylist) {
                playlist.playbackState = PlaybackState.Stopped;
            }
            playlist = newPlaylist;
            if (newPlaylist != null) {
                newPlaylist.playbackState = state;
            }
        }
    }

    /**
     * Turns starting a track by itself, once its playlist arrives, on or off.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Returns the track the service is on, or null before the first one.
     */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Returns the text that names the current track: its title, or its address when it has none.
     */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        return currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }

    /**
     * Returns the position in the current track in milliseconds, or -1 with no prepared track.
     */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /**
     * Returns the length of the current track in milliseconds, or -1 with no prepared track.
     */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /**
     * Moves to the given position in milliseconds. While the track is preparing, the position is
     * kept and used once it is ready.
     */
    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        } else if (state == PlaybackState.Preparing) {
            startPosition = position;
        } else {
            return;
        }

        Intent broadcast = newBroadcast(BROADCAST_POSITION_CHANGED);
        broadcast.putExtra(EXTRA_SEEK_POSITION, position);
        broadcastManager.sendBroadcast(broadcast);
    }

    public Playlist.ShuffleMode getShuffleMode() {
        Playlist list = getPlaylist();
        return list != null ? list.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        Playlist list = getPlaylist();
        return list != null ? list.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        Playlist list = getPlaylist();
        if (list != null) {
            list.repeatMode = mode;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        startPosition = 0;
        // A track paused while it was preparing stays paused until the next play request.
        if (state != PlaybackState.Paused) {
            mp.start();
            setState(PlaybackState.Playing);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Playlist list = getPlaylist();
        if (list != null && list.advance(Playlist.AdvanceReason.TRACK_ENDED)) {
            playTrack(list.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Stopped goes out before the message, since screens clear their title on Stopped.
        String text = getNowPlayingText();
        stop();
        broadcastError(getString(R.string.audio_service_unable_to_play, text));
        return true;
    }

    /**
     * Plays the track a PLAY intent names. The paused current track resumes. A request for a
     * playlist the service does not hold asks the playlist manager to load it and waits.
     */
    private void onPlayRequest(Intent intent) {
        Playlist list = getPlaylist();
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, list != null ? list.getCurrentIndex() : -1);

        if (playlistId != null && (list == null || !playlistId.equals(list.id))) {
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (loadIntent != null) {
                pendingPlaylistId = playlistId;
                pendingTrackIndex = index;
                autoStart = true;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    pendingPlaylistId = null;
                    autoStart = false;
                }
            }
            return;
        }

        if (state == PlaybackState.Paused && list != null && list.isCurrentIndex(index)
                && AudioItem.isSameItem(list.getItem(index), currentItem)) {
            if (prepared) {
                player.start();
                setState(PlaybackState.Playing);
            } else {
                setState(PlaybackState.Preparing);
            }
        } else {
            playTrack(index);
        }
    }

    /**
     * Starts the track that waited for the given playlist, unless a screen has turned auto start
     * off since.
     */
    private void startPendingTrack(Playlist loaded) {
        if (pendingPlaylistId == null || !pendingPlaylistId.equals(loaded.id)) {
            return;
        }
        pendingPlaylistId = null;
        if (autoStart) {
            autoStart = false;
            setPlaylist(loaded);
            playTrack(pendingTrackIndex);
        }
    }

    /**
     * Prepares and then plays the track at the given index of the playlist.
     */
    private void playTrack(int index) {
        Playlist list = getPlaylist();
        if (list == null || !list.isValidIndex(index)) {
            stop();
            return;
        }

        list.setCurrentIndex(index);
        releasePlayer();
        currentItem = list.getItem(index);
        String cachedFile = getCachedFile(currentItem);
        streaming = currentItem.isRemote() && cachedFile == null;

        Intent trackChanged = newBroadcast(BROADCAST_TRACK_CHANGED);
        trackChanged.putExtra(EXTRA_TRACK_INDEX, index);
        broadcastManager.sendBroadcast(trackChanged);

        Intent textChanged = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        textChanged.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        broadcastManager.sendBroadcast(textChanged);

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);

        try {
            if (currentItem.isAsset()) {
                // Asset paths are relative to the playlist folder when it has one.
                String path = currentItem.uri;
                if (list.folder != null && list.folder.length() > 0) {
                    path = list.folder + "/" + path;
                }
                AssetFileDescriptor fd = getAssets().openFd(path);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else if (cachedFile != null) {
                player.setDataSource(cachedFile);
            } else {
                player.setDataSource(currentItem.uri);
            }
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Returns the path of the track's downloaded copy in the audio cache, or null when there is
     * none.
     */
    private String getCachedFile(AudioItem item) {
        if (cacheService == null || !item.isCacheable() || !cacheService.getCacheItem(item.uri).pinned) {
            return null;
        }
        String path = cacheService.getFilePath(item.uri);
        return new File(path).exists() ? path : null;
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (state == PlaybackState.Preparing) {
            setState(PlaybackState.Paused);
        }
    }

    /**
     * Stops and releases the player, and stops the service unless a screen is bound to it.
     */
    private void stop() {
        releasePlayer();
        startPosition = 0;
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Records the new state on the service and its playlist, broadcasts it, and shows it in the
     * notification.
     */
    private void setState(PlaybackState newState) {
        state = newState;
        Playlist list = getPlaylist();
        if (list != null) {
            list.playbackState = newState;
        }

        Intent broadcast = newBroadcast(BROADCAST_STATE_CHANGED);
        broadcast.putExtra(EXTRA_STATE, newState.name());
        broadcast.putExtra(EXTRA_PLAYER_TYPE, playerType.ordinal());
        broadcastManager.sendBroadcast(broadcast);

        updateNotification();
    }

    /**
     * The notification is in the foreground while a track prepares or plays, stays without being
     * in the foreground while paused, and goes away when stopped.
     */
    private void updateNotification() {
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            return;
        }

        boolean playing = state != PlaybackState.Paused;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(getNowPlayingText())
                .setContentText(getString(state == PlaybackState.Preparing ? R.string.audio_service_preparing
                        : playing ? R.string.audio_service_playing : R.string.audio_service_paused))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.audio_service_previous),
                        actionIntent(ACTION_PREVIOUS));
        if (playing) {
            builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.audio_service_pause),
                    actionIntent(ACTION_PAUSE));
        } else {
            builder.addAction(android.R.drawable.ic_media_play, getString(R.string.audio_service_play),
                    actionIntent(ACTION_PLAY));
        }
        builder.addAction(android.R.drawable.ic_media_next, getString(R.string.audio_service_next),
                        actionIntent(ACTION_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.audio_service_stop),
                        actionIntent(ACTION_STOP));

        PendingIntent screen = screenIntent();
        if (screen != null) {
            builder.setContentIntent(screen);
        }

        Notification notification = builder.build();
        if (playing) {
            startForeground(R.id.audio_playback_notification, notification);
        } else {
            stopForeground(false);
            notificationManager.notify(R.id.audio_playback_notification, notification);
        }
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(action, null, this, AudioService.class);
        return PendingIntent.getService(this, action.hashCode(), intent, pendingIntentFlags());
    }

    /**
     * Opens the screen that owns the playlist (its id is the screen's class name) on the current
     * track, or null when no screen of this app has that name.
     */
    private PendingIntent screenIntent() {
        Playlist list = getPlaylist();
        if (list == null || list.id == null) {
            return null;
        }
        Intent intent = new Intent().setClassName(getPackageName(), list.id);
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        intent.putExtra("AutoPlayTrack", list.getCurrentIndex());
        intent.putExtra("fromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, pendingIntentFlags());
    }

    private static int pendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private void readPlayerType(Intent intent) {
        int type = intent.getIntExtra(EXTRA_PLAYER_TYPE, -1);
        if (type >= 0 && type < PlayerType.values().length) {
            playerType = PlayerType.values()[type];
        }
    }

    private void broadcastError(String message) {
        Intent broadcast = newBroadcast(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastManager.sendBroadcast(broadcast);
    }

    private static Intent newBroadcast(String action) {
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        return broadcast;
    }
}

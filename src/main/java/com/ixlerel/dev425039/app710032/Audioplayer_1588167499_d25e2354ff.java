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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

public class Audioplayer_1588167499_d25e2354ff
    extends AndromoActivity
    implements View.OnClickListener, AudioListAdapter.ItemClickListener, AudioListAdapter.ContextMenuListener
{
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    int defaultColor = -1;
    private int toolbarColor;
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean playlistExpandable;
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    private TextView trackTitleView;
    private String statusText;
    private boolean blinkState = false;
    private final Handler handler = new Handler();
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    private int displayRotation = -1;
    private SeekBar seekBar;
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem pendingItem;
    BackgroundTask pendingTask;
    volatile String lastBadHtml;
    private boolean needRefreshAction;
    private boolean progressWhenReady;
    private boolean configChanging;
    private Playlist playlist;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private MenuItem refreshMenuItem;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ServiceConnection playbackConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName paramAnonymousComponentName, IBinder paramAnonymousIBinder)
        {
            // The binder exposes the service through a reference. audioService can therefore be
            // null here, and every later use below checks for that.
            audioService = ((AudioService)((ServiceBinder)paramAnonymousIBinder).serviceRef.get());
            serviceBound = true;
            refreshPlayerControls();

            if ((audioService != null) && (isPlayingPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // If the service has no playlist yet, it receives this one with playback not started.
            // If the service already plays an equal playlist, the activity adopts the service's
            // instance so both share one current index and state.
            if ((playlist != null) && (audioService != null)) {
                Playlist localPlaylist = audioService.getPlaylist();
                if ((localPlaylist == null) || (localPlaylist.size() == 0))
                {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);

                } else if (playlist.isSameAs(localPlaylist)) {
                    playlist = localPlaylist;
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                    AudioListAdapter localAdapter = (AudioListAdapter)recyclerView.getAdapter();
                    if (localAdapter != null) {
                        localAdapter.setPlaylist(localPlaylist);
                    }
                }

                // A specific track from the launching intent takes precedence over a generic
                // autoplay request. Both flags are cleared so the request runs only once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // The icons are refreshed last because getShuffleMode and getRepeatMode fall back to
            // the service, which is only known from this point on.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramAnonymousComponentName)
        {
            serviceBound = false;
        }
    };
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * The shared cache file is loaded before the per-activity file is passed to mergeAndDelete.
     * This order is kept on every connect.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName paramAnonymousComponentName, IBinder paramAnonymousIBinder)
        {
            cacheService = ((AudioCacheService)((ServiceBinder)paramAnonymousIBinder).serviceRef.get());
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Audioplayer_1588167499_d25e2354ff_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramAnonymousComponentName)
        {
            cacheBound = false;
            playbackTimer = null;
        }
    };
    private CacheSyncTask cacheTask;
    private AudioCacheCallbacks playbackTimer;
    private int normalColor = -536870913;
    private int themeColor = -536870913;
    // Toggles the current time label on each tick while playback is paused.
    private Blinker blinker = new Blinker(new Runnable()
    {
        @Override
        public final void run()
        {
            if (timeCurrentView != null) {
                TextView localTextView;
                int i;
                if (blinkState) {
                    localTextView = timeCurrentView;
                    i = 0;
                } else {
                    localTextView = timeCurrentView;
                    i = 4;
                }

                localTextView.setVisibility(i);
                blinkState = (!blinkState);
            }
        }
    });
    private Toast toast = null;
    /**
     * This runs every 1000 ms while playing and stops by itself once isPlaying is false. A
     * position of -1 means none is known and is shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null) {
                if (seekBar != null) {
                    int i = audioService.getCurrentPosition();
                    if (i != -1) {
                        seekBar.setProgress(i);
                        setTimeCurrent(TimeFormatter.format(i));
                    } else {
                        seekBar.setProgress(i);
                        setTimeCurrent("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * The result has the form title (artist, album, year), leaving out empty parts. For example,
     * "Song" with artist "A" and year "1999" gives "Song (A, 1999)". A title with no other parts
     * stays "Song", and an item with no title uses its URI.
     */
    private String buildNowPlayingText(AudioItem paramAudioItem)
    {
        String str3 = "";
        if (paramAudioItem != null) {
            String str6 = paramAudioItem.title;
            if ((str6 != null) && (str6.length() > 0))
            {
                String str1 = paramAudioItem.artist;
                String str4 = paramAudioItem.album;
                String str5 = paramAudioItem.year;
                int k = 0;
                int i;
                if ((str1 != null) && (str1.length() > 0)) {
                    i = 1;
                } else {
                    i = 0;
                }

                int j;
                if ((str4 != null) && (str4.length() > 0)) {
                    j = 1;
                } else {
                    j = 0;
                }

                if ((str5 != null) && (str5.length() > 0)) {
                    k = 1;
                }

                if ((i != 0) || (j != 0) || (k != 0)) {
                    String str2 = str6 + " (";
                    if (i != 0)
                    {
                        str2 = str2 + str1;
                        if (j != 0)
                        {
                            str2 = str2 + ", " + str4;
                        }
                        if (k != 0)
                        {
                            str2 = str2 + ", " + str5;
                        }
                    }
                    else if (j != 0)
                    {
                        str2 = str2 + str4;
                        if (k != 0)
                        {
                            str2 = str2 + ", " + str5;
                        }
                    }
                    else if (k != 0)
                    {
                        str2 = str2 + str5;
                    }

                    str6 = str2 + ")";
                }

                str3 = str6;
                // Remote items get their web address appended after a space.
                if (paramAudioItem.isRemote()) {
                    if (str3.length() > 0) {
                        str3 = str3 + " ";
                    }

                    str3 = str3 + paramAudioItem.uri;
                }
            } else {
                String str7 = paramAudioItem.uri;
                if ((str7 != null) && (str7.length() > 0)) {
                    str3 = paramAudioItem.uri;
                }
            }
        }

        // A null item still returns the formatted string, with an empty argument.
        return getString(R.string.listening_to, new Object[] { str3 });
    }

    /**
     * The request code and track index are kept in fields because the dialog,
     * onRequestPermissionsResult and onActivityResult all finish this request later. Every path
     * that does not wait for the system permission result clears both fields back to -1.
     */
    private void checkStoragePermissionAndSet(int paramInt1, int paramInt2) {
        pendingRequestCode = paramInt1;
        pendingTrackIndex = paramInt2;
        int i = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (i != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                    {
                        // One listener serves both dialog buttons. -1 is BUTTON_POSITIVE and -2 is
                        // BUTTON_NEGATIVE. Any other value is treated as a refusal.
                        switch (paramAnonymousInt) {
                            case -2:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            case -1:
                                ActivityCompat.requestPermissions(Audioplayer_1588167499_d25e2354ff.this,
									new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface paramAnonymousDialogInterface)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });

            } else {
                // The request code is 1, 2 or 3, and onRequestPermissionsResult maps it back to a
                // sound type with the same table as below.
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, paramInt1);
            }

        } else {
            // Request codes map to sound types: 1 to ringtone type 1, 2 to notification type 2, 3
            // to alarm type 4. These are the only values getSoundTypeName accepts.
            switch (paramInt1) {
                case 1:
                    setAsSound(paramInt2, 1);
                    break;
                case 2:
                    setAsSound(paramInt2, 2);
                    break;
                case 3:
                    setAsSound(paramInt2, 4);
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    private void startPlaylistLoad(long paramLong)
    {
        Object localObject = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.LOAD", null, this, Audioplayer_1588167499_d25e2354ff_PlaylistManager.class);
        ((Intent)localObject).putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167499_d25e2354ff_playlist.json");
        ((Intent)localObject).putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
        startService((Intent)localObject);
    }

    /**
     * Both fields are cleared before anything else so the progress dialog's cancel no longer
     * targets a finished task. The dialog swap is posted to the main thread handler because
     * dialogs must be changed there.
     */
    private void showTrackInfo(final AudioItem paramAudioItem, final StreamInfo paramStreamInfo)
    {
        pendingTask = null;
        pendingItem = null;
        if (handler != null)
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(3);
                    prepareTrackInfo(paramAudioItem, paramStreamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(paramAudioItem.uri);
                }
            });
    }

    /**
     * Only the exact instance returned by StreamInfo.empty() counts as no info. For item "Radio"
     * with song "Tune", the title becomes "Radio", two line separators, then "Tune".
     */
    private void prepareTrackInfo(AudioItem paramAudioItem, StreamInfo paramStreamInfo)
    {
        String str3 = "";
        if ((paramStreamInfo != null) && (paramStreamInfo != StreamInfo.empty()))
        {
            String str4 = System.getProperty("line.separator");
            if (paramStreamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = (paramAudioItem.title + str4 + str4 + paramStreamInfo.getSongTitle());
            } else {
                trackInfoTitle = paramAudioItem.title;
            }
            int i;
            // A non-zero status means online. The listener and bitrate lines are joined with the
            // platform line separator.
            if (paramStreamInfo.status != 0) {
                i = R.string.metadata_status_online;
            } else {
                i = R.string.metadata_status_offline;
            }
            String str1 = getString(i);
            String str2 = getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamInfo.currentListeners), Integer.valueOf(paramStreamInfo.uniqueListeners) });
            String str6 = getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamInfo.peakListeners) });
            String str5 = getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamInfo.maxListeners) });
            String str7 = getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamInfo.bitrate) });

            str3 = str1 + str4 + str2 + str4 + str6 + str4 + str5 + str4 + str7;
        }else{
            trackInfoTitle = paramAudioItem.title;
            str3 = "";
		}

        // For streams, the artist, album and year fields are always emptied, so their sections
        // stay hidden in the dialog.
        trackInfoShoutcast = str3;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = paramAudioItem.description;
    }

    private boolean isNewHtml(String paramString)
    {
        return (paramString != null) && (!paramString.equals(lastBadHtml));
    }

    /**
     * Settings permission comes before storage permission. A positive answer opens the system
     * screen with request code 50, and onActivityResult continues from there with the stored pair.
     */
    private void requestWriteSettings(int paramInt1, int paramInt2) {
        pendingRequestCode = paramInt1;
        pendingTrackIndex = paramInt2;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
                switch (paramAnonymousInt) {
                    case -2:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    case -1:
                        Intent localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        localIntent.setData(Uri.parse("package:com.ixlerel.dev425039.app710032"));
                        startActivityForResult(localIntent, 50);
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                }
            }
        }
                , new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface paramAnonymousDialogInterface)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    // Carries the current track of the service's playlist over to a newly loaded playlist.
    private void syncPlaylist(Playlist paramPlaylist)
    {
        if ((audioService != null) && (paramPlaylist != null)) {
            Playlist localPlaylist = audioService.getPlaylist();
            if (localPlaylist != null) {
                Playlist.ensureInitialized();
                if (!localPlaylist.matches(playlist)) {
                    if (!localPlaylist.isSameAs(paramPlaylist)) {
                        return;
                    }
                    // The service playlist's own current index is used only while it still points
                    // at the service's current item. Otherwise the item is looked up in the new
                    // playlist, first as an object and then by URI. If neither finds it, the index
                    // stays -1 and the new playlist's current index is left alone.
                    int i = localPlaylist.getCurrentIndex();
                    if ((i == -1) || (!AudioItem.isSameItem(localPlaylist.getItem(i), audioService.getCurrentItem()))) {
                        AudioItem localAudioItem = audioService.getCurrentItem();
                        if (localAudioItem != null) {
                            i = paramPlaylist.indexOf(localAudioItem);
                            if (i == -1) {
                                i = paramPlaylist.indexOfUri(localAudioItem.uri);
                            }
                        } else {
                            i = -1;
                        }
                    }

                    if (paramPlaylist.isValidIndex(i)) {
                        paramPlaylist.setCurrentIndex(i);
                    }
                }
                paramPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(paramPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * A single Toast is reused, so quick repeated taps replace the text instead of queueing
     * several toasts.
     */
    private void showToast(String paramString) {
        if ((paramString != null) && (paramString.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", 0);
            }
            if (toast != null) {
                toast.setText(paramString);
                toast.show();
            }
        }
    }

    /**
     * -1 means no colour was given, and the primary text colour of the toolbar theme is used. If
     * the theme has no such attribute, normalColor keeps its previous value.
     */
    private void applyThemeColors(int paramInt)
    {
        int i;
        if (paramInt == -1)
        {
            i = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (i != 0) {
                normalColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, i));
            }
        } else {
            normalColor = paramInt;
        }

        // The shuffle and repeat indicators use themeColor, which is the theme's secondary colour
        // when available and normalColor otherwise. All other controls use normalColor.
        themeColor = normalColor;

        i = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (i != 0) {
            themeColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, i), normalColor);
        }

        ImageView localImageView = (ImageView)findViewById(R.id.play);
        if (localImageView != null) {
            localImageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        localImageView = (ImageView)findViewById(R.id.pause);
        if (localImageView != null) {
            localImageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        TextView localTextView = (TextView)findViewById(R.id.track_title);
        if (localTextView != null) {
            localTextView.setTextColor(normalColor);
        }

        localTextView = (TextView)findViewById(R.id.time_current);
        if (localTextView != null) {
            localTextView.setTextColor(normalColor);
        }

        localImageView = (ImageView)findViewById(R.id.prev);
        if (localImageView != null) {
            localImageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        localImageView = (ImageView)findViewById(R.id.next);
        if (localImageView != null) {
            localImageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }

        localImageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (localImageView != null) {
            localImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        localImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (localImageView != null) {
            localImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        localTextView = (TextView)findViewById(R.id.time_total);
        if (localTextView != null)
            localTextView.setTextColor(normalColor);
    }

    /**
     * The checks run in this order: storage mounted, playlist present, valid index, not a live
     * stream, and, for ringtones only, a telephony radio present. The service receives the item,
     * the playlist folder and the sound type.
     */
    private void setAsSound(int paramInt1, int paramInt2) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem localAudioItem = null;
                if (playlist.isValidIndex(paramInt1)) {
                    localAudioItem = playlist.getItem(paramInt1);
                }
                if (localAudioItem != null) {
                    // Live streams have no fixed file that could serve as a sound, so every sound
                    // type is refused for them.
                    if (localAudioItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getSoundTypeName(paramInt2) }), 1).show();
                    }
                    else if ((!canSetRingtone()) && (paramInt2 == 1)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        Intent localIntent = new Intent(this, SetRingtoneService.class);
                        localIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                        localIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        localIntent.putExtra("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE", paramInt2);
                        startService(localIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1)
                            .show();
                }
            } else
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getSoundTypeName(paramInt2) }), 1).show();
        }
    }

    private void setTimeTotal(String paramString)
    {
        if (timeTotalView == null) {
            timeTotalView = ((TextView)findViewById(R.id.time_total));
        }
        if (timeTotalView != null)
            timeTotalView.setText(paramString);
    }

    /**
     * The adapter row is assumed to match the playlist index. With no adapter, nothing is played,
     * but the playlist's current index has already moved.
     */
    private void playTrack(int paramInt)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(paramInt);
        }
        AudioListAdapter localAdapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem localAudioItem;
        if (localAdapter != null) {
            localAudioItem = (AudioItem)localAdapter.getItem(paramInt);
        }
        else {
            localAudioItem = null;
        }
        if ((localAudioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);
            // The service is started before binding, so it keeps playing after onStop unbinds.
            Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            localIntent.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", paramInt);
            startService(localIntent);
            // Clearing the cached title view makes refreshPlayerControls write the new track's
            // title.
            trackTitleView = null;
            // This binds only if no connection exists yet. serviceBinding marks a bind in progress
            // so onStart does not bind twice.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(localIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerControls();
            }
        }
    }
    private void setTimeCurrent(String paramString) {
        if (timeCurrentView == null) {
            timeCurrentView = ((TextView)findViewById(R.id.time_current));
        }
        if (timeCurrentView != null)
            timeCurrentView.setText(paramString);
    }

    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    private String getSoundTypeName(int paramInt)
    {
        int i = 0;
        switch (paramInt) {
            case 1:
                i = R.string.ringtone;
                break;
            case 2:
                i = R.string.notification_sound;
                break;
            case 4:
                i = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + paramInt);
        }
        return getString(i);
    }

    private void setTrackTitle(String paramString)
    {
        statusText = paramString;
        if (trackTitleView == null) {
            trackTitleView = ((TextView)findViewById(R.id.track_title));
        }
        if (trackTitleView != null)
            trackTitleView.setText(paramString);
    }

    /**
     * The empty playlist is registered with the manager before the service starts, so the EXPAND
     * action finds it. The storage key and the four arrays are the same ones onCreate uses, and
     * they must stay in step with it.
     */
    private void startPlaylistExpand()
    {
        Intent localIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588167499_d25e2354ff_PlaylistManager.class);

        Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
        localPlaylistExpander.name = "Audioplayer_1588167499_d25e2354ff/playlist_8";
        localPlaylistExpander.type = Playlist.PlaylistType.AUTOMATIC;
        localPlaylistExpander.shuffleMode = getShuffleMode();
        localPlaylistExpander.repeatMode = getRepeatMode();
        localPlaylistExpander.id = getClass().getName();
        Audioplayer_1588167499_d25e2354ff_PlaylistManager.setCurrentPlaylist(localPlaylistExpander.build());

        localIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588167499_d25e2354ff_track_files);
        localIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588167499_d25e2354ff_track_titles);
        localIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588167499_d25e2354ff_track_descriptions);
        localIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588167499_d25e2354ff_track_types);
        localIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167499_d25e2354ff_playlist.json");
        localIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(localIntent);

        showRefreshItem();
    }

    /**
     * The adapter is created once, and later calls only swap its playlist. Autoplay starts only
     * when the service is loading or paused on a different playlist, so playback already running
     * is never interrupted.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588167499_d25e2354ff));
        } else {
            AudioListAdapter localAdapter = (AudioListAdapter)recyclerView.getAdapter();
            if (localAdapter != null) {
                localAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        // If the playlist or the service is still missing, the autoplay flags survive, and
        // onServiceConnected acts on them later.
        if ((playlist != null) && (audioService != null)) {
            boolean bool;
            if (autoPlayTrack >= 0) {
                bool = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!bool))) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                bool = playlist.isSameAs(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!bool))) {
                    playTrack(0);
                }
            } else {
                return;
            }
            // Reached only when a request was pending. The flag is cleared even if nothing was
            // played.
            autoPlayPending = false;
        }
    }
    /**
     * Shuffle and repeat modes live in this fixed, named file. List position uses getPreferences,
     * which keeps a separate file for each activity class.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev425039.app710032.AudioActivity", 0);
    }

    /**
     * The stored preference wins. loadRepeatMode returns null only when there are no preferences,
     * and only then are the playlist, the service, and finally OFF consulted.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode localRepeatMode = loadRepeatMode();
        if (localRepeatMode == null) {
            if (playlist != null) {
                localRepeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                localRepeatMode = audioService.getRepeatMode();
            } else {
                localRepeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return localRepeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode localShuffleMode = loadShuffleMode();
        if (localShuffleMode == null) {
            if (playlist != null) {
                localShuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                localShuffleMode = audioService.getShuffleMode();
            } else {
                localShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return localShuffleMode;
    }

    /**
     * A stored name the enum does not know makes valueOf throw IllegalArgumentException. A missing
     * key gives OFF.
     */
    private Playlist.RepeatMode loadRepeatMode()
    {
        Playlist.RepeatMode localRepeatMode = null;
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null) {
            localRepeatMode = Playlist.RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return localRepeatMode;
    }

    /**
     * A missing key gives SEQUENTIAL, and an unknown stored name throws as above.
     */
    private Playlist.ShuffleMode loadShuffleMode()
    {
        Playlist.ShuffleMode localShuffleMode = null;
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null) {
            localShuffleMode = Playlist.ShuffleMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return localShuffleMode;
    }

    /**
     * SEQUENTIAL draws the shuffle icon in the secondary colour, and SHUFFLE draws it in the
     * normal colour.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode paramShuffleMode)
    {
        ImageButton localImageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (localImageButton != null) {
			int i;
            switch (paramShuffleMode) {
                case SEQUENTIAL:
                    localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					i = themeColor;
                    break;
                case SHUFFLE:
                    i = normalColor;
                    break;
				default:
                    localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					localImageButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
					return;
            }
            localImageButton.setColorFilter(i, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service's playlist is reshuffled only when its order differs from the activity's. When
     * both are the same instance, it is already shuffled and is not shuffled a second time.
     */
    private void setShuffleMode(Playlist.ShuffleMode paramShuffleMode, String paramString)
    {
        if (playlist != null) {
            playlist.shuffleMode = paramShuffleMode;
            if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Object localObject = null;
        if (audioService != null) {
            localObject = audioService.getPlaylist();
        }
        if (localObject != null) {
            ((Playlist)localObject).shuffleMode = paramShuffleMode;
            if ((paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) &&
				    (playlist != null ? !((Playlist)localObject).hasSameOrder(playlist) : true)) {
                ((Playlist)localObject).shuffle();
            }
        }
        updateShuffleIcon(paramShuffleMode);
        localObject = getPrefs();
        if (localObject != null) {
            SharedPreferences.Editor localEditor = ((SharedPreferences)localObject).edit();
            if (localEditor != null) {
                localEditor.putString("PLAYLIST_MODE", paramShuffleMode.name());
                // commit writes synchronously, so the mode is stored before the toast appears.
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0))
            showToast(paramString);
    }

    private void restoreListPosition()
    {
        SharedPreferences localSharedPreferences = getPreferences(0);
        if (localSharedPreferences != null) {
            int i = localSharedPreferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(i);
        }
    }

    /**
     * When no row is fully visible, -1 is replaced by 0 so restore scrolls to the top.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int i = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (i == -1) {
                i = 0;
            }
            SharedPreferences localSharedPreferences = getPreferences(0);
            if (localSharedPreferences != null) {
                SharedPreferences.Editor localEditor = localSharedPreferences.edit();
                if (localEditor != null) {
                    localEditor.putInt("listIndex", i);
                    if (playlist != null) {
                        localEditor.putString("playerState", playlist.playbackState.name());
                        localEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    localEditor.commit();
                }
            }
        }
    }

    private void resetProgress()
    {
        if (seekBar == null) {
            seekBar = ((SeekBar)findViewById(R.id.seekbar));
        }
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    private boolean isPlayingPlaylist()
    {
        return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Below API 23 the permission is granted at install, so no runtime check is made.
     */
    private boolean canWriteSettings()
    {
        boolean bool = true;
        if (Build.VERSION.SDK_INT >= 23) {
            bool = Settings.System.canWrite(this);
        }
        return bool;
    }

    /**
     * This is true when there is no TelephonyManager or when the phone type is anything but 0,
     * PHONE_TYPE_NONE. Tablets without a radio cannot take ringtone requests.
     */
    private boolean canSetRingtone()
    {
        TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
    }

    /**
     * Only the exact "mounted" state counts. Read-only media reports a different state and is
     * refused.
     */
    private static boolean isStorageMounted()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * When the menu item does not exist yet, progressWhenReady remembers the request, and
     * onCreateOptionsMenu replays it.
     */
    private void showRefreshItem()
    {
        int i = 1;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            i = 0;
        }
        progressWhenReady = (i != 0);
    }

    private void hideRefreshItem()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * seekBar is looked up again on every call because onStop clears the cached reference.
     * Controls are enabled only while the service plays this very playlist.
     */
    private void refreshPlayerControls()
    {
        seekBar = ((SeekBar)findViewById(R.id.seekbar));
        if (seekBar != null)
            if ((audioService != null) && (isPlayingPlaylist())) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is rewritten only when nothing meaningful is shown. An error or
                    // now-playing text already set by a broadcast is kept.
                    if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int i = audioService.getCurrentPosition();
                    String str;
                    if (i != -1) {
                        seekBar.setProgress(i);
                        str = TimeFormatter.format(i);
                    } else {
                        seekBar.setProgress(0);
                        str = "0:00";
                    }
                    setTimeCurrent(str);

                    i = audioService.getDuration();
                    setTimeTotal(i != -1 ? TimeFormatter.format(i) : "0:00");
                    // This starts the one-second progress loop. progressUpdater posts itself again
                    // only while the service is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar paramAnonymousSeekBar, int paramAnonymousInt, boolean paramAnonymousBoolean)
                    {
                        // Only user drags seek. Programmatic setProgress calls from the loop or
                        // from broadcasts would otherwise seek the player to where it already is.
                        if ((!paramAnonymousBoolean) || (audioService == null)) {
                            return;
                        }
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(paramAnonymousInt);
                        }
                        setTimeCurrent(TimeFormatter.format(paramAnonymousInt));
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar paramAnonymousSeekBar)
                    {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar paramAnonymousSeekBar)
                    {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // When not playing this playlist, the controls are reset and the list is redrawn
                // to clear any playing marker.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                if (localAdapter != null)
                    localAdapter.notifyDataSetChanged();
            }
    }

    /**
     * This is false without a bound cache service or without a file name. Otherwise it checks
     * whether the file exists on disk.
     */
    private boolean isFileCached(String paramString)
    {
        boolean bool = false;
        if ((cacheService != null) && (paramString != null) && (paramString.length() > 0)) {
            bool = new File(cacheService.getFilePath(paramString)).exists();
        }
        return bool;
    }

    /**
     * Pause is shown only while playing this playlist, and play is shown in every other case, so
     * exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean paramBoolean)
    {
        boolean bool = (paramBoolean) && (isPlayingPlaylist());
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null)
            if (bool)
                playButton.setVisibility(8);
            else {
                playButton.setVisibility(0);
            }

        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null)
            if (bool)
                pauseButton.setVisibility(0);
            else
                pauseButton.setVisibility(8);
    }

    /**
     * OFF draws the repeat icon in the secondary colour. ONE_TRACK switches to the repeat-one
     * icon, and ALL_TRACKS uses the plain repeat icon in the normal colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode paramRepeatMode)
    {
        ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (localImageView != null) {
			int i;
            switch (paramRepeatMode) {
                case OFF:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    i = themeColor;
                    break;
                case ONE_TRACK:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    i = normalColor;
                    break;
				case ALL_TRACKS:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					localImageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					i = normalColor;
					break;
				default:
					localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					localImageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
					return;
            }
            localImageView.setColorFilter(i, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode paramRepeatMode, String paramString)
    {
        if (audioService != null) {
            audioService.setRepeatMode(paramRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = paramRepeatMode;
        }
        updateRepeatIcon(paramRepeatMode);
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0))
            showToast(paramString);
    }

    /**
     * The playlist is registered with the manager before the SAVE intent is started, so the
     * service saves this instance.
     */
    private void savePlaylistFile()
    {
        Intent localIntent = new Intent("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.action.SAVE", null, this, Audioplayer_1588167499_d25e2354ff_PlaylistManager.class);

        localIntent.putExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.FILENAME", "Audioplayer_1588167499_d25e2354ff_playlist.json");

        Audioplayer_1588167499_d25e2354ff_PlaylistManager.setCurrentPlaylist(playlist);
        startService(localIntent);
    }

    private void showConfirmDialog(String paramString, DialogInterface.OnClickListener paramOnClickListener, DialogInterface.OnCancelListener paramOnCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(paramString).setPositiveButton(android.R.string.ok, paramOnClickListener).setNegativeButton(android.R.string.cancel, paramOnClickListener).setOnCancelListener(paramOnCancelListener).create().show();
    }

    /**
     * After stopping the blinker, the time is made visible so it cannot stay hidden from an odd
     * tick.
     */
    private void stopBlinking()
    {
        if ((blinker != null) && (timeCurrentView != null)) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions such as -1 (no position) are ignored.
     */
    @Override
    public final void onItemClick(int position)
    {
        if (position < 0)
            return;
        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Group ids: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info. The item id is the
     * track index for all of them.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu paramContextMenu, int paramInt)
    {
        if ((playlist != null) && (playlist.isValidIndex(paramInt))) {
            AudioItem localAudioItem = playlist.getItem(paramInt);
            if (localAudioItem != null) {
                paramContextMenu.setHeaderTitle(localAudioItem.title);
                paramContextMenu.add(6, paramInt, 0, R.string.audio_context_menu_track_info);
            } else {
                paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices with a phone radio, matching the check
            // in setAsSound.
            if ((showRingtoneOption) && (canSetRingtone())) {
                paramContextMenu.add(1, paramInt, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                paramContextMenu.add(2, paramInt, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                paramContextMenu.add(3, paramInt, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption)
                paramContextMenu.add(4, paramInt, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1588167499_d25e2354ff_activity_title);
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
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code is not consulted. The permission is read again, and only a complete
        // pending pair goes on to the storage check.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingTrackIndex != -1))
                    checkStoragePermissionAndSet(pendingRequestCode, pendingTrackIndex);
            }
            else
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Prev and next go through the service only when it plays this playlist. Otherwise only the
     * local cursor moves and the list is redrawn.
     */
    @Override
    public void onClick(View paramView)
    {
        if (paramView == null) {
            return;
        }
        switch (paramView.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent localIntent1 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, play starts at index 0.
                    int k = 0;
                    if (playlist != null) {
                        k = playlist.getCurrentIndex();
                    }
                    localIntent1.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", k);
                    localIntent1.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                    startService(localIntent1);
                    getEventName();
                    getActivityTitleForAnalytics();
                    return;
                }
				break;
            case R.id.pause:
                if (audioService != null) {
					Intent localIntent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(localIntent2);
                    return;
				}
				break;
            case R.id.stop:
                if (audioService != null) {
					Intent localIntent3 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(localIntent3);
                    return;
				}
				break;
            case R.id.prev:
                if (isPlayingPlaylist())
				{
					Intent localIntent4 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(localIntent4);
				} else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                }
                return;
            case R.id.next:
                if (isPlayingPlaylist())
				{
					Intent localIntent5 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(localIntent5);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                }
                return;
            case R.id.indicator_shuffle:
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
				return;
            case R.id.indicator_repeat:
                // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                Playlist.RepeatMode localRepeatMode = getRepeatMode();
                switch (localRepeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem paramMenuItem)
    {
        // The item id carries the track index and the group id carries the action. These must
        // match the values set in onCreateContextMenu.
        int i = paramMenuItem.getItemId();
        if (i == -1) {
            return super.onContextItemSelected(paramMenuItem);
        }
        switch (paramMenuItem.getGroupId()) {
            case 1:
                if (showRingtoneOption)
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(1, i);
                    else
                        requestWriteSettings(1, i);
                break;
            case 2:
                if (showNotificationOption)
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(2, i);
                    else
                        requestWriteSettings(2, i);
                break;
            case 3:
                if (showAlarmOption)
                    if (canWriteSettings())
                        checkStoragePermissionAndSet(3, i);
                    else
                        requestWriteSettings(3, i);
                break;
            case 4:
                if (showShareOption) {
                    Intent localIntent = null;
                    if (playlist != null) {
                        AudioItem localAudioItem = playlist.getItem(i);
                        if (localAudioItem != null) {
                            String str2 = buildNowPlayingText(localAudioItem);
                            if (str2.length() == 0) {
                                str2 = getString(R.string.listening_to, new Object[] { AppInfo.getAppName(this, defaultColor) });
                            }
                            localIntent = new Intent("android.intent.action.SEND");
                            localIntent.setType("text/plain");
                            localIntent.putExtra("android.intent.extra.TEXT", str2);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }

                    if (localIntent != null) {
                        startActivity(localIntent);
                    }
                }
                break;
            // This downloads and then plays. It applies only to remote, non-live items. A bound
            // cache service takes the request directly, and otherwise the cache service is started
            // with a DOWNLOAD intent carrying the same play PendingIntent.
            case 11:
                if (playlist != null) {
                    AudioItem localAudioItem = playlist.getItem(i);
                    if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.type.isLive()))
                    {
                        int j = RequestCodes.next();
                        Playlist localPlaylist = playlist;
                        String str1 = localAudioItem.title;
                        Intent localIntent2 = new Intent("com.ixlerel.dev425039.app710032.audio.action.PLAY", null, this, AudioService.class);
                        localIntent2.putExtra("com.ixlerel.dev425039.app710032.extra.TRACK_INDEX", i);
                        localIntent2.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                        if (localPlaylist != null) {
                            localIntent2.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_ID", localPlaylist.id);
                        }

                        localIntent2.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588167499_d25e2354ff_PlaylistManager.getActionPrefix());
                        if ((str1 != null) && (!str1.isEmpty())) {
                            localIntent2.putExtra("com.ixlerel.dev425039.app710032.extra.TITLE", str1);
                        }

                        Intent localIntent3 = Audioplayer_1588167499_d25e2354ff_PlaylistManager.createLoadIntent(this, "Audioplayer_1588167499_d25e2354ff_playlist.json");

                        // The nested load intent gets its own fresh request code. A PendingIntent
                        // that differed only in extras from an existing one with the same request
                        // code would resolve to that existing one.
                        localIntent2.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), localIntent3, 0));

                        // Request code j was drawn before the nested intent's code, so the play
                        // intent and the load intent never share a request code.
                        PendingIntent localPendingIntent = PendingIntent.getService(this, j, localIntent2, 0);
                        if (localPendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.enqueueDownload(localAudioItem.uri, false, true, localPendingIntent);
                            } else {
                                localIntent3 = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                localIntent3.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", localAudioItem.uri);
                                localIntent3.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", true);
                                localIntent3.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY_INTENT", localPendingIntent);
                                startService(localIntent3);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1)
                                    .show();
                        }
                    }
                }
                break;
            // This downloads without autoplay, with the same remote, non-live rule and the same
            // bound-or-start fallback.
            case 12:
                if (playlist != null) {
                    AudioItem localAudioItem = playlist.getItem(i);
                    if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.type.isLive()))
                    {
                        Intent localIntent1;
                        if (cacheService == null) {
                            localIntent1 = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            localIntent1.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", localAudioItem.uri);
                            localIntent1.putExtra("com.ixlerel.dev425039.app710032.extra.AUTOPLAY", false);
                            startService(localIntent1);
                        } else {
                            cacheService.downloadFile(localAudioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound service. Without it, the selection is silently
                // ignored.
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem localAudioItem = playlist.getItem(i);
                    if (localAudioItem != null) {
                        cacheService.cancelDownload(localAudioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(i);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause, and stop below, act only when the chosen row is the service's current track
            // in this same playlist.
            case 16:
                if ((audioService != null) && (playlist != null)) {
                    if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(i))) {
						Intent localIntent4 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        startService(localIntent4);
                    }
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null)) {
                    if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(i))) {
						Intent localIntent5 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        startService(localIntent5);
                    }
                }
                break;
            // This rewinds to 0. For the playing track it also seeks the player. For other tracks
            // only the stored cache position is reset. The list is redrawn only if something was
            // reset.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean bool = false;
                    if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(i))) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(i), 0);
                        }
                        bool = true;
                    } else if (cacheService != null) {
                        cacheService.setItemSize(playlist.getUri(i), 0);
                        bool = true;
                    }
                    if (bool) {
                        RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                        if (localAdapter != null) {
                            localAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem localAudioItem = playlist.getItem(i);
                    if (localAudioItem != null) {
                        if (cacheService == null) {
                            Intent localIntent6 = new Intent("com.ixlerel.dev425039.app710032.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            localIntent6.putExtra("com.ixlerel.dev425039.app710032.extra.FROM_URI", localAudioItem.uri);
                            startService(localIntent6);
                        } else {
                            cacheService.deleteCachedFile(localAudioItem.uri);
                        }
                    }
                }
                break;
            // Track info stores the item and opens progress dialog 3. The lookup itself starts in
            // onPrepareDialog.
            case 6:
                if (playlist != null) {
                    AudioItem localAudioItem = playlist.getItem(i);
                    if (localAudioItem != null) {
                        pendingItem = localAudioItem;
                        showDialog(3);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(paramMenuItem);
        }

        return true;
    }

    /**
     * Setup order matters here. The controls are inflated before the buttons are looked up, and
     * applyThemeColors runs last so it finds every view.
     */
    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588167499_d25e2354ff_activity_title);

        ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
        if (localViewStub != null) {
            localViewStub.setLayoutResource(R.layout.music_controls);
            // With -1, the inflated root keeps the id from its own layout instead of taking one
            // from the stub.
            localViewStub.setInflatedId(-1);
            View localView = localViewStub.inflate();
            if (localView == null) {
                localViewStub.setVisibility(8);
            }
        }
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton localImageButton = (ImageButton)findViewById(R.id.prev);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }

        localImageButton = (ImageButton)findViewById(R.id.next);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }

        localImageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }

        localImageButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }

        recyclerView = ((RecyclerView)findViewById(R.id.recycler));
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultColor == -1) {
            defaultColor = AppInfo.getAccentColor(this);
        }

        boolean bool = false;

        if (paramBundle != null) {
            showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
            lastBadHtml = paramBundle.getString("LastBad7Html");
            pendingItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
            // A track info fetch in progress is treated like an open dialog when choosing the
            // playlist age below.
            bool = pendingItem != null;

            trackInfoTitle = paramBundle.getString("TrackInfoTitle");
            trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
            trackInfoArtist = paramBundle.getString("TrackInfoArtist");
            trackInfoYear = paramBundle.getString("TrackInfoYear");
            trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
            trackInfoDescription = paramBundle.getString("TrackInfoDescription");
            trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);

            statusText = paramBundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = paramBundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
            playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
        }
        Intent localIntent = getIntent();
        if (localIntent != null && paramBundle == null) {
            autoPlayTrack = localIntent.getIntExtra("AutoPlayTrack", -1);
            localIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // When the manager is not active, the playlist is loaded with a maximum age, or built at
        // once from the resource arrays when it cannot be expanded. When the manager is active,
        // the playlist arrives later through PlaylistManagerReceiver.
        if (!Audioplayer_1588167499_d25e2354ff_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588167499_d25e2354ff_track_types, R.array.Audioplayer_1588167499_d25e2354ff_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. It is 0 while
                // track info is shown or being fetched.
                startPlaylistLoad(!showingTrackInfo && !bool ? 24L * (60L * (60L * 1000L)) : 0L);
            }
            else {
                Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
                localPlaylistExpander.name = "Audioplayer_1588167499_d25e2354ff/playlist_8";
                localPlaylistExpander = localPlaylistExpander.fromResources(this, R.array.Audioplayer_1588167499_d25e2354ff_track_files, R.array.Audioplayer_1588167499_d25e2354ff_track_titles, R.array.Audioplayer_1588167499_d25e2354ff_track_descriptions, R.array.Audioplayer_1588167499_d25e2354ff_track_types);

                localPlaylistExpander.type = Playlist.PlaylistType.AUTOMATIC;
                localPlaylistExpander.shuffleMode = getShuffleMode();
                localPlaylistExpander.repeatMode = getRepeatMode();
                localPlaylistExpander.id = getClass().getName();
                playlist = localPlaylistExpander.build();
                refreshPlaylistView();
            }
        }
        else {
            // After a restore, the flags come from the bundle. On a fresh start they are
            // recomputed from the resource arrays.
            if (paramBundle == null) {
                playlistExpandable = (needRefreshAction = Playlist.isExpandable(this, R.array.Audioplayer_1588167499_d25e2354ff_track_types, R.array.Audioplayer_1588167499_d25e2354ff_track_files));
            }
            if (Audioplayer_1588167499_d25e2354ff_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change music volume on this screen.
        setVolumeControlStream(3);
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (localDisplay != null) {
            displayRotation = localDisplay.getRotation();
        }
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int paramInt)
    {
        // Dialog 2 is track info and dialog 3 is the indeterminate progress shown during a lookup.
        // The same ids are used by showDialog and removeDialog throughout the class.
        switch (paramInt) {
            case 2:
                LayoutInflater localLayoutInflater = LayoutInflater.from(this);
                trackInfoView = localLayoutInflater.inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface paramAnonymousDialogInterface)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            case 3:
                ProgressDialog localProgressDialog = new ProgressDialog(this);
                localProgressDialog.setMessage(getString(R.string.getting_track_info));
                localProgressDialog.setIndeterminate(true);
                localProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface paramAnonymousDialogInterface)
                    {
                        // Cancelling the progress dialog stops the background lookup and forgets
                        // the item, so no info dialog follows.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return localProgressDialog;
            }

        return super.onCreateDialog(paramInt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater localMenuInflater = getMenuInflater();
        localMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem localMenuItem = menu.findItem(R.id.share);
            if (localMenuItem != null) {
                localMenuItem.setShowAsAction(2);
                if (localMenuItem != null) {
                    localMenuItem.setShowAsAction(2);
                    localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item exists only for expandable playlists. A refresh requested before the
        // menu existed is applied here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshItem();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(localMenuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * The pending lookup is cancelled before destruction so its callback does not show dialogs on
     * a destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Items handled here return true. The shuffle items, and repeat items without a playlist,
     * return false, so the base class also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        boolean bool;
        switch (paramMenuItem.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                bool = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                bool = false;

				break;
            case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				bool = false;
                break;
            case R.id.stop:
                if (audioService != null) {
					Intent localIntent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(localIntent1);
                }
				bool = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    bool = true;
                } else {
                    bool = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    bool = true;
                } else {
                    bool = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    bool = true;
                } else {
                    bool = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, 1).show();
                bool = true;
                break;
            // The service's title is preferred, unless it is the no-track placeholder. Without a
            // service track, the playlist's current item is formatted instead. If all of that is
            // empty, the app name is shared.
            case R.id.share:

                String str3 = "";
                if ((audioService != null) && (audioService.hasTrack())) {
                    String str5 = audioService.getNowPlayingText();
                    if ((str5 != null) && (str5.length() > 0) && (!str5.equals(getString(R.string.no_track)))) {
                        str3 = getString(R.string.listening_to, new Object[] { str5 });
                    }
                    AudioItem localAudioItem = audioService.getCurrentItem();
                    // As in buildNowPlayingText, the URI is appended only for items that
                    // are remote.
                    if ((localAudioItem != null) && (localAudioItem.isRemote())) {
                        if (str3.length() > 0)
                            str3 = str3 + " ";
                        str3 = str3 + localAudioItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    str3 = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (str3.length() == 0) {
                    str3 = getString(R.string.listening_to, new Object[] { AppInfo.getAppName(this, defaultColor) });
                }
                Intent localIntent2 = new Intent("android.intent.action.SEND");
                localIntent2.setType("text/plain");
                localIntent2.putExtra("android.intent.extra.TEXT", str3);
                startActivity(localIntent2);
                bool = true;
                break;
            default:
                bool = false;
        }

        if (!bool) {
            bool = super.onOptionsItemSelected(paramMenuItem);
        }
        return bool;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int paramInt, Dialog paramDialog)
    {
        super.onPrepareDialog(paramInt, paramDialog);
        // Dialog 2 is the track info view, filled from the trackInfo fields. Each optional part
        // hides its heading, rule and text together when its value is null or empty.
        if (paramInt == 2) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView localTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (localTextView != null) {
                    localTextView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View localView = trackInfoView.findViewById(R.id.artist_heading);
                View localView2 = trackInfoView.findViewById(R.id.artist_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
                    if (localView != null) {
                        localView.setVisibility(8);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(8);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(8);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(0);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(0);
                    }
                    if (localTextView != null) {
                        localTextView.setText(trackInfoArtist);
                        localTextView.setVisibility(0);
                    }
                }
                localView = trackInfoView.findViewById(R.id.album_heading);
                localView2 = trackInfoView.findViewById(R.id.album_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
                    if (localView != null) {
                        localView.setVisibility(8);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(8);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(8);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(0);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(0);
                    }
                    if (localTextView != null) {
                        localTextView.setText(trackInfoAlbum);
                        localTextView.setVisibility(0);
                    }
                }

                localView = trackInfoView.findViewById(R.id.year_heading);
                localView2 = trackInfoView.findViewById(R.id.year_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
                    if (localView != null) {
                        localView.setVisibility(8);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(8);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(8);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(0);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(0);
                    }
                    if (localTextView != null) {
                        localTextView.setText(trackInfoYear);
                        localTextView.setVisibility(0);
                    }
                }
                localView = trackInfoView.findViewById(R.id.shoutcast_heading);
                localView2 = trackInfoView.findViewById(R.id.shoutcast_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
                    if (localView != null) {
                        localView.setVisibility(8);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(8);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(8);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(0);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(0);
                    }
                    if (localTextView != null) {
                        localTextView.setText(trackInfoShoutcast);
                        localTextView.setVisibility(0);
                    }
                }
                localView = trackInfoView.findViewById(R.id.description_heading);
                localView2 = trackInfoView.findViewById(R.id.description_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                final ScrollView localScrollView;
                if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
                    if (localView != null) {
                        localView.setVisibility(8);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(8);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(8);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(0);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(0);
                    }
                    if (localTextView != null) {
                        localTextView.setText(trackInfoDescription);
                        localTextView.setVisibility(0);
                        localScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (localScrollView != null) {
                            // The scroll is posted so it runs after the new text is laid out.
                            // ScrollView clamps scrollTo to the current content height, so an
                            // earlier call could lose the saved offset.
                            localScrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    localScrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }

                    }
                }

            }

        } else if (paramInt == 3)
        {
            final AudioItem localAudioItem = pendingItem;
            if (localAudioItem != null) {
                // Live streams ask the stream for status, unless that same URI already failed, in
                // which case empty info is shown at once. Other items read tags from an asset or a
                // file.
                if (localAudioItem.type.isLive()) {
                    if (isNewHtml(localAudioItem.uri)) {
                        pendingItem = localAudioItem;
                        StreamInfoTask.LoadCallback localStreamCallback = new StreamInfoTask.LoadCallback()
                        {
                            @Override
                            public final void onLoaded(StreamInfo paramStreamInfo)
                            {
                                // A stream that returned no status page is remembered so it is not queried again.
                                if (paramStreamInfo == null) {
                                    lastBadHtml = localAudioItem.uri;
                                    paramStreamInfo = StreamInfo.empty();
                                }
                                showTrackInfo(localAudioItem, paramStreamInfo);
                            }

                            @Override
                            public final void onError(String paramString, int paramInt)
                            {
                                // The null result that follows records the failed stream.
                            }
                        };
                        StreamInfoTask localStreamInfoTask = new StreamInfoTask(localStreamCallback);
                        pendingTask = localStreamInfoTask;
                        localStreamInfoTask.execute(new String[] { localAudioItem.uri });
                        return;
                    }
                    showTrackInfo(localAudioItem, StreamInfo.empty());
                    return;
                }
                pendingItem = localAudioItem;
                InfoCallback localMetadataCallback = new InfoCallback()
                {
                    @Override
                    public final void onTrackInfo(TrackInfo paramTrackMetadata)
                    {
                        pendingTask = null;
                        pendingItem = null;
                        removeDialog(3);
                        if ((paramTrackMetadata != null) && (paramTrackMetadata.title != null) && (paramTrackMetadata.title.length() > 0)) {
                            trackInfoTitle = paramTrackMetadata.title;
                        } else {
                            trackInfoTitle = localAudioItem.title;
                        }
                        trackInfoArtist = paramTrackMetadata != null ? paramTrackMetadata.artist : "";
                        trackInfoAlbum = paramTrackMetadata != null ? paramTrackMetadata.album : "";
                        trackInfoYear = paramTrackMetadata != null ? paramTrackMetadata.year : "";
                        trackInfoShoutcast = "";
                        trackInfoDescription = localAudioItem.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                if (localAudioItem.isAsset()) {
                    AssetInfoTask localAssetInfoTask = new AssetInfoTask(localMetadataCallback);
                    pendingTask = localAssetInfoTask;
                    try {
                        String str4 = localAudioItem.uri;
                        // Assets inside a playlist folder are opened as "folder/uri". For example,
                        // folder "music" and uri "a.mp3" give "music/a.mp3".
                        String str5 = playlist != null ? playlist.folder : null;
                        if ((str5 != null) && (!"".equals(str5))) {
                            str4 = str5 + "/" + str4;
                        }
                        localAssetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str4) });
                    } catch (IOException localIOException) {
                        // If the asset cannot be opened, the dialog falls back to the item's own
                        // title and description. The posted call also closes the progress dialog.
                        localIOException.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null)
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    showTrackInfo(localAudioItem, null);
                                }
                            });

                    }
                    return;
                }
                FileInfoTask localFileInfoTask = new FileInfoTask(localMetadataCallback);
                pendingTask = localFileInfoTask;
                localFileInfoTask.execute(new String[] { localAudioItem.uri });
                return;
            }
            // Without a pending item there is nothing to look up. The toast is skipped when the
            // activity is already finishing.
            if (handler != null)
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        if (isFinishing()) {
                            return;
                        }
                        removeDialog(3);
                        Toast.makeText(Audioplayer_1588167499_d25e2354ff.this, R.string.error_could_not_get_selected_item, 1)
                                .show();
                    }
                });

        }

    }

    /**
     * The checked item in each submenu follows the stored mode. Any repeat mode other than
     * ONE_TRACK or ALL_TRACKS checks the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu)
    {
        MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
        Object localObject;
        if (localMenuItem1 != null) {
            localObject = localMenuItem1.getSubMenu();
            if (localObject != null) {
                int i = R.id.shuffle_mode_on;
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    i = R.id.shuffle_mode_off;
                }
                MenuItem localMenuItem2 = ((SubMenu)localObject).findItem(i);
                if (localMenuItem2 != null) {
                    localMenuItem2.setChecked(true);
                }
            }
        }
        localMenuItem1 = paramMenu.findItem(R.id.repeat_mode);
        if (localMenuItem1 != null) {
            localObject = localMenuItem1.getSubMenu();
            if (localObject != null) {
                int i = R.id.repeat_mode_off;
                Playlist.RepeatMode localRepeatMode = getRepeatMode();
                switch (localRepeatMode) {
                    case ONE_TRACK:
                        i = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        i = R.id.repeat_mode_all;
                        break;
                }
                MenuItem localMenuItem3 = ((SubMenu)localObject).findItem(i);
                if (localMenuItem3 != null) {
                    localMenuItem3.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(paramMenu);
    }

    /**
     * The request code equals the context menu group id: 1 ringtone, 2 notification, 3 alarm. A
     * grant result of 0 is PERMISSION_GRANTED. An empty array means the request was interrupted
     * and nothing is set.
     */
    @Override
    public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
    {
        switch (paramInt) {
            case 1:
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0)) {
                    setAsSound(pendingTrackIndex, 1);
                }
                break;
            case 2:
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0)) {
                    setAsSound(pendingTrackIndex, 2);
                }
                break;
            case 3:
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0)) {
                    setAsSound(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
        }

        // The pending pair is cleared after any result, including codes handled by the base class.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * This runs only for expandable playlists. An expanded but unsaved list is expanded again, and
     * a saved one is reloaded with the one-day age of 86,400,000 ms.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus localPlaylistStatus = Audioplayer_1588167499_d25e2354ff_PlaylistManager.readStatus(this);
            if (localPlaylistStatus == PlaylistStatus.EXPANDED)
                startPlaylistExpand();
            else if (localPlaylistStatus == PlaylistStatus.SAVED)
                startPlaylistLoad(24L * (60L * (60L * 1000L)));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle paramBundle)
    {
        super.onRestoreInstanceState(paramBundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Every key written here must match the key read in onCreate, including "LastBad7Html".
     */
    @Override
    public void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
        if (pendingItem != null) {
            paramBundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        paramBundle.putString("LastBad7Html", lastBadHtml);
        paramBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the view and saved only while the dialog is showing.
        // Otherwise the stored value is kept.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View localView = trackInfoView.findViewById(R.id.scrollview);
            if (localView != null) {
                trackInfoScrollY = localView.getScrollY();
                paramBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        paramBundle.putString("TrackInfoTitle", trackInfoTitle);
        paramBundle.putString("TrackInfoAlbum", trackInfoAlbum);
        paramBundle.putString("TrackInfoArtist", trackInfoArtist);
        paramBundle.putString("TrackInfoYear", trackInfoYear);
        paramBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        paramBundle.putString("TrackInfoDescription", trackInfoDescription);

        paramBundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        paramBundle.putBoolean("NeedRefreshAction", needRefreshAction);
        paramBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        paramBundle.putString("StatusText", statusText);
    }

    /**
     * The START intent binds without playing anything. The receivers are registered only while the
     * activity is started and are removed in onStop.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if ((!serviceBound) && (!serviceBinding)) {
            serviceBinding = true;
			Intent localIntent = new Intent("com.ixlerel.dev425039.app710032.audio.action.START", null, this, AudioService.class);
            localIntent.putExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
            bindService(localIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

        if (audioServiceReceiver == null) {
            IntentFilter localIntentFilter = new IntentFilter("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.broadcast.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, localIntentFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter localIntentFilter = new IntentFilter("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, localIntentFilter);
        }
        if (playlistReceiver == null) {
            IntentFilter localIntentFilter = new IntentFilter("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntentFilter.addAction("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, localIntentFilter);
            }
        }

        // The controls are refreshed with whatever is known now. onServiceConnected refreshes them
        // again once the service arrives.
        refreshPlayerControls();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The playlist is saved on every stop unless a save is already running.
        if ((playlistExpandable) && (!Audioplayer_1588167499_d25e2354ff_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylistFile();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshItem();
        stopBlinking();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int actionBarColor)
    {
        // -1 means no toolbar colour. actionBarColor is passed on as is, and -1 there makes
        // applyThemeColors fall back to the theme.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (localLinearLayout != null) {
                localLinearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(actionBarColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    // Brings the cache state of every playlist item in line with the files and the player.
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean>
    {
        Audioplayer_1588167499_d25e2354ff activity;

        @Override
        protected final Boolean doInBackground(Object[] params)
        {
            // The result is true when any cache item changed. onPostExecute uses it to decide
            // whether the list is redrawn.
            boolean bool = false;

            if ((activity.playlist != null) && (activity.cacheService != null)) {
                boolean storageAvailable = CachePolicy.isStorageAvailable();
                boolean canDownload = CachePolicy.canDownload();
                if (activity.audioService != null) {
                    boolean bool2 = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem localAudioItem;
                    // When the service plays another playlist, bool2 is false. No item then gets
                    // the live playing state, and items left in PLAYING or STREAMING are stopped.
                    if (bool2) {
                        localAudioItem = activity.audioService.getCurrentItem();
                    } else {
                        localAudioItem = AudioItem.empty();
                    }

                    int j = activity.playlist.size();
                    // The loop checks isCancelled on every item, so a cancel from onStop ends the
                    // pass between items.
                    for (int i = 0; (i < j) && (!isCancelled()); i++) {
                        AudioItem localAudioItem2 = activity.playlist.getItem(i);
                        if (localAudioItem2 != null) {
                            String str = localAudioItem2.uri;
                            CacheItem localObject2;
                            CacheItem.CacheState localCacheState;

                            boolean bool3 = localAudioItem2.isSameAs(localAudioItem);
                            if (activity.cacheService.hasItem(str)) {
                                localObject2 = activity.cacheService.getCacheItem(str);
                                // A pinned item whose file is gone, or whose storage is
                                // unavailable, loses its pin.
                                if (localObject2.pinned) {
                                    boolean bool1 = (storageAvailable) && (activity.isFileCached(localObject2.fileName));
                                    if (!bool1) {
                                        activity.cacheService.setItemPinned(str, false);
                                        bool = true;
                                    }
                                } else if (localObject2.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An unpinned downloaded item is pinned when its file exists.
                                    // Otherwise it falls back to NONE.
                                    boolean bool1 = (storageAvailable) && (activity.isFileCached(localObject2.fileName));
                                    if (bool1) {
                                        activity.cacheService.setItemPinned(str, true);
                                    }
                                    else {
                                        activity.cacheService.setItemState(str, CacheItem.CacheState.NONE);
                                    }

                                    bool = true;
                                }
                                // The state read here comes from the CacheItem fetched above, so
                                // it can be the value from before the updates just made.
                                CacheItem.CacheState localCacheState2 = localObject2.state;
                                // Queued items start downloading only when downloads are allowed.
                                // Live streams and local items are never downloaded.
                                if ((canDownload) && (localCacheState2 == CacheItem.CacheState.QUEUED)) {
                                    if ((localAudioItem2.isCacheable()) && (!localAudioItem2.type.isLive())) {
                                        activity.cacheService.downloadFile(localAudioItem2.uri);
                                    }
                                } else if ((localCacheState2 == CacheItem.CacheState.PLAYING) || (localCacheState2 == CacheItem.CacheState.STREAMING))
                                {
                                    // Only the service's current item in this playlist may stay
                                    // PLAYING or STREAMING. Every other item in those states is
                                    // set to STOPPED.
                                    if ((!bool2) || (!bool3)) {
                                        activity.cacheService.setItemState(str, CacheItem.CacheState.STOPPED);
                                        bool = true;
                                    }

                                }

                            }

                            // The current item's state is taken from the service. A service that
                            // is neither playing nor paused leaves the item as it is.
                            if ((bool2) && (bool3)) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming())
                                        localCacheState = CacheItem.CacheState.STREAMING;
                                    else
                                        localCacheState = CacheItem.CacheState.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    localCacheState = CacheItem.CacheState.PAUSED;
                                }

                                activity.cacheService.setItemState(str, localCacheState);
                                bool = true;
                            }
                        }
                    }

                }
                else {
                    // Without a service, only pin and download state are reconciled. Play states
                    // are not touched.
                    int j = activity.playlist.size();
                    for (int i = 0; (i < j) && (!isCancelled()); i++) {
                        AudioItem localAudioItem1 = activity.playlist.getItem(i);
                        if (localAudioItem1 != null) {
                            String str = localAudioItem1.uri;
                            if (activity.cacheService.hasItem(str)) {
                                CacheItem localCacheItem = activity.cacheService.getCacheItem(str);
                                boolean bool1;
                                if (localCacheItem.pinned) {
                                    bool1 = (storageAvailable) && (activity.isFileCached(localCacheItem.fileName));
                                    if (bool1)
                                        continue;
                                    activity.cacheService.setItemPinned(str, false);
                                } else {
                                    if (localCacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    bool1 = (storageAvailable) && (activity.isFileCached(localCacheItem.fileName));
                                    if (bool1) {
                                        activity.cacheService.setItemPinned(str, true);
                                    } else {
                                        activity.cacheService.setItemState(str, CacheItem.CacheState.NONE);
                                    }

                                }

                                bool = true;
                            }
                        }
                    }
                }

            }

            return Boolean.valueOf(bool);
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Boolean paramBoolean)
        {
            // A cancelled task leaves the list alone even if the background pass managed to
            // finish.
            if (isCancelled()) {
                return;
            }
            if ((paramBoolean.booleanValue()) && (activity.recyclerView != null)) {
                RecyclerView.Adapter localAdapter = activity.recyclerView.getAdapter();
                if (localAdapter != null)
                    localAdapter.notifyDataSetChanged();
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String str2 = paramIntent.getAction();

            // Broadcasts are ignored unless the service plays this activity's playlist, so another
            // playlist's events never change these controls.
            if (!isPlayingPlaylist())
                return;
            String str1;
            if ("com.ixlerel.dev425039.app710032.broadcast.STATE_CHANGED".equals(str2)) {
                String str3 = paramIntent.getStringExtra("com.ixlerel.dev425039.app710032.extra.STATE");
                paramIntent.getIntExtra("com.ixlerel.dev425039.app710032.extra.PLAYER_TYPE", 0);
                // valueOf throws for a null or unknown state name, so the service must send an
                // exact enum name.
                AudioService.PlaybackState localPlaybackState = AudioService.PlaybackState.valueOf(str3);
                switch (localPlaybackState) {
                    // During Preparing the pause button is already shown, so a tap stops the load
                    // instead of starting a second one.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    case Playing:
                        refreshPlayerControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused starts the blinking of the current time, and every other state stops
                    // it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null)
                            blinker.start();
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is cleared, except when it already shows the no-track
                        // text.
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                            str1 = "";
                            setTrackTitle(str1);
                        }
                        break;
                }

                RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                if (localAdapter != null)
                    localAdapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev425039.app710032.broadcast.POSITION_CHANGED".equals(str2)) {
                if (seekBar != null) {
                    int seekPosition = paramIntent.getIntExtra("com.ixlerel.dev425039.app710032.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);
                    setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev425039.app710032.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str2)) {
                str1 = paramIntent.getStringExtra("com.ixlerel.dev425039.app710032.extra.NOW_PLAYING_TEXT");
                if ((str1 == null) || (str1.length() == 0)) {
                    str1 = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track))))
                {
                    str1 = "";
                }
                setTrackTitle(str1);
            } else if (!"com.ixlerel.dev425039.app710032.broadcast.TRACK_CHANGED".equals(str2)) {
                if ("com.ixlerel.dev425039.app710032.broadcast.ERROR".equals(str2)) {
                    str1 = paramIntent.getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE");
                    if (str1 != null)
                        setTrackTitle(str1);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String str = paramIntent.getAction();
            Object localObject;
            Playlist localPlaylist;
            int i;
            if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str))
            {
                // This is decided before playlist is replaced. The loaded playlist is handed to
                // the service only when the service has no playlist or is playing the one being
                // replaced.
                if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSameAs(playlist))))
                    i = 0;
                else {
                    i = 1;
                }

                // The stored shuffle and repeat modes are read before the swap and override
                // whatever the loaded playlist carried.
                localObject = getRepeatMode();
                Playlist.ShuffleMode localShuffleMode = getShuffleMode();
                localPlaylist = Audioplayer_1588167499_d25e2354ff_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null) {
                    playlist = localPlaylist;
                    playlist.repeatMode = ((Playlist.RepeatMode)localObject);
                    playlist.shuffleMode = localShuffleMode;
                    syncPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A playlist that arrived by loading is written straight back through the
                    // manager so the saved file matches the activity's copy.
                    savePlaylistFile();
                    if (i != 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
					}
                    refreshPlayerControls();
                    if ((audioService != null) && (isPlayingPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused) && (blinker != null))
                        blinker.start();
                }
            }
            else
            {
                // When nothing could be loaded, the playlist is rebuilt by expanding, which also
                // shows the refresh progress.
                if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str)) {
                    startPlaylistExpand();
                    return;
                }
                // This follows the same steps as the load branch but without a save. The expand
                // request already asks the manager to save after expanding.
                if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str))
                {
                    if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSameAs(playlist))))
                        i = 0;
                    else {
                        i = 1;
                    }
                    localObject = getRepeatMode();
                    Playlist.ShuffleMode localShuffleMode = getShuffleMode();
                    localPlaylist = Audioplayer_1588167499_d25e2354ff_PlaylistManager.getCurrentPlaylist();
                    if (localPlaylist != null) {
                        playlist = localPlaylist;
                        playlist.repeatMode = ((Playlist.RepeatMode)localObject);
                        playlist.shuffleMode = localShuffleMode;
                        syncPlaylist(playlist);
                        refreshPlaylistView();
                        updateShuffleIcon(getShuffleMode());
                        updateRepeatIcon(getRepeatMode());
                        if (i != 0) {
                            audioService.setPlaylist(playlist);
                            audioService.startPosition = 0;
                        }
                    }
                    hideRefreshItem();
                }
                else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)) {
					return;
                } else if ("com.ixlerel.dev425039.app710032.Audioplayer_1588167499_d25e2354ff.PlaylistManager.broadcast.ERROR".equals(str)) {
                    localObject = paramIntent.getStringExtra("com.ixlerel.dev425039.app710032.PlaylistManager.extra.STATUS");
                    if (localObject == null) {
                        return;
                    }
                    // valueOf throws IllegalArgumentException for a status name the enum does not
                    // know. Only ERROR_EXPANDING changes the UI.
                    PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf((String)localObject);
                    switch (localPlaylistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String str = paramIntent.getAction();
            if ("com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET".equals(str)) {
				return;
            } else if ("com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR".equals(str));
        }
    }
}

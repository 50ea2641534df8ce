/*
 * Configures the shared AudioplayerActivity for the "Tone Podcast" screen by answering its hooks.
 * The title and the four track arrays come from fixed resource ids, and the playlist path,
 * playlist file and cache index are fixed names. Playlist state and status queries go through
 * static methods of this screen's playlist manager. The four factory methods create new callback
 * and runnable objects bound to this activity, and those objects later write their results into
 * its fields.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Intent;

/**
 * Player screen "Tone Podcast": AudioplayerActivity with this screen's tracks, playlist manager and
 * track info helpers.
 */
public class Audioplayer_1588169639_6ab27c0642 extends AudioplayerActivity {

    @Override
    protected int getActivityTitleResId() {
        return R.string.Audioplayer_1588169639_6ab27c0642_activity_title;
    }

    @Override
    protected int getTrackFilesResId() {
        // The files, titles, descriptions and types arrays all use this screen's own resource ids,
        // so each screen lists its own tracks.
        return R.array.Audioplayer_1588169639_6ab27c0642_track_files;
    }

    @Override
    protected int getTrackTitlesResId() {
        return R.array.Audioplayer_1588169639_6ab27c0642_track_titles;
    }

    @Override
    protected int getTrackDescriptionsResId() {
        return R.array.Audioplayer_1588169639_6ab27c0642_track_descriptions;
    }

    @Override
    protected int getTrackTypesResId() {
        return R.array.Audioplayer_1588169639_6ab27c0642_track_types;
    }

    @Override
    protected Class<? extends IntentService> getPlaylistManagerClass() {
        return Audioplayer_1588169639_6ab27c0642_PlaylistManager.class;
    }

    @Override
    protected String getPlaylistManagerPrefix() {
        return Audioplayer_1588169639_6ab27c0642_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getManagerPlaylist() {
        // The current playlist is read and written through static methods of the manager class,
        // not through a field of this activity.
        return Audioplayer_1588169639_6ab27c0642_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1588169639_6ab27c0642_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected PlaylistStatus readPlaylistStatus() {
        // The status and the three busy checks pass this activity to the manager as the Context
        // argument.
        return Audioplayer_1588169639_6ab27c0642_PlaylistManager.getStatus(this);
    }

    @Override
    protected boolean isPlaylistLoadingOrExpanding() {
        return Audioplayer_1588169639_6ab27c0642_PlaylistManager.isLoading(this);
    }

    @Override
    protected boolean isPlaylistExpanding() {
        return Audioplayer_1588169639_6ab27c0642_PlaylistManager.isExpanding(this);
    }

    @Override
    protected boolean isPlaylistSavingOrExpanding() {
        return Audioplayer_1588169639_6ab27c0642_PlaylistManager.isSaving(this);
    }

    @Override
    protected Intent createPlaylistLoadIntent(String filename) {
        // The manager builds the load Intent from this activity and the file name and returns it
        // to the caller.
        return Audioplayer_1588169639_6ab27c0642_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getPlaylistPath() {
        // The path and both file names carry this screen's class name, so they differ from the
        // names the other screens use.
        return "Audioplayer_1588169639_6ab27c0642/playlist_9";
    }

    @Override
    protected String getPlaylistFileName() {
        return "Audioplayer_1588169639_6ab27c0642_playlist.json";
    }

    @Override
    protected String getCacheIndexName() {
        return "Audioplayer_1588169639_6ab27c0642_cache.dat";
    }

    @Override
    protected StreamInfoTask.LoadCallback createStreamInfoCallback(AudioItem item) {
        // Each call creates a new callback holding this activity and the given item, so a result
        // that arrives later refers to the item it was requested for.
        return new Audioplayer_1588169639_6ab27c0642_StreamInfoCallback(this, item);
    }

    @Override
    protected InfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1588169639_6ab27c0642_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createShowTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1588169639_6ab27c0642_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        // Unlike the other three factories, this one captures no item, because it only shows a
        // fixed message.
        return new Audioplayer_1588169639_6ab27c0642_TrackInfoErrorRunnable(this);
    }
}

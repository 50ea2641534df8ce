package com.ixlerel.dev425039.app710032;

/**
 * Plays a screen's playlist. The playlist managers tell it about the playlists they load and
 * expand.
 */
public class AudioService {

    /**
     * Where the player is.
     */
    public enum PlaybackState {
        Stopped,
        Paused
    }

    /**
     * The playlist the service plays, or null. Static because the playlist managers reach it from
     * their worker threads without an instance.
     */
    static Playlist playlist;

    /**
     * A playlist manager has read a fresh playlist from its file. A service with no playlist takes
     * it, and so does a stopped service holding the same list, so the saved track is picked up.
     */
    static synchronized void onPlaylistLoaded(Playlist loaded) {
        if (loaded == null) {
            return;
        }
        if (playlist == null
                || (playlist.isSameAs(loaded) && playlist.playbackState == PlaybackState.Stopped)) {
            playlist = loaded;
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
}

package com.ixlerel.dev425039.app710032;

/**
 * Status of a live stream as its server's status page (7.html) gives it: whether the source is
 * online, the listener counts, the bitrate and the song now playing.
 */
public class StreamInfo {

    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    public final int currentListeners;
    /** Non-zero while the stream's source is online. */
    public final int status;
    public final int peakListeners;
    public final int maxListeners;
    public final int uniqueListeners;
    /** In kbit/s. */
    public final int bitrate;
    private final String songTitle;

    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The one instance that stands for "no stream info"; callers compare with it by identity.
     */
    public static StreamInfo empty() {
        return EMPTY;
    }

    /**
     * The song now playing, or "" when the server names none.
     */
    public String getSongTitle() {
        return songTitle;
    }
}

package com.ixlerel.dev425039.app710032;

/**
 * Receives the tags a FileInfoTask or AssetInfoTask read, on the main thread.
 */
public interface InfoCallback {

    /**
     * trackInfo is null when the file or asset could not be read.
     */
    void onTrackInfo(TrackInfo trackInfo);
}

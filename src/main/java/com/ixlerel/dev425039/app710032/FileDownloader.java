/*
 * An IntentService that downloads one URI per queued intent to a file or a directory, reporting
 * each stage as a local broadcast that carries the request intent's extras. onHandleIntent reads
 * the request, downloadFile picks the target file, holds a Wi-Fi lock and runs
 * DownloadHelper.download with a ProgressBroadcaster, then the outcome is broadcast. Cancel
 * requests are handled in onStartCommand on the main thread. It sets the volatile flags that the
 * worker thread reads, and matches the request against fromUri and timestamp of the running
 * download. onCreate must run before any broadcast, since it sets broadcastManager.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Set by a matching cancel or by onDestroy on the main thread, and read by the worker thread
     * once the download returns.
     */
    private volatile boolean cancelled;
    /**
     * URI and timestamp of the download in progress, written by onHandleIntent and compared by
     * onStartCommand against incoming cancel requests.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    LocalBroadcastManager broadcastManager;
    /**
     * Listener of the current download; onStartCommand and onDestroy raise its flag so that the
     * transfer running on the worker thread learns of a cancel.
     */
    ProgressBroadcaster progressReporter;

    /**
     * Turns DownloadHelper progress callbacks into PROGRESS broadcasts and hands the cancel state
     * back to the helper.
     */
    final class ProgressBroadcaster implements DownloadHelper.ProgressListener {
        private Intent originalIntent;
        private String fromUri;
        private long totalBytes;
        /**
         * Returned from onProgress, so DownloadHelper sees a cancel at its next progress callback.
         */
        volatile boolean cancelled;

        ProgressBroadcaster(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public boolean onProgress(long transferredBytes) {
            if (!cancelled) {
                broadcastProgress(fromUri, transferredBytes, totalBytes, originalIntent);
            }
            return cancelled;
        }

        @Override
        public int getBufferSize() {
            // 5% of the total, floored at 2 MB: 100 MB gives 5 MB, while 10 MB gives 0.5 MB, so 2
            // MB is used; a total of 0 also gives 2 MB.
            int size = (int) ((double) totalBytes * 0.05); //take 5% of total ...
            return Math.max(size, 2 * 1024 * 1024); //... but at least 2MB
        }
    }

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * If toPath is a directory, the file name is guessed from the URI; otherwise toPath is the
     * file. An existing file is returned untouched, with no DOWNLOADING broadcast, unless
     * overwrite is set. Returns null if either argument is null, or after an IOException has been
     * broadcast as ERROR. A name that cannot be guessed throws IllegalArgumentException to the
     * caller.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        File toFile = null;
        if (fromUri != null && toPath != null) {
            File temp = new File(toPath);
            if (temp.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                toFile = new File(temp, filename);
            } else {
                toFile = temp;
            }

            if (overwrite || !toFile.exists()) {
                // The Wi-Fi lock keeps the radio on for the transfer; it is not reference counted,
                // so one release frees it however often it was acquired.
                WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
                try {
                    if (wifiLock != null) {
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (final UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }
                    String destinationFilePath = toFile.getAbsolutePath();
                    broadcastDownloading(fromUri, destinationFilePath, originalIntent);
                    // Stored in the field before the transfer starts, so a cancel that arrives
                    // during DownloadHelper.download can reach it.
                    progressReporter = new ProgressBroadcaster(fromUri, new Intent(originalIntent));
                    DownloadHelper.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressReporter);
                } catch (final IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage(), originalIntent);
                    return null;
                } finally {
                    // Runs on success, on IOException and on runtime exceptions; the isHeld check
                    // covers a failed acquire.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            }
        }
        return toFile;
    }

    /**
     * Request extras go in first, so the status keys put after them win on a name clash.
     * LocalBroadcastManager delivers only to receivers in this app's process.
     */
    private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PROGRESS);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) broadcast.putExtras(originalIntent.getExtras());
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        broadcast.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sent once the absolute target path is known, just before the transfer starts.
     */
    private void broadcastDownloading(String fromUri, String toPath, Intent originalIntent) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DOWNLOADING);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) broadcast.putExtras(originalIntent.getExtras());
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastDownloaded(String fromUri, String toPath, Intent originalIntent) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DOWNLOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) broadcast.putExtras(originalIntent.getExtras());
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_CANCELLED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // a cancel request may come without any extras
        if (originalIntent != null && originalIntent.getExtras() != null) broadcast.putExtras(originalIntent.getExtras());
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sent for missing parameters and for IOExceptions, with a message for display.
     */
    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) broadcast.putExtras(originalIntent.getExtras());
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method depends on this instance, so no intent can be handled before it
        // is set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags the running transfer through the reporter so that a destroyed service stops
        // downloading.
        cancelled = true;
        if (progressReporter != null) progressReporter.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent originalIntent) {
        // A cancel was handled in onStartCommand; queued behind the download, it has nothing to
        // fetch.
        if (ACTION_CANCEL.equals(originalIntent.getAction())) {
            return;
        }
        fromUri = originalIntent.getStringExtra(EXTRA_FROM_URI);
        // An absent timestamp reads as 0, which turns off the age check in onStartCommand.
        timestamp = originalIntent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = originalIntent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = originalIntent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = originalIntent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Without the extra, an existing file is downloaded again.
        boolean overwrite = originalIntent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (fromUri == null || toPath == null)  {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), originalIntent);
            return;
        }

        File toFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, originalIntent);

        // Checked after the transfer returns, so a cancelled download reports CANCELLED and not
        // DOWNLOADED, even when a file came back.
        if (cancelled) {
            broadcastCancelled(fromUri, originalIntent);
            return;
        }

        // A null file means an ERROR broadcast was already sent.
        if (toFile != null) broadcastDownloaded(fromUri, toFile.getAbsolutePath(), originalIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String cancelUri = intent.getStringExtra(EXTRA_FROM_URI);
                long cancelTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel is rejected only if both timestamps are non-zero and the cancel is
                // older: download 1000 with cancel 900 fails, while a cancel of 0 or 1200 passes.
                boolean timestampOk = !(cancelTimestamp != 0 && (timestamp != 0 && cancelTimestamp < timestamp));
                // A cancel without a URI stops whatever is running; otherwise its URI must be
                // non-empty and equal the current fromUri.
                if (cancelUri == null || (cancelUri.length() > 0 && cancelUri.equals(fromUri) && timestampOk)) {
                    cancelled = true;
                    if (progressReporter != null) progressReporter.cancelled = true;
                    broadcastCancelled(fromUri, intent);
                    // Stopping the service leads to onDestroy, which raises the same flags again.
                    stopSelf();
                }
            }
        }
        // Every intent, a cancel too, is still queued for onHandleIntent, which skips cancels.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Custom intent actions
     */

    public static final String ACTION_CANCEL = "com.ixlerel.dev425039.app710032.FileDownloader.action.CANCEL";

    /**
     * Custom broadcasts
     */

    public static final String BROADCAST_PROGRESS = "com.ixlerel.dev425039.app710032.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev425039.app710032.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev425039.app710032.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev425039.app710032.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.FileDownloader.broadcast.ERROR";

    /**
     * Custom intent extras
     */

    public static final String EXTRA_FROM_URI = "com.ixlerel.dev425039.app710032.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev425039.app710032.extra.TO_PATH";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev425039.app710032.extra.PROGRESS_BYTES";
    /**
     * Carries whatever setTotalBytes last gave, or 0 if it was never called.
     */
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev425039.app710032.extra.TOTAL_BYTES";
    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev425039.app710032.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev425039.app710032.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev425039.app710032.extra.OVERWRITE";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE";
    /**
     * Read from download requests and from cancels; it lets a cancel sent before a newer download
     * started leave that download running.
     */
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev425039.app710032.extra.TIMESTAMP";
}

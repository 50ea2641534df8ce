/*
 * Streams an HTTP or HTTPS resource into a file in one blocking call. It opens the connection,
 * rejects non-2xx responses and listed MIME types, and then copies the body in 8 KB reads while
 * reporting progress to an optional listener. The listener first gets the total length, then
 * progress calls whose result can stop the copy. A finally block disconnects and deletes the
 * target file unless the copy ran to the end.
 */
package com.ixlerel.dev425039.app710032;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads an HTTP or HTTPS resource to a file, reporting progress to a listener that can cancel.
 */
public final class DownloadHelper {

    public interface ProgressListener {
        void setTotalBytes(long totalBytes);

        /**
         * Called each time another getBufferSize() bytes have arrived, and at the end. Returns true
         * to cancel the download.
         */
        boolean onProgress(long transferredBytes);

        /**
         * Byte threshold between progress calls; zero or less makes a call after every read.
         */
        int getBufferSize();
    }

    private DownloadHelper() {
    }

    /**
     * Writes the resource to toFile. A cancelled or failed download leaves no partial file.
     */
    public static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        connection.setInstanceFollowRedirects(true);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        boolean complete = false;
        try {
            int code = connection.getResponseCode();
            // Only 2xx codes pass. A 404 or a 500 throws here, before any file is opened.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // The parameters after the first semicolon are dropped, so "text/html;
                // charset=utf-8" becomes "text/html" and is compared case-insensitively.
                String mimeType = contentType.split(";")[0].trim();
                for (String unacceptable : unacceptableMimeTypes) {
                    if (mimeType.equalsIgnoreCase(unacceptable)) {
                        throw new IOException("Unacceptable MIME type " + mimeType + " for " + fromUri);
                    }
                }
            }
            // getContentLengthLong returns -1 when the server sends no length, and that value is
            // passed on unchanged.
            long totalBytes = connection.getContentLengthLong();
            if (listener != null) {
                listener.setTotalBytes(totalBytes);
            }
            File parent = toFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Without a listener the threshold is Integer.MAX_VALUE, so the loop never reports.
            int reportEvery = listener != null ? listener.getBufferSize() : Integer.MAX_VALUE;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(toFile))) {
                byte[] buffer = new byte[8192];
                long transferred = 0;
                long reported = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    transferred += read;
                    // Example: with a threshold of 20000 and full 8192-byte reads, the first call
                    // comes at 24576 bytes and the next at 49152.
                    if (listener != null && transferred - reported >= reportEvery) {
                        reported = transferred;
                        if (listener.onProgress(transferred)) {
                            // A cancel returns with complete still false, so the streams close and
                            // the finally block deletes the partial file.
                            return;
                        }
                    }
                }
                // A final call reports the full count even when the last chunk was below the
                // threshold, and returning true here still discards the finished file.
                if (listener != null && listener.onProgress(transferred)) {
                    return;
                }
            }
            complete = true;
        } finally {
            connection.disconnect();
            // An exception thrown from the status check onward also lands here, so toFile is
            // deleted even if it existed before this call.
            if (!complete) {
                toFile.delete();
            }
        }
    }
}

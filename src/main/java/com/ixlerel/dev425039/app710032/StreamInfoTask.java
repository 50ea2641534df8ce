package com.ixlerel.dev425039.app710032;

import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the status page of a live stream's server in the background and hands the parsed
 * StreamInfo to a LoadCallback. The page is /7.html on the stream's host and port, whose body is
 * "current listeners,stream status,peak listeners,max listeners,unique listeners,bitrate,song".
 */
public class StreamInfoTask extends BackgroundTask<String, StreamInfo> {

    /**
     * Receives the result on the main thread: onError first when the page could not be used, then
     * always onLoaded (with null in that case).
     */
    public interface LoadCallback {

        void onLoaded(StreamInfo streamInfo);

        /**
         * url is the stream URL the task was given; errorCode is ERROR_UNREACHABLE, ERROR_TIMEOUT
         * or ERROR_BAD_PAGE.
         */
        void onError(String url, int errorCode);
    }

    /** The status page could not be fetched (no connection, or the server answered an error). */
    public static final int ERROR_UNREACHABLE = -1;
    /** The server did not answer in time. */
    public static final int ERROR_TIMEOUT = -2;
    /** The server answered with something that is not a status page. */
    public static final int ERROR_BAD_PAGE = -3;

    private static final int TIMEOUT_MS = 15000;
    /** A server without a status page may answer with the endless stream itself. */
    private static final int MAX_PAGE_CHARS = 16384;
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final LoadCallback callback;
    private String url;
    private int errorCode;

    public StreamInfoTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo doInBackground(String... urls) {
        url = urls[0];
        String page;
        try {
            page = fetchStatusPage(url);
        } catch (SocketTimeoutException e) {
            errorCode = ERROR_TIMEOUT;
            return null;
        } catch (IOException e) {
            errorCode = ERROR_UNREACHABLE;
            return null;
        }
        StreamInfo info = parse(page);
        if (info == null) {
            errorCode = ERROR_BAD_PAGE;
        }
        return info;
    }

    @Override
    protected void onPostExecute(StreamInfo streamInfo) {
        if (streamInfo == null) {
            callback.onError(url, errorCode);
        }
        callback.onLoaded(streamInfo);
    }

    private static String fetchStatusPage(String streamUrl) throws IOException {
        URL stream = new URL(streamUrl);
        URL statusPage = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
        HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // The server sends the page instead of the stream only to a browser.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + statusPage);
            }
            StringBuilder page = new StringBuilder();
            try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                char[] buffer = new char[4096];
                int read;
                while (page.length() < MAX_PAGE_CHARS && (read = in.read(buffer)) != -1) {
                    page.append(buffer, 0, read);
                }
            }
            return page.toString();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns null when the page is not a status page.
     */
    private static StreamInfo parse(String page) {
        Matcher body = BODY.matcher(page);
        String values = body.find() ? body.group(1) : page;
        // The song title comes last and may itself hold commas.
        String[] fields = values.trim().split(",", 7);
        if (fields.length < 6) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        String songTitle = fields.length == 7 ? Html.fromHtml(fields[6]).toString().trim() : "";
        return new StreamInfo(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5], songTitle);
    }
}

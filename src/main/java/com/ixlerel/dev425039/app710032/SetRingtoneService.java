/*
 * onHandleIntent reads the track, its playlist folder and the sound type from the request extras
 * and opens the sound through openSound. It then either lets the media store create the entry and
 * streams the bytes into it (Android 10 and later), or writes a file into the public folder first
 * and registers it by path. The entry's uri is then made the default for the type. getMediaFolder
 * picks the folder from the type, copy moves the bytes, and broadcastError reports a missing
 * track, a failed copy or a failed registration, each ending the request.
 */
package com.ixlerel.dev425039.app710032;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a playlist track as the phone's ringtone, notification sound or alarm sound: copies the
 * sound into the matching public media folder, adds it to the media store and makes it the
 * default of its type. Each request ends with a RINGTONE_SET or ERROR local broadcast.
 */
public class SetRingtoneService extends IntentService {

    private static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev425039.app710032.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_TYPE";
    private static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev425039.app710032.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev425039.app710032.SetRingtoneService.ERROR";
    /**
     * The error-message key sits outside this service's prefix; the cache test reads the same key
     * from AudioCache ERROR broadcasts.
     */
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE";

    public SetRingtoneService() {
        // The name given to IntentService names its worker thread, on which onHandleIntent runs
        // one request at a time.
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no request, so nothing is done and nothing is broadcast.
        if (intent == null) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Without a type extra the sound is treated as a ringtone, for both the folder and the IS_
        // flags.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        if (item == null) {
            broadcastError(getString(R.string.set_ringtone_no_track));
            return;
        }

        // The file name comes from the URI's last segment, so "tones/bell.mp3" gives "bell.mp3".
        // When the URI has no last segment, the track title is used instead.
        String name = Uri.parse(item.uri).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = item.title;
        }
        // An empty title falls back to the file name, for both the store's title and the error
        // messages.
        String soundTitle = item.title.length() > 0 ? item.title : name;
        String mediaFolder = getMediaFolder(type);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        // When the name's extension gives no known type the MIME column is left out.
        String mimeType = URLConnection.guessContentTypeFromName(name);
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        // Only the flag that matches the type is set. A type that is none of the three sets no
        // flag, yet it is still filed under the ringtones folder.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // From Android 10 the media store makes the file in the folder and the sound is written
        // through it; before, the file is written first and then added by its path.
        Uri soundUri;
        // try-with-resources closes the input on every path. An IOException while opening, reading
        // or writing becomes the copy error.
        try (InputStream in = openSound(item, folder)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, mediaFolder + "/");
                // insert may return null. Nothing is then written, and the check below reports the
                // registration error.
                soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (soundUri != null) {
                    try (OutputStream out = getContentResolver().openOutputStream(soundUri)) {
                        copy(in, out);
                    } catch (IOException e) {
                        // The half-written entry is removed so that a broken sound is not left in
                        // the media store; rethrowing turns the failure into the copy error.
                        getContentResolver().delete(soundUri, null, null);
                        throw e;
                    }
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(mediaFolder);
                // When mkdirs fails, FileOutputStream throws FileNotFoundException, an
                // IOException, which is reported as a copy error.
                dir.mkdirs();
                // A file of the same name is overwritten.
                File file = new File(dir, name);
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
                // The path is registered only after the output stream has closed, so the store
                // sees the complete file.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (IOException e) {
            broadcastError(getString(R.string.set_ringtone_unable_to_copy, soundTitle));
            return;
        }
        if (soundUri == null) {
            broadcastError(getString(R.string.set_ringtone_unable_to_register, soundTitle));
            return;
        }

        RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);

        Intent broadcast = new Intent(BROADCAST_RINGTONE_SET);
        // The test's receivers add CATEGORY_DEFAULT to their filters, and an intent's categories
        // must all be listed in a filter for it to match.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Notification and alarm types have their own folders; every other value, TYPE_RINGTONE
     * included, goes to Ringtones.
     */
    private static String getMediaFolder(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /**
     * Opens the track's sound: an asset from the playlist folder, or a remote file from its
     * address.
     */
    private InputStream openSound(AudioItem item, String folder) throws IOException {
        if (item.isRemote()) {
            return new URL(item.uri).openStream();
        }
        // A local track is an asset under the playlist folder, so folder "pl1" and uri "a.mp3"
        // open "pl1/a.mp3". A null or empty folder means the assets root.
        String path = item.uri;
        if (folder != null && folder.length() > 0) {
            path = folder + "/" + path;
        }
        return getAssets().open(path);
    }

    /**
     * Neither stream is closed here, because both callers own them in try-with-resources.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void broadcastError(String message) {
        Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}

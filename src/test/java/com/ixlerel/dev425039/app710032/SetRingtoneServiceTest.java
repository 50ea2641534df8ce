/*
 * Checks that the service copies an asset track into the media store and makes it the default
 * sound of the requested type, and that it sends an error broadcast when the copy fails. setUp
 * records every result broadcast sent through the app's LocalBroadcastManager. request builds the
 * service intent, runs its handler, then drains the main looper. Each test then inspects the first
 * recorded broadcast and the system default URIs.
 */
package com.ixlerel.dev425039.app710032;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Every action and extra key the test uses is built from this prefix, so it must match the
     * names the service uses.
     */
    private static final String PREFIX = "com.ixlerel.dev425039.app710032.SetRingtoneService.";

    /**
     * Broadcasts are kept in delivery order, and tests read index 0, so a run where the service
     * sent nothing fails with an IndexOutOfBoundsException.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Robolectric gives each test a fresh application, so this receiver is registered again
        // for every test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Test
    public void setsAnAssetTrackAsTheNotificationSound() throws Exception {
        request("tone_high.wav", RingtoneManager.TYPE_NOTIFICATION);

        assertEquals(PREFIX + "RINGTONE_SET", broadcasts.get(0).getAction());
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (InputStream asset = app.getAssets().open("tone_high.wav");
             InputStream copy = app.getContentResolver().openInputStream(sound)) {
            // A byte-for-byte comparison shows the stored sound holds the asset's content, not
            // just a media row.
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }
        try (Cursor row = app.getContentResolver().query(sound, new String[]{
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The copied track must sit under the notifications directory and be flagged as a
            // notification but not as a ringtone.
            assertEquals(Environment.DIRECTORY_NOTIFICATIONS + "/", row.getString(0));
            assertEquals(1, row.getInt(1));
            assertEquals(0, row.getInt(2));
        }
        // Only the requested type changes; the alarm default is still unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aTrackThatCannotBeCopiedReportsAnError() {
        // No asset has this name, so opening it fails and the service must report the failure.
        request("missing.wav", RingtoneManager.TYPE_RINGTONE);

        assertEquals(PREFIX + "ERROR", broadcasts.get(0).getAction());
        // The message quotes the title "High tone" that request puts in the AudioItem.
        assertEquals("Unable to copy High tone",
                broadcasts.get(0).getStringExtra("com.ixlerel.dev425039.app710032.extra.ERROR_MESSAGE"));
        // A failed copy must leave the ringtone default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    private void request(String asset, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PREFIX + "AUDIO_ITEM",
                new AudioItem(asset, "High tone", "", AudioItem.TrackType.ASSET, null, null, null));
        intent.putExtra(PREFIX + "AUDIO_FOLDER", "");
        intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
        // handleIntent runs the service's work on the test thread, so it has finished before the
        // looper is idled.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        // LocalBroadcastManager delivers broadcasts through a main-thread handler, so this idle is
        // what moves them into the list.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

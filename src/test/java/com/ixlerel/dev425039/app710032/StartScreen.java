/*
 * Runs one screen end to end and prints its state to standard output; it asserts nothing. start
 * gets the screen from ScreenHost and closes the host in finally, even when show throws. show
 * lists the adapter's tracks and clicks play, then lets host.run finish before it reads the player
 * views and checks which row shows its now-playing marker.
 */
package com.ixlerel.dev425039.app710032;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the screen named by the "screen" system property through its launcher entry, presses
 * play and prints what the screen shows. Run it as the README's Start section says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        ScreenHost host = new ScreenHost();
        try {
            // Without the property set, this default screen name is used.
            show(host, host.start(System.getProperty("screen", "Audioplayer_1588170228_77c1872474")));
        } finally {
            host.close();
        }
    }

    private static void show(ScreenHost host, Activity screen) {

        System.out.println("Screen: " + screen.getTitle());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        AudioListAdapter adapter = (AudioListAdapter) list.getAdapter();

        // If the list has no adapter, the track listing is skipped and the play step still runs.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            System.out.println("  track " + (i + 1) + ": " + adapter.getItem(i).title);
        }

        screen.findViewById(R.id.play).performClick();
        // The views are read only after host.run returns.
        host.run();

        System.out.println("After pressing play:");
        System.out.println("  title:  " + text(screen, R.id.track_title));
        System.out.println("  time:   " + text(screen, R.id.time_current) + " / " + text(screen, R.id.time_total));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Prints something like "0 of 100", with " (disabled)" added when the seek bar does not
        // accept input.
        System.out.println("  seek:   " + seekBar.getProgress() + " of " + seekBar.getMax()
                + (seekBar.isEnabled() ? "" : " (disabled)"));
        System.out.println("  play:   " + shown(screen, R.id.play) + ", pause: " + shown(screen, R.id.pause));

        // Only rows that are laid out right now are checked. getChildAdapterPosition maps a row
        // back to its adapter index, and the +1 matches the one-based track numbers printed above.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.track_row_now_playing).getVisibility() == View.VISIBLE) {
                System.out.println("  now playing: track " + (list.getChildAdapterPosition(row) + 1));
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}

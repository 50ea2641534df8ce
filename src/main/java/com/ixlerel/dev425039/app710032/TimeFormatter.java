package com.ixlerel.dev425039.app710032;

import java.util.Locale;

/**
 * Formats a track position or duration for the time views of the music controls.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour on. Negative values read as 0.
     */
    public static String format(int millis) {
        int totalSecs = millis > 0 ? millis / 1000 : 0;
        int hours = totalSecs / 3600;
        int mins = (totalSecs / 60) % 60;
        int secs = totalSecs % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, mins, secs);
        }

        return String.format(Locale.US, "%d:%02d", mins, secs);
    }
}

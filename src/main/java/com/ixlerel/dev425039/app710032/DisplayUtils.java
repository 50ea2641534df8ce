package com.ixlerel.dev425039.app710032;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size queries used by the layout managers.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * True on large and extra large screens.
     */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

package com.ixlerel.dev425039.app710032;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: it loads no ad and shows nothing. The screens call it where the
 * ad would be loaded into their ad layout and refreshed after a restart.
 */
public final class AdHelper {

    private AdHelper() {
    }

    /**
     * Would load a content ad into the layout; the stand-in leaves the layout empty.
     */
    public static void loadContentAd(Activity activity, LinearLayout layout) {
    }

    /**
     * Would refresh the ads after the screen restarts; the stand-in has none.
     */
    public static void refresh() {
    }
}

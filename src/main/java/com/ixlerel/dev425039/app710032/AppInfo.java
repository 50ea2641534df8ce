package com.ixlerel.dev425039.app710032;

import android.content.Context;

/**
 * Facts about the app itself that the screens show: its name, for the share text when no track
 * describes it, and its accent colour.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * Returns the accent colour of the context's theme, or -1 when the theme sets none.
     */
    public static int getAccentColor(Context context) {
        int color = ThemeUtils.getAttrColor(context, R.attr.colorAccent);
        return color != 0 ? color : -1;
    }

    /**
     * Returns the app's name as the launcher shows it.
     *
     * @param accentColor the accent colour the screen resolved with getAccentColor; the plain
     *                    name does not depend on it
     */
    public static String getAppName(Context context, int accentColor) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : context.getPackageName();
    }
}

package com.ixlerel.dev425039.app710032;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;

/**
 * Reads colours and theme references from the current theme, for the colours of the music
 * controls.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * Returns the resource id the theme attribute refers to (for example the toolbar theme), or 0
     * when the theme does not set it.
     */
    public static int getThemeResId(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns a context that applies the given theme over the context's own.
     */
    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * Returns the colour the theme attribute holds, or 0 when the theme does not set it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns the primary text colour of the context's theme.
     */
    public static int getTextColor(Context context) {
        return getTextColor(context, android.R.attr.textColorPrimary, 0);
    }

    /**
     * Returns the secondary text colour of the context's theme, or the fallback when the theme
     * does not set one.
     */
    public static int getSecondaryColor(Context context, int fallback) {
        return getTextColor(context, android.R.attr.textColorSecondary, fallback);
    }

    private static int getTextColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            ColorStateList colors = a.getColorStateList(0);
            return colors != null ? colors.getDefaultColor() : fallback;
        } finally {
            a.recycle();
        }
    }
}

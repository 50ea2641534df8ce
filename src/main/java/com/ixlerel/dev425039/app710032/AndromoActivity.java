package com.ixlerel.dev425039.app710032;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base activity of every screen. It sets the screen's content view and toolbar (title, Up
 * button when a parent screen is reachable), hands the toolbar colours to the screen once the
 * screen is created and then asks it to load its ad.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen's parent activity can be reached, that is whether one of the class
     * names the screen lists as its parents is an activity of this app. The answer is worked out
     * once and kept.
     */
    public static class ParentChecker {

        private Boolean reachable;

        /**
         * @param activity the screen whose parents are checked
         * @param style    name of the navigation style the screen uses; the check is the same for
         *                 every style
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            if (reachable == null) {
                boolean found = false;
                String[] names = activity.getParentClassNamesArray();

                if (names != null) {
                    PackageManager pm = activity.getPackageManager();

                    for (String name : names) {
                        try {
                            pm.getActivityInfo(new ComponentName(activity, name), 0);
                            found = true;
                            break;
                        } catch (PackageManager.NameNotFoundException e) {
                            // Not an activity of this app; try the next one.
                        }
                    }
                }

                reachable = found;
            }

            return reachable;
        }
    }

    private final Handler handler = new Handler();

    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    /**
     * Title under which analytics would record the screen.
     */
    protected abstract String getActivityTitleForAnalytics();

    /**
     * Type under which analytics would record the screen.
     */
    protected abstract String getActivityTypeForAnalytics();

    /**
     * True if the screen colours the status bar with the theme's dark primary colour itself.
     */
    protected abstract boolean getHandleCustomWindowColor();

    /**
     * True if the screen shows the details of an item of another screen.
     */
    protected abstract boolean isDetailActivity();

    /**
     * True if the screen shows its toolbar.
     */
    protected abstract boolean isToolbarEnabled();

    /**
     * True if the Up button can lead to a parent screen.
     */
    protected abstract boolean isParentReachable();

    /**
     * Class names of the screen's parent activities.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * Called once the toolbar colours are known.
     *
     * @param bgcolor   toolbar background colour, -1 if none
     * @param textcolor toolbar text colour, -1 to take it from the toolbar theme
     */
    protected abstract void onToolbarSwatchReady(int bgcolor, int textcolor);

    /**
     * Called once the screen is up, for the screen to load its ad.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }

        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeUtils.getAttrColor(this, R.attr.colorPrimaryDark));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        int toolbarColor = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
        onToolbarSwatchReady(toolbarColor != 0 ? toolbarColor : -1, -1);

        handler.post(delayedAdLoad);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /**
     * Shows the given string as the toolbar title.
     */
    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * Finishes the options menu the screen has inflated.
     *
     * @param tintIcons true to tint the item icons with the toolbar text colour
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean tintIcons) {
        if (tintIcons) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            int color = ThemeUtils.getTextColor(toolbarTheme != 0
                    ? ThemeUtils.getThemedContext(this, toolbarTheme) : this);

            for (int i = 0; i < menu.size(); i++) {
                Drawable icon = menu.getItem(i).getIcon();

                if (icon != null) {
                    icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leads back to the parent screen, which is the one below this one.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Checks the list widgets and the image-loading setup under Robolectric. showGrid puts a
 * DetachingRecyclerView with a ColumnGridLayoutManager and an empty adapter into a fixed-size
 * frame. It sets that frame as the activity's content and idles the main looper so layout runs.
 * The tests then read the adapter or the span count. The span tests fix the screen size through
 * @Config qualifiers, and the Glide test reads a private setting by reflection.
 */
package com.ixlerel.dev425039.app710032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * An adapter with no items is enough here because the span count depends on the list's width,
     * not on its rows.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> emptyAdapter() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
    }

    private static RecyclerView showGrid(Activity activity, int baseSpans, int width) {
        RecyclerView list = new DetachingRecyclerView(activity);
        list.setLayoutManager(new ColumnGridLayoutManager(activity, baseSpans));
        list.setAdapter(emptyAdapter());
        FrameLayout root = new FrameLayout(activity);
        // The width is in pixels and the height is fixed at 600; under mdpi qualifiers one dp
        // equals one pixel.
        root.addView(list, new FrameLayout.LayoutParams(width, 600));
        activity.setContentView(root);
        // Measure and layout run on the main looper, so the span count is only settled after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = showGrid(activity, 2, 400);
        assertNotNull(list.getAdapter());
        ((ViewGroup) list.getParent()).removeView(list);
        // Once removed from its parent, the list has no adapter.
        assertNull(list.getAdapter());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
    public void largeScreenGridPicksColumnsNearestTheScreenShare() {
        // Screen 800 px / 2 spans = 400 px columns; a 1200 px wide list fits three of them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = showGrid(activity, 2, 1200);
        assertEquals(3, ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Attached again, as after a rotation, it starts from the base count again.
        ViewGroup root = (ViewGroup) list.getParent();
        root.removeView(list);
        // The list is attached again at the same 1200 px width, so the recomputed count must again
        // be 3.
        root.addView(list, new FrameLayout.LayoutParams(1200, 600));
        // The idle lets the reattached list lay out again before the span count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-normal-port-mdpi")
    public void smallScreenGridKeepsItsSpanCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = showGrid(activity, 2, 1200);
        // Under this normal-size configuration the count stays at its base of 2, even though the
        // list is just as wide as in the large-screen test.
        assertEquals(2, ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void glideAppliesTheManifestModule() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // getDecodeFormat is not public, so it is looked up by reflection and made accessible.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        // Glide.get builds the shared instance on its first call, so ARGB_8888 here shows the
        // module declared in the manifest was applied during that build.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}

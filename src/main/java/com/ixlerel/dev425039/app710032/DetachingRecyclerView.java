/*
 * A RecyclerView that, once it is detached from its window, swaps its adapter for null and
 * recycles the item views it was showing.
 */
package com.ixlerel.dev425039.app710032;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing true removes and recycles the current item views; if the view is attached again
        // it shows nothing until an adapter is set again.
        swapAdapter(null, true);
    }
}

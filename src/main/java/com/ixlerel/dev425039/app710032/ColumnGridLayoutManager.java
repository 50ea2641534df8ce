/*
 * Keeps a requested column count for a RecyclerView grid and, on large screens, replaces it with
 * the count whose columns, across the RecyclerView's actual width, come closest to the screen
 * width divided by the requested count. The requested count lives in spanCount through
 * setSpanCount, while computed counts go straight to the parent class. onAttachedToWindow stores a
 * weak reference to the view and computes once; if the view has no width yet, a one-shot
 * GlobalLayoutListener repeats the computation after layout.
 */
package com.ixlerel.dev425039.app710032;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
	protected int spanCount;

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
	
	protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public GlobalLayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

	    @SuppressWarnings("deprecation")
	    @Override
	    public final void onGlobalLayout() {
	    	final View view = recyclerView;
	        if (Build.VERSION.SDK_INT < 16) {
	            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        } else {
	            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        }
	        ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
	    }
	}
	
	protected final int computeSpanCount(int spans) {
		final RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView ==  null) {
			return spans;
		}
		
		if (recyclerView.getWidth() == 0) {
			// We haven't a width to compute the valid number of spans
			// Postpone
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(recyclerView));
			return spans;
		}

		final Context context = recyclerView.getContext();
		
		// Smaller screens keep the requested count unchanged.
		if (!DisplayUtils.isLargeScreen(context)) {
			recyclerView.getWidth();
			return spans;
		}
		
		final int desiredColumnWidth = DisplayUtils.getScreenWidth(context) / spans;
		final int totalWidth = recyclerView.getWidth();

		// Trying to find the spanCount (i.e, the number of columns in the grid view)
		// such that totalWidth/spanCount closely matches desiredColumnWidth
		int bestDiff = Integer.MAX_VALUE;
		int lastDiff = Integer.MAX_VALUE;
		int bestSpanCount = spans;

		final int MAX_SPANS = 9;
		// Tries spans through spans+8 and stops once the difference grows; with a 1200-wide screen
		// and spans 3 the target is 400, and a 2000-wide view gives diffs 266, 100, 0 and 67 for 3
		// to 6 columns, so 5 is chosen.
		for (int i = 0; i < MAX_SPANS; i++) {
			int candidateSpans = spans + i;
			int colWidth = totalWidth / candidateSpans;
			int diff = Math.abs(colWidth - desiredColumnWidth);
			if (diff < bestDiff) {
				bestSpanCount = candidateSpans;
				bestDiff = diff;
				lastDiff = diff;
			} else {
				if (diff > lastDiff) {
					break;
				}
				lastDiff = diff;
			}
		}

		return bestSpanCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		recyclerViewRef = new WeakReference<>(view);
		int spanCount = computeSpanCount(this.spanCount);
		super.setSpanCount(spanCount);
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		recyclerViewRef = new WeakReference<>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}
}

package com.mivorio.dev545411.app889172;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A GridLayoutManager implementation that can adjust the number of columns in
 * the grid to best fit the screen. The actual span count will be adjusted up
 * (not down) from the base count that is set.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
  /**
   * This holds the last value passed to setSpanCount. The adjusted count goes to the superclass
   * directly, so the base stays as set for later computations.
   */
  protected int baseSpanCount;
  protected WeakReference<RecyclerView> recyclerRef =
      new WeakReference<RecyclerView>(null);

  public ColumnGridLayoutManager(Context context, int base) {
    super(context, base);
  }

  /**
   * Computes a span count that makes cells in a grid as near the
   * target width (derived from the value set with
   * {@link com.mivorio.dev545411.app889172.ColumnGridLayoutManager#setSpanCount(int)}) as possible.
   *
   * @param base Base number of columns.
   * @return int Number of columns that brings the cell width as near the
   * target width as possible.
   */
  protected final int computeSpanCount(int base) {
    RecyclerView rv = recyclerRef.get();
    if (rv == null) {
      // With no attached RecyclerView, the base count is returned unchanged.
      return base;
    }

    // The view must be laid out before you embark on this optimization.
    if (rv.getWidth() == 0) {
      rv.getViewTreeObserver().addOnGlobalLayoutListener(
          new SpanCountUpdater(rv));
      return base;
    }

    Context context = rv.getContext();
    if (DisplayUtils.useAdaptiveColumns(context)) {
      int viewWidth = rv.getWidth();
      // Target cell width is the reference width divided by base. With reference 1200, base 3 and
      // view width 1600: 3 columns gives 533 (diff 133), 4 gives 400 (diff 0), 5 gives 320 (diff
      // 80), so the search stops and returns 4.
      int target = DisplayUtils.getReferenceGridWidth(context) / base;
      int bestSpanCount = base;
      int bestDiff = Integer.MAX_VALUE;
      int lastDiff = Integer.MAX_VALUE;

      // We're going to try up to 8 more columns than the base count.
      final int checks = 9;
      // Tries base through base+8 columns and stops at the first rising difference. Equal
      // differences keep searching but never replace the best.
      for (int i = 0; i < checks; i++) {
        int spanCount = base + i;
        int width = viewWidth / spanCount;
        int diff = Math.abs(width - target);
        if (diff < bestDiff) {
          // We're getting closer.
          bestDiff = diff;
          bestSpanCount = spanCount;
        } else if (diff > lastDiff) {
          // We're getting further away. The minimum will be between this and
          // the last candidate.
          break;
        }
        lastDiff = diff;
      }
      return bestSpanCount;
    } else {
      return base;
    }
  }

  @Override
  public void onAttachedToWindow(RecyclerView view) {
    super.onAttachedToWindow(view);
    // We need pointers to the RecyclerView.
    recyclerRef = new WeakReference<RecyclerView>(view);
    super.setSpanCount(computeSpanCount(baseSpanCount));
  }

  @Override
  public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);
    // Clear out the RecyclerView reference.
    recyclerRef = new WeakReference<RecyclerView>(null);
  }

  @Override
  public void setSpanCount(int base) {
    // Whenever a span count is set, save the value as the base span count.
    super.setSpanCount(base);
    baseSpanCount = base;
  }

  /**
   * A listener to update the span count once the RecyclerView is laid out.
   */
  protected final class SpanCountUpdater
      implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView attachedRecycler;

    public SpanCountUpdater(RecyclerView r) {
      attachedRecycler = r;
    }

    @Override
    public final void onGlobalLayout() {
      // Below API 16 only removeGlobalOnLayoutListener is available.
      RecyclerView rv = attachedRecycler;
      // The listener removes itself before updating so it fires only once.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        rv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
      ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(baseSpanCount));
    }
  }
}

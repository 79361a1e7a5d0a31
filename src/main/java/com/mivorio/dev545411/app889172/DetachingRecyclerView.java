/*
 * RecyclerView that drops its adapter each time it leaves the window.
 */
package com.mivorio.dev545411.app889172;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that removes the contained adapter when detached.
 */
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
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Passing true also removes and recycles the current item views, so after reattaching no
    // adapter is set until one is given again.
    swapAdapter(null, true);
  }
}

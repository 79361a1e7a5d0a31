/*
 * Gives grid code two facts about the screen: whether it is in landscape, and the pixel length of
 * its shorter side.
 */
package com.mivorio.dev545411.app889172;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts for sizing grids.
 */
public final class DisplayUtils {
  private DisplayUtils() { }

  /**
   * Column counts adapt only while the screen is wider than it is tall.
   */
  public static boolean useAdaptiveColumns(Context context) {
    return context.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * The width in pixels that a grid's base column count is made for: the screen's shorter side,
   * its width in portrait.
   */
  public static int getReferenceGridWidth(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // The minimum gives the same answer in both orientations, e.g. 320 for a 320x480 screen held
    // either way.
    return Math.min(metrics.widthPixels, metrics.heightPixels);
  }
}

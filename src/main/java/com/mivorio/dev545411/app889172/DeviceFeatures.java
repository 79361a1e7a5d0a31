/*
 * Decides whether wallpaper actions apply, by asking the app-wide WallpaperManager and reading the
 * platform version.
 */
package com.mivorio.dev545411.app889172;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device lets the app do.
 */
public final class DeviceFeatures {
  private DeviceFeatures() { }

  /**
   * True when the device has no wallpaper, or does not let this app set it.
   */
  public static boolean isWallpaperDisabled() {
    WallpaperManager wm = WallpaperManager.getInstance(MivorioApplication.getInstance());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return !wm.isWallpaperSupported() || !wm.isSetWallpaperAllowed();
    }
    // Before N only support is checked, and before M nothing is, so older devices always report
    // wallpaper as enabled.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wm.isWallpaperSupported();
  }
}

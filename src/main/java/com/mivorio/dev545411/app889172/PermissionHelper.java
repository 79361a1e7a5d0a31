/*
 * Helpers for the wallpaper flow. One checks the platform version for the set-as chooser, one
 * checks the permission that decides whether the fallback takes over, and the fallback itself only
 * shows a failure toast.
 */
package com.mivorio.dev545411.app889172;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Checks around the "set as wallpaper" flow.
 */
public final class PermissionHelper {
  private PermissionHelper() { }

  /**
   * The ATTACH_DATA "set as" chooser exists from Gingerbread on.
   */
  public static boolean supportsSetAsChooser() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
  }

  /**
   * Without SET_WALLPAPER the direct WallpaperManager write cannot work, so the fallback handles
   * the request instead.
   */
  public static boolean hasFallbackHandler() {
    // Reads the app-wide instance, so it must not run before the Application's onCreate.
    return ContextCompat.checkSelfPermission(MivorioApplication.getInstance(),
        Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED;
  }

  public static void handleFallback(Activity activity) {
    Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
  }
}

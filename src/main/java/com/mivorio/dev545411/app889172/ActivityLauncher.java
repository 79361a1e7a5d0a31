/*
 * Starts a screen by handing the intent straight to the given activity's startActivity.
 */
package com.mivorio.dev545411.app889172;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {
  private ActivityLauncher() { }

  public static void start(Activity from, Intent intent) {
    from.startActivity(intent);
  }
}

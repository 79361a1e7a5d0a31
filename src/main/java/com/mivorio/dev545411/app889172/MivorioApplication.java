/*
 * Publishes the running Application in a static field set in onCreate, so getInstance returns null
 * to any code that runs before then.
 */
package com.mivorio.dev545411.app889172;

import android.app.Application;

/**
 * The app's Application, reachable from code that has no Context of its own.
 */
public class MivorioApplication extends Application {
  private static MivorioApplication instance;

  public static MivorioApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }
}

/*
 * Keeps one process-wide cache of decoded asset drawables, keyed by asset path. On a hit,
 * loadDrawable returns the drawable at once. On a miss it starts the given ThumbnailLoadTask,
 * which reads the asset through getContext and stores its result through put on the main thread.
 */
package com.mivorio.dev545411.app889172;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Loads images from the app's assets and keeps the loaded drawables in a memory cache.
 */
public final class AdSession {
  private static AdSession instance;

  private final Context context;
  /**
   * Sized in kilobytes: an eighth of the memory the app may use.
   */
  private final LruCache<String, BitmapDrawable> cache =
      new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
          // Counts each entry in whole kilobytes, the same unit as the limit; e.g. a 300x400
          // bitmap at four bytes a pixel is 480000 bytes and counts as 468.
          return value.getBitmap().getByteCount() / 1024;
        }
      };

  private AdSession(Context context) {
    // Keeps the application context rather than the caller's, since the single instance outlives
    // whichever activity first asked for it.
    this.context = context.getApplicationContext();
  }

  public static synchronized AdSession getInstance(Context context) {
    if (instance == null) {
      instance = new AdSession(context);
    }
    return instance;
  }

  /**
   * Returns the drawable of the asset at once when it is cached. Otherwise starts the task, which
   * decodes it in the background, caches it and hands it to its view, and returns null.
   */
  public BitmapDrawable loadDrawable(String assetPath, ThumbnailLoadTask task) {
    BitmapDrawable drawable = cache.get(assetPath);
    if (drawable == null) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
    return drawable;
  }

  Context getContext() {
    return context;
  }

  void put(String assetPath, BitmapDrawable drawable) {
    cache.put(assetPath, drawable);
  }
}

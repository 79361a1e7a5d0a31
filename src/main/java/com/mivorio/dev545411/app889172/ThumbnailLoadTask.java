/*
 * Runs on the thread pool that AdSession.loadDrawable starts it on. doInBackground opens and
 * decodes the asset through the session's context. onPostExecute then runs on the main thread,
 * caches any non-null result and paints the view.
 */
package com.mivorio.dev545411.app889172;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread. The result goes to the session's cache, and to the view
 * only while the view's tag still names this asset: a recycled view may wait for another one.
 */
public class ThumbnailLoadTask extends AsyncTask<AdSession, Void, BitmapDrawable> {
  /**
   * Weak, so a pending task does not keep a closed screen's view alive.
   */
  private final WeakReference<ImageView> viewRef;
  private final String assetPath;
  private AdSession session;

  public ThumbnailLoadTask(ImageView view, String assetPath) {
    this.viewRef = new WeakReference<ImageView>(view);
    this.assetPath = assetPath;
  }

  @Override
  protected BitmapDrawable doInBackground(AdSession... sessions) {
    session = sessions[0];
    InputStream in = null;
    try {
      in = session.getContext().getAssets().open(assetPath);
      Bitmap bitmap = BitmapFactory.decodeStream(in);
      return bitmap == null ? null
          : new BitmapDrawable(session.getContext().getResources(), bitmap);
    } catch (IOException e) {
      // A missing or unreadable asset yields null, which onPostExecute ignores: nothing is cached
      // and the view stays as it was.
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // The bitmap is already decoded.
        }
      }
    }
  }

  @Override
  protected void onPostExecute(BitmapDrawable drawable) {
    if (drawable == null) {
      return;
    }
    // The cache is filled even when the view has moved on, so the next bind of this asset is a
    // hit.
    session.put(assetPath, drawable);
    ImageView view = viewRef.get();
    // e.g. a recycled cell now tagged with another path, or with its tag cleared by a cache hit,
    // is left untouched.
    if (view != null && assetPath.equals(view.getTag())) {
      view.setImageDrawable(drawable);
      view.setTag(null);
    }
  }
}

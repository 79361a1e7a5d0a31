/*
 * Test helpers that open the app's screens under Robolectric the way a user would, then read back
 * what they show. openGrid launches the launcher activity with background tasks run inline and
 * then idles the main looper, so finished image loads are already applied. openViewer builds on
 * openGrid: it taps a grid cell and starts the viewer from the intent that the tap recorded.
 * longPress and item find context menu entries by their resolved title, and the colour checks
 * compare a bitmap's centre pixel with the expected photo colour. Call idle after any step that
 * posts work to the main looper.
 */
package com.mivorio.dev545411.app889172;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Test helper: opens the screens as the app does and reads what they show. */
final class Screens {
  static final String PHOTOS = "Gallery184084/gallery_889172_545411_184084/";
  /** The colours of photo_01..03 and thumb_01..03. */
  static final int[] COLOURS = {0xFFC62828, 0xFF2E7D32, 0xFF1565C0};

  private Screens() { }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** The manifest's launcher activity, with image loads finished. */
  static Gallery184084 openGrid() {
    // Background decodes run at once, so each test sees their results after idle().
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // The intent comes from the package manager, so it carries the launcher action and category
    // that the manifest declares.
    Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    // setup() drives the activity through create, start, resume and visible before it is returned.
    Gallery184084 grid = (Gallery184084) Robolectric.buildActivity(Gallery184084.class, launch)
        .setup().get();
    // Background work already ran inline, but its results are posted to the main looper, so they
    // only land after this idle.
    idle();
    return grid;
  }

  /**
   * Gives null when no holder is laid out for that position, and callers such as openViewer would
   * then throw on itemView.
   */
  static RecyclerView.ViewHolder cell(Gallery184084 grid, int position) {
    RecyclerView recycler = grid.findViewById(R.id.recycler);
    return recycler.findViewHolderForAdapterPosition(position);
  }

  /** The viewer, started from the intent that a tap on the grid cell sends. */
  static ActivityController<Gallery184084_Content> openViewer(int position) {
    Gallery184084 grid = openGrid();
    // Under Robolectric, the startActivity from the cell's click handler launches nothing; it only
    // records the intent.
    cell(grid, position).itemView.performClick();
    // Takes the recorded intent off the queue. It gives null if the click started no activity.
    Intent intent = shadowOf(grid).getNextStartedActivity();
    ActivityController<Gallery184084_Content> viewer =
        Robolectric.buildActivity(Gallery184084_Content.class, intent).setup();
    idle();
    return viewer;
  }

  static void idle() {
    // Runs every task that has been posted to the paused main looper up to now.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The context menu that a long press on the view builds. */
  static Menu longPress(View view) {
    ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
    // createContextMenu fills the builder from the view's own and its listener's
    // onCreateContextMenu, as a real long press would.
    view.createContextMenu(menu);
    return menu;
  }

  static MenuItem item(Menu menu, int titleResId) {
    String title = app().getString(titleResId);
    for (int i = 0; i < menu.size(); i++) {
      // The title is matched as resolved text, so the check follows the current locale.
      // contentEquals also accepts styled CharSequence titles. The first match wins, and null
      // comes back when nothing matches.
      if (title.contentEquals(menu.getItem(i).getTitle())) {
        return menu.getItem(i);
      }
    }
    return null;
  }

  /** The wallpaper holds the photo, and the system's change broadcast shows the success toast. */
  static void assertWallpaperSetAndAnnounced(int colour) {
    WallpaperManager wallpaper = WallpaperManager.getInstance(app());
    assertColour(colour, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
    // The test sends the change broadcast itself, and the success toast is expected only once the
    // app has handled it.
    app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    idle();
    assertEquals(app().getString(R.string.wallpaper_set_successfully),
        ShadowToast.getTextOfLatestToast());
  }

  static void assertColour(int expected, Drawable drawable) {
    // Any drawable that is not a BitmapDrawable fails here with a ClassCastException instead of an
    // assertion message.
    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
    assertColour(expected, bitmap);
  }

  static void assertColour(int expected, Bitmap bitmap) {
    // Only the centre pixel is checked, and alpha is ignored. Each channel must be within 11: red
    // 0xC6 = 198 accepts 187 to 209, which absorbs scaling and decode rounding.
    int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
        Math.abs(Color.red(actual) - Color.red(expected)) < 12
            && Math.abs(Color.green(actual) - Color.green(expected)) < 12
            && Math.abs(Color.blue(actual) - Color.blue(expected)) < 12);
  }
}

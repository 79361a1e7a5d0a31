/*
 * The start command, not a test (surefire's default run leaves it out): does what Android does at
 * launch, under Robolectric. Run with: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.mivorio.dev545411.app889172;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the same runner and native graphics as the tests, so the screen draws real pixels into the
 * saved image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test
  public void launch() throws Exception {
    // The MAIN/LAUNCHER activity, as the manifest declares it.
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The class comes from the launch intent rather than being named, so whichever activity the
    // manifest marks as launcher is started.
    Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
        .asSubclass(Activity.class);
    // setup() drives create, start, post-create, resume and visible, as a real launch would.
    Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
    RecyclerView grid = activity.findViewById(R.id.recycler);
    int shown = 0;
    // Polls for up to ten seconds. Each round lets the main looper deliver finished background
    // decodes, then counts attached cells whose thumbnail has a drawable.
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idle();
      shown = 0;
      for (int i = 0; i < grid.getChildCount(); i++) {
        ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
        if (thumbnail.getDrawable() != null) {
          shown++;
        }
      }
      // Only attached cells are counted, so a list longer than the screen never matches and waits
      // out the full ten seconds.
      if (shown == grid.getAdapter().getItemCount()) {
        break;
      }
      // A short sleep gives the thread pool time to finish decodes between rounds.
      Thread.sleep(20);
    }
    View window = activity.getWindow().getDecorView();
    // The decor view's laid-out size covers the whole window, toolbar included.
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
        Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // A relative path, so the image lands under target in the directory the build runs from.
    try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The printed title and count let a run be checked without opening the image; the count is the
    // one from the last round.
    System.out.println("Toolbar title: "
        + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    System.out.println("Thumbnails shown: " + shown);
  }
}

/*
 * Checks the grid screen under Robolectric's default mdpi display, 320 px wide. The tests cover
 * the title and the absent Up arrow, the column count, cell size and spacing, thumbnail loading
 * and caching, and the tap that opens the viewer. They also cover the delayed callback that hides
 * the banner container again and the release of the adapter when the list leaves the window.
 */
package com.mivorio.dev545411.app889172;

import static com.mivorio.dev545411.app889172.Screens.COLOURS;
import static com.mivorio.dev545411.app889172.Screens.assertColour;
import static com.mivorio.dev545411.app889172.Screens.cell;
import static com.mivorio.dev545411.app889172.Screens.idle;
import static com.mivorio.dev545411.app889172.Screens.openGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
  @Test
  public void launcherShowsTitledGridOfSquareThumbnails() {
    Gallery184084 grid = openGrid();
    Toolbar toolbar = grid.findViewById(R.id.toolbar);
    assertEquals(grid.getString(R.string.Gallery184084_activity_title), toolbar.getTitle());
    // DISPLAY_HOME_AS_UP is set only when a parent class was found, so the launcher must have
    // none.
    assertFalse("the launcher has no parent", (grid.getSupportActionBar().getDisplayOptions()
        & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

    RecyclerView recycler = grid.findViewById(R.id.recycler);
    // One cell is expected per entry of the photo index array.
    int count = grid.getResources().getStringArray(R.array.Gallery184084_photo_index_files).length;
    assertEquals(count, recycler.getAdapter().getItemCount());
    // A 320 px wide screen: 106 px fits 3 and a bit, so 4 columns of 80 px.
    assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    ImageView first = cell(grid, 0).itemView.findViewById(R.id.thumbnail);
    assertEquals(80, first.getWidth());
    assertEquals(80, first.getHeight());
    // 4dp at mdpi between neighbouring cells.
    assertEquals(4, cell(grid, 1).itemView.getLeft() - cell(grid, 0).itemView.getRight());
  }

  @Test
  public void thumbnailsLoadTheirOwnAssetAndAreServedFromCacheAfterwards() {
    Gallery184084 grid = openGrid();
    // Each cell must show its own photo's colour, and a null tag means no load is still pending.
    for (int i = 0; i < COLOURS.length; i++) {
      ImageView thumbnail = cell(grid, i).itemView.findViewById(R.id.thumbnail);
      assertColour(COLOURS[i], thumbnail.getDrawable());
      assertNull("nothing pending", thumbnail.getTag());
    }

    RecyclerView recycler = grid.findViewById(R.id.recycler);
    ImageView loaded = cell(grid, 2).itemView.findViewById(R.id.thumbnail);
    // A fresh holder bound to position 2 must get the very drawable object already cached, not a
    // new decode, and no pending tag.
    RecyclerView.ViewHolder second = recycler.getAdapter().createViewHolder(recycler, 0);
    recycler.getAdapter().bindViewHolder(second, 2);
    ImageView again = second.itemView.findViewById(R.id.thumbnail);
    assertSame("served at once from the cache", loaded.getDrawable(), again.getDrawable());
    assertNull(again.getTag());
  }

  @Test
  public void tapOpensViewerAtThatPosition() {
    Gallery184084 grid = openGrid();
    // The tapped position must travel in the index_position extra, and the viewer must start with
    // CLEAR_TOP.
    cell(grid, 2).itemView.performClick();
    Intent intent = shadowOf(grid).getNextStartedActivity();
    assertEquals(Gallery184084_Content.class.getName(), intent.getComponent().getClassName());
    assertEquals(2, intent.getIntExtra("index_position", -1));
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }

  @Test
  public void bannerContainerGoesToTheAdStandInAtCreateAndAfterTheDelay() {
    Gallery184084 grid = openGrid();
    View ads = grid.findViewById(R.id.contentAdLayout);
    // Hidden already once creation is done.
    assertEquals(View.GONE, ads.getVisibility());
    // Shown again by hand, so that the delayed callback hiding it can be observed.
    ads.setVisibility(View.VISIBLE);
    // Two seconds covers the one-second AD_LOAD_DELAY_MS, so onDelayedAdLoad has run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(View.GONE, ads.getVisibility());
  }

  @Test
  public void detachedGridDropsItsAdapter() {
    Gallery184084 grid = openGrid();
    RecyclerView recycler = grid.findViewById(R.id.recycler);
    ((ViewGroup) recycler.getParent()).removeView(recycler);
    idle();
    assertNull(recycler.getAdapter());
  }
}

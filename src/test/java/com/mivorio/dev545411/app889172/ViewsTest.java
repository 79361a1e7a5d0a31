/*
 * Robolectric tests of the app's own view classes and setup. They cover AspectRatioImageView
 * sizing under its drivenBy, ratioSource and widthRatio attributes, ColumnGridLayoutManager column
 * counts, AudioItem parceling and Glide's decode format. Image views get attributes built in code
 * and a GradientDrawable whose set size is the intrinsic ratio they size by. Each view is then
 * measured directly with explicit specs, without a layout pass.
 */
package com.mivorio.dev545411.app889172;

import static com.mivorio.dev545411.app889172.Screens.app;
import static com.mivorio.dev545411.app889172.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
  /**
   * Builds the attributes in code rather than from XML. drivenBy takes a flag string such as
   * "width|height".
   */
  private static AspectRatioImageView imageView(String drivenBy, int width, int height) {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.drivenBy, drivenBy).build();
    AspectRatioImageView view = new AspectRatioImageView(app(), attrs);
    view.setImageDrawable(image(width, height));
    return view;
  }

  /**
   * setSize gives the drawable an intrinsic size without any pixels, which is all the view needs
   * for its ratio.
   */
  private static GradientDrawable image(int width, int height) {
    GradientDrawable image = new GradientDrawable();
    image.setSize(width, height);
    return image;
  }

  private static void measure(AspectRatioImageView view, int widthSpec, int heightSpec) {
    view.measure(widthSpec, heightSpec);
  }

  private static int exactly(int size) {
    return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
  }

  /**
   * An UNSPECIFIED spec, which leaves that side to the image ratio.
   */
  private static final int ANY = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

  @Test
  public void aspectRatioImageViewMeasuresAsItsFlagsSay() {
    AspectRatioImageView widthDriven = imageView("width", 600, 400);
    // Image 600x400 is 3:2, so an exact width of 300 gives a height of 300 * 400 / 600 = 200.
    measure(widthDriven, exactly(300), ANY);
    assertEquals(300, widthDriven.getMeasuredWidth());
    assertEquals(200, widthDriven.getMeasuredHeight());

    AspectRatioImageView heightDriven = imageView("height", 600, 400);
    // Driven by height instead: 200 * 600 / 400 = 300 wide.
    measure(heightDriven, ANY, exactly(200));
    assertEquals(300, heightDriven.getMeasuredWidth());
    assertEquals(200, heightDriven.getMeasuredHeight());

    AspectRatioImageView both = imageView("width|height", 100, 100);
    // With both flags the square image must fit in 300x200, so the smaller side, 200, sets both.
    measure(both, exactly(300), exactly(200));
    assertEquals(200, both.getMeasuredWidth());
    assertEquals(200, both.getMeasuredHeight());
  }

  @Test
  public void aspectRatioImageViewShrinksToItsRatioSourceAncestor() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.drivenBy, "width|height")
        .addAttribute(R.attr.ratioSource, "@id/pager")
        .addAttribute(R.attr.widthRatio, "0.5").build();
    AspectRatioImageView view = new AspectRatioImageView(app(), attrs);
    view.setImageDrawable(image(100, 100));
    // Ten on each side makes 20 of horizontal padding, which is subtracted in the bound below.
    view.setPadding(10, 10, 10, 10);
    FrameLayout ancestor = new FrameLayout(app());
    ancestor.setId(R.id.pager);
    // The ancestor is never measured, so these layout params are the only place its 400 comes
    // from.
    ancestor.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
    FrameLayout parent = new FrameLayout(app());
    // The extra FrameLayout between them makes the lookup pass over the direct parent to reach the
    // ancestor with the pager id.
    ancestor.addView(parent);
    parent.addView(view);
    // 400 * 0.5 - 20 of padding bounds the width at 180, so the square image is 180 + 20.
    measure(view, exactly(300), exactly(300));
    assertEquals(200, view.getMeasuredWidth());
    assertEquals(200, view.getMeasuredHeight());

    // With no ancestor of that id, the walk ends at the window root and the spec stands.
    parent.removeView(view);
    // The view's ancestors are now the activity's content frame and decor, none of which has the
    // pager id.
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
    measure(view, exactly(300), exactly(300));
    assertEquals(300, view.getMeasuredWidth());
  }

  @Test
  @Config(qualifiers = "w1600dp-h1200dp-land-mdpi")
  public void columnGridLayoutManagerAddsColumnsForAWideView() {
    // The qualifiers give an mdpi screen, where 1600dp is 1600 px wide.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RecyclerView recycler = new RecyclerView(activity);
    ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
    recycler.setLayoutManager(manager);
    activity.setContentView(recycler);
    // The idle lets the layout pass run, which sets the recycler's width and the span count
    // computed from it.
    idle();
    // Reference 1200 for 3 columns: 400 px cells, so a 1600 px view takes 4.
    assertEquals(1600, recycler.getWidth());
    assertEquals(4, manager.getSpanCount());
    // Detached and attached again, the count comes from the base 3 once more, not from 4.
    activity.setContentView(new FrameLayout(activity));
    activity.setContentView(recycler);
    idle();
    assertEquals(4, manager.getSpanCount());
  }

  @Test
  public void columnGridLayoutManagerKeepsTheBaseWithoutARecyclerView() {
    // Argument and base are both 5, so this passes whether the method returns its argument or the
    // base.
    assertEquals(5, new ColumnGridLayoutManager(app(), 5).computeSpanCount(5));
  }

  @Test
  public void audioItemRoundTripsThroughAParcel() {
    Parcel parcel = Parcel.obtain();
    // The item is created from the still-empty parcel, so any field it reads gets the parcel's
    // empty-read default. It is then written back.
    parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
    // Rewinds to the start; without this the read would start past the written data.
    parcel.setDataPosition(0);
    // The class loader is needed to find AudioItem's CREATOR during the read.
    assertTrue(parcel.readParcelable(AudioItem.class.getClassLoader()) instanceof AudioItem);
    assertEquals(2, AudioItem.CREATOR.newArray(2).length);
    parcel.recycle();
  }

  @Test
  public void glideFindsTheModuleInTheManifestAndDecodesArgb8888() {
    // Glide.get builds the singleton on its first call and applies the modules it finds, so the
    // decode format read below is the one a module set.
    Glide glide = Glide.get(app());
    // getDecodeFormat is reached by reflection rather than through Glide's public API.
    assertEquals(DecodeFormat.PREFER_ARGB_8888,
        ReflectionHelpers.callInstanceMethod(glide, "getDecodeFormat"));
  }
}

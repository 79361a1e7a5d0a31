/*
 * Checks the photo viewer screen, which Screens.openViewer opens at a given position. The tests
 * cover its title and page texts, the fitted photo size, Up back to the grid, and caption toggling
 * across pages and recreation. They also cover sharing and wallpaper saving from the options menu
 * and the photo's long-press menu, the storage permission flow, the direct WallpaperManager path
 * and the missing wallpaper items on a device without wallpaper. Pages are reached through the
 * pager adapter's fragmentRefs, so a page can be read only while its fragment is alive.
 */
package com.mivorio.dev545411.app889172;

import static com.mivorio.dev545411.app889172.GalleryActionsTest.asset;
import static com.mivorio.dev545411.app889172.GalleryActionsTest.picturesCopy;
import static com.mivorio.dev545411.app889172.Screens.COLOURS;
import static com.mivorio.dev545411.app889172.Screens.PHOTOS;
import static com.mivorio.dev545411.app889172.Screens.app;
import static com.mivorio.dev545411.app889172.Screens.assertColour;
import static com.mivorio.dev545411.app889172.Screens.assertWallpaperSetAndAnnounced;
import static com.mivorio.dev545411.app889172.Screens.idle;
import static com.mivorio.dev545411.app889172.Screens.item;
import static com.mivorio.dev545411.app889172.Screens.longPress;
import static com.mivorio.dev545411.app889172.Screens.openViewer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  /** The page's view, where the pager has it. */
  private static View page(Gallery184084_Content viewer, int position) {
    // Fails when the pager keeps no live fragment for the position, so only the current page and
    // its neighbours can be read.
    return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
  }

  /**
   * Returns the View visibility constant of the page's caption block.
   */
  private static int captions(Gallery184084_Content viewer, int position) {
    return page(viewer, position).findViewById(R.id.captionLayout).getVisibility();
  }

  private static Menu photoMenu(Gallery184084_Content viewer) {
    // Long-presses the photo of whichever page is current, which opens the context menu the
    // fragment registered.
    return longPress(page(viewer, viewer.viewPager.getCurrentItem()).findViewById(R.id.photo));
  }

  @Test
  public void opensAtTappedPhotoWithTitleCaptionAndFittedPhoto() {
    Gallery184084_Content viewer = openViewer(1).get();
    // The pager must start at the position given to openViewer.
    assertEquals(1, viewer.viewPager.getCurrentItem());
    assertEquals(viewer.getString(R.string.Gallery184084_activity_title),
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle());
    View page = page(viewer, 1);
    assertEquals(viewer.getResources().getStringArray(R.array.Gallery184084_photo_titles)[1],
        ((TextView) page.findViewById(R.id.title)).getText().toString());
    assertEquals(viewer.getResources().getStringArray(R.array.Gallery184084_photo_captions)[1],
        ((TextView) page.findViewById(R.id.caption)).getText().toString());
    AspectRatioImageView photo = page.findViewById(R.id.photo);
    assertColour(COLOURS[1], photo.getDrawable());
    // The 300x400 photo fits inside the wider page: its full height, at its own ratio.
    assertTrue(page.getWidth() * 4 > page.getHeight() * 3);
    // The height fills the page and the width is three quarters of it, within one pixel for
    // rounding; e.g. a 400 px tall page gives a 300 px wide photo.
    assertEquals(page.getHeight(), photo.getHeight());
    assertEquals(page.getHeight() * 3 / 4.0, photo.getWidth(), 1);

    // idle lets the pager settle on page 2 before its title is read.
    viewer.viewPager.setCurrentItem(2);
    idle();
    assertEquals(viewer.getResources().getStringArray(R.array.Gallery184084_photo_titles)[2],
        ((TextView) page(viewer, 2).findViewById(R.id.title)).getText().toString());
  }

  @Test
  public void upReturnsToTheGrid() {
    Gallery184084_Content viewer = openViewer(0).get();
    // A bare menu item with android.R.id.home is enough to reach the base activity's Up handling.
    assertTrue(viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    Intent up = shadowOf(viewer).getNextStartedActivity();
    // The grid must be the started parent, with CLEAR_TOP, and the viewer must be finishing.
    assertEquals(Gallery184084.class.getName(), up.getComponent().getClassName());
    assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertTrue(viewer.isFinishing());
  }

  @Test
  public void captionsToggleLivePagesLaterPagesAndSurviveRecreation() {
    ActivityController<Gallery184084_Content> controller = openViewer(0);
    Gallery184084_Content viewer = controller.get();
    assertEquals(View.VISIBLE, captions(viewer, 0));
    // One toggle from the options menu must reach both live pages.
    shadowOf(viewer).clickMenuItem(R.id.captions);
    assertEquals(View.GONE, captions(viewer, 0));
    assertEquals("the other live page", View.GONE, captions(viewer, 1));
    viewer.viewPager.setCurrentItem(2);
    idle();
    // Page 2 is made after the toggle and must take the hidden state from its arguments.
    assertEquals("a page made after the toggle", View.GONE, captions(viewer, 2));

    // recreate destroys and rebuilds the activity. The restored current page must still show
    // captions hidden, and a further toggle must show them again.
    viewer = controller.recreate().get();
    idle();
    assertEquals(View.GONE, captions(viewer, viewer.viewPager.getCurrentItem()));
    shadowOf(viewer).clickMenuItem(R.id.captions);
    assertEquals(View.VISIBLE, captions(viewer, viewer.viewPager.getCurrentItem()));
  }

  @Test
  public void shareFromMenuAndPhotoLongPressSendsReadableCopy() throws Exception {
    Gallery184084_Content viewer = openViewer(2).get();
    Menu options = shadowOf(viewer).getOptionsMenu();
    // The share item must carry an icon.
    assertNotNull(options.findItem(R.id.share).getIcon());
    shadowOf(viewer).clickMenuItem(R.id.share);
    assertSharesPhoto(viewer, 2);

    assertEquals(viewer.getString(R.string.photo_context_menu_title),
        ((com.android.internal.view.menu.ContextMenuBuilder) photoMenu(viewer)).getHeaderTitle());
    viewer.onContextItemSelected(item(photoMenu(viewer), R.string.photo_context_menu_share));
    assertSharesPhoto(viewer, 2);
  }

  /**
   * Checks that the next started activity is a chooser around a SEND whose stream belongs to the
   * app's provider, grants read access and reads back the asset's bytes.
   */
  private static void assertSharesPhoto(Gallery184084_Content viewer, int position)
      throws Exception {
    Intent chooser = shadowOf(viewer).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // Without this flag the receiving app could not open the provider URI.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(app().getPackageName() + ".provider", stream.getAuthority());
    try (InputStream in = app().getContentResolver().openInputStream(stream)) {
      // Positions map to file numbers one higher, e.g. position 2 reads photo_03.jpg; this only
      // holds for single-digit file numbers.
      assertArrayEquals(asset(PHOTOS + "photo_0" + (position + 1) + ".jpg"), in.readAllBytes());
    }
  }

  @Test
  public void wallpaperFromMenuAndLongPressSavesCopyAndOffersSetAs() throws Exception {
    shadowOf(app()).grantPermissions(STORAGE);
    Gallery184084_Content viewer = openViewer(1).get();
    // Position 1 saves photo_02.jpg as the first copy.
    shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
    assertArrayEquals(asset(PHOTOS + "photo_02.jpg"),
        Files.readAllBytes(picturesCopy("wallpaper.jpg").toPath()));
    // The next started activity is the chooser; its EXTRA_INTENT is the ATTACH_DATA for the media
    // store row.
    Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
    assertTrue(setAs.getData().toString().startsWith("content://media/"));

    // The long-press route saves again, so the copy goes to the second name.
    viewer.onContextItemSelected(item(photoMenu(viewer), R.string.photo_context_menu_wallpaper));
    assertTrue(picturesCopy("wallpaper1.jpg").exists());
  }

  @Test
  public void wallpaperAsksForStorageThenResumesOnGrant() {
    // Makes the app show its rationale dialog before any request.
    shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    Gallery184084_Content viewer = openViewer(0).get();
    shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Negative must lead to no request.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertNull(shadowOf(viewer).getLastRequestedPermission());

    shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
    ((AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // Positive must lead to the request with code 2.
    assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

    shadowOf(app()).grantPermissions(STORAGE);
    // A granted result, with the grant also on the shadow, must save the copy.
    viewer.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {0});
    assertTrue(picturesCopy("wallpaper.jpg").exists());
  }

  @Test
  public void withoutSetAsAppThePhotoGoesStraightToWallpaperManager() {
    shadowOf(app()).grantPermissions(STORAGE, Manifest.permission.SET_WALLPAPER);
    // As in the grid test, no set-as app resolves and SET_WALLPAPER is granted, so the third photo
    // goes straight to the system wallpaper.
    shadowOf(app()).checkActivities(true);
    Gallery184084_Content viewer = openViewer(2).get();
    shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
    assertWallpaperSetAndAnnounced(COLOURS[2]);
  }

  @Test
  public void deviceWithoutWallpaperGetsNoWallpaperItems() {
    // With wallpaper unsupported, isWallpaperDisabled is true at this SDK level. Both menus must
    // drop their wallpaper items while keeping captions and share.
    shadowOf(WallpaperManager.getInstance(app())).setIsWallpaperSupported(false);
    Gallery184084_Content viewer = openViewer(0).get();
    assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
    assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions));
    assertNull(item(photoMenu(viewer), R.string.photo_context_menu_wallpaper));
    assertNotNull(item(photoMenu(viewer), R.string.photo_context_menu_share));
  }
}

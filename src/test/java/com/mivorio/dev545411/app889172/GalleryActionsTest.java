/*
 * Drives the grid's long-press menu under Robolectric and checks what each action produces. The
 * actions cover share intents, content-provider reads, saved copies in the public Pictures folder,
 * the storage permission request and rationale dialog, and the direct WallpaperManager path.
 * Helpers in Screens open the grid, find cells and menu items and let the main looper run. asset
 * and picturesCopy give the expected bytes and the saved files' locations, and PhotoViewerTest
 * reuses them. The tests expect fresh state each time, so numbered copies start again at
 * wallpaper.jpg.
 */
package com.mivorio.dev545411.app889172;

import static com.mivorio.dev545411.app889172.Screens.COLOURS;
import static com.mivorio.dev545411.app889172.Screens.PHOTOS;
import static com.mivorio.dev545411.app889172.Screens.app;
import static com.mivorio.dev545411.app889172.Screens.assertWallpaperSetAndAnnounced;
import static com.mivorio.dev545411.app889172.Screens.cell;
import static com.mivorio.dev545411.app889172.Screens.idle;
import static com.mivorio.dev545411.app889172.Screens.item;
import static com.mivorio.dev545411.app889172.Screens.longPress;
import static com.mivorio.dev545411.app889172.Screens.openGrid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActionsTest {
  /**
   * The only permission the save path asks for; tests grant it on the application shadow before or
   * after opening the grid.
   */
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  /**
   * Root of the app's provider URIs; appending an asset path, e.g. PHOTOS plus photo_02.jpg, names
   * that asset.
   */
  private static final String PROVIDER =
      "content://com.mivorio.dev545411.app889172.provider.FileAssetProvider/";

  /**
   * Reads a whole asset through the real AssetManager; every shared or saved copy must match these
   * bytes.
   */
  static byte[] asset(String path) throws IOException {
    try (InputStream in = app().getAssets().open(path)) {
      return in.readAllBytes();
    }
  }

  /**
   * Where a saved wallpaper copy is expected: a fixed subfolder of the public Pictures directory
   * plus the given file name.
   */
  static File picturesCopy(String name) {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Teen Outfit Ideas 2019/" + name);
  }

  /**
   * Opens the context menu on the cell at position, picks the item with that title and requires
   * the activity to report it handled.
   */
  private static void choose(Activity activity, int position, int titleResId) {
    // The cast fails for any other activity, so this helper serves only the grid.
    Menu menu = longPress(cell((Gallery184084) activity, position).itemView);
    assertTrue(activity.onContextItemSelected(item(menu, titleResId)));
  }

  @Test
  public void longPressSharesAssetThatTheReceivingAppCanRead() throws Exception {
    Gallery184084 grid = openGrid();
    Menu menu = longPress(cell(grid, 1).itemView);
    // Besides share, the menu must show the header title and a wallpaper item; only share is
    // chosen here.
    assertEquals(app().getString(R.string.photo_context_menu_title),
        ((ContextMenuBuilder) menu).getHeaderTitle());
    assertNotNull(item(menu, R.string.photo_context_menu_wallpaper));
    assertTrue(grid.onContextItemSelected(item(menu, R.string.photo_context_menu_share)));
    // The share is wrapped in a chooser; the SEND intent itself is the chooser's EXTRA_INTENT.
    Intent chooser = shadowOf(grid).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(grid.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // Position 1 is photo_02.jpg, because positions count from 0 and file numbers from 01.
    assertEquals(Uri.parse(PROVIDER + PHOTOS + "photo_02.jpg"), stream);

    // Reading through the application's resolver, as a receiving app would, must give exactly the
    // raw asset bytes.
    ContentResolver receiver = app().getContentResolver();
    try (AssetFileDescriptor afd = receiver.openAssetFileDescriptor(stream, "r");
        InputStream in = afd.createInputStream()) {
      assertArrayEquals(asset(PHOTOS + "photo_02.jpg"), in.readAllBytes());
    }
  }

  @Test
  public void providerDescribesAndOpensAssetsAndRefusesMissingOnes() throws Exception {
    ContentResolver resolver = app().getContentResolver();
    Uri photo = Uri.parse(PROVIDER + PHOTOS + "photo_03.jpg");
    assertEquals("image/jpeg", resolver.getType(photo));
    // A query with a null projection must still give the openable columns: the display name as the
    // last path segment, the size as the asset's byte length, and mime_type.
    try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals("photo_03.jpg",
          cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      assertEquals(asset(PHOTOS + "photo_03.jpg").length,
          cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
      assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
    }
    try (AssetFileDescriptor afd = resolver.openTypedAssetFileDescriptor(photo, "image/*", null);
        InputStream in = afd.createInputStream()) {
      assertArrayEquals(asset(PHOTOS + "photo_03.jpg"), in.readAllBytes());
    }

    Uri missing = Uri.parse(PROVIDER + PHOTOS + "nothing.jpg");
    try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
      // For a missing asset the query still returns a cursor, but without a size column.
      assertEquals("an unknown size is left out", -1, cursor.getColumnIndex(OpenableColumns.SIZE));
    }
    try {
      // Opening a missing asset must throw FileNotFoundException, with the unable_to_open_file
      // string formatted with the URI as its message.
      resolver.openAssetFileDescriptor(missing, "r");
      fail();
    } catch (FileNotFoundException e) {
      assertEquals(app().getString(R.string.unable_to_open_file, missing), e.getMessage());
    }
  }

  @Test
  public void wallpaperWithStorageAccessSavesNumberedCopiesAndOffersSetAs() throws Exception {
    // Granted before the grid opens, so choosing wallpaper saves at once without any permission
    // request.
    shadowOf(app()).grantPermissions(STORAGE);
    Gallery184084 grid = openGrid();
    choose(grid, 0, R.string.photo_context_menu_wallpaper);
    // Position 0 saves photo_01.jpg as wallpaper.jpg.
    assertArrayEquals(asset(PHOTOS + "photo_01.jpg"),
        Files.readAllBytes(picturesCopy("wallpaper.jpg").toPath()));
    Intent chooser = shadowOf(grid).getNextStartedActivity();
    assertEquals(grid.getString(R.string.set_as_chooser_title),
        chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
    // The set-as intent points at the saved copy's media store row, not at the provider URI.
    assertTrue("a MediaStore row", setAs.getData().toString().startsWith("content://media/"));

    // A second save, of position 1, is written to wallpaper1.jpg.
    choose(grid, 1, R.string.photo_context_menu_wallpaper);
    assertArrayEquals(asset(PHOTOS + "photo_02.jpg"),
        Files.readAllBytes(picturesCopy("wallpaper1.jpg").toPath()));
  }

  @Test
  public void wallpaperWithoutStorageAccessAsksFirst() {
    Gallery184084 grid = openGrid();
    // Without the grant, choosing wallpaper requests storage with request code 2 instead of
    // saving.
    choose(grid, 2, R.string.photo_context_menu_wallpaper);
    assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    assertArrayEquals(new String[] {STORAGE},
        shadowOf(grid).getLastRequestedPermission().requestedPermissions);

    // A denied answer saves nothing; a granted one resumes at the chosen photo.
    grid.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {-1});
    // -1 is PERMISSION_DENIED, so nothing may be written.
    assertFalse(picturesCopy("wallpaper.jpg").exists());
    shadowOf(app()).grantPermissions(STORAGE);
    // 0 is PERMISSION_GRANTED; the grant is also set on the shadow just before.
    grid.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {0});
    // The resumed save writes the first copy and then starts the set-as chooser.
    assertTrue(picturesCopy("wallpaper.jpg").exists());
    assertNotNull(shadowOf(grid).getNextStartedActivity());
  }

  @Test
  public void rationaleDialogRequestsOnOkOnly() {
    // Makes the app show its rationale dialog before any request.
    shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    Gallery184084 grid = openGrid();
    choose(grid, 0, R.string.photo_context_menu_wallpaper);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The negative button must close the dialog without a request; idle lets the click's posted
    // work run.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertNull(shadowOf(grid).getLastRequestedPermission());

    // Choosing again shows the dialog anew; its positive button must lead to the request with code
    // 2.
    choose(grid, 0, R.string.photo_context_menu_wallpaper);
    ((AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
  }

  @Test
  public void withoutSetAsAppThePhotoGoesStraightToWallpaperManager() {
    // With SET_WALLPAPER granted, hasFallbackHandler is false, so the direct write is taken.
    shadowOf(app()).grantPermissions(STORAGE, Manifest.permission.SET_WALLPAPER);
    // checkActivities makes startActivity throw for intents that nothing resolves, so no set-as
    // app exists.
    shadowOf(app()).checkActivities(true);
    Gallery184084 grid = openGrid();
    choose(grid, 1, R.string.photo_context_menu_wallpaper);
    // The system wallpaper must hold the second photo's colour, and a toast must confirm the
    // change.
    assertWallpaperSetAndAnnounced(COLOURS[1]);
    // The toast shows once; later changes stay silent.
    app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    idle();
    // Exactly one toast overall: the broadcast sent after the set must not add another.
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void withoutSetAsAppOrWallpaperPermissionTheFallbackReportsFailure() {
    // Storage is granted but not SET_WALLPAPER, so hasFallbackHandler is true and handleFallback
    // shows the failure toast.
    shadowOf(app()).grantPermissions(STORAGE);
    shadowOf(app()).checkActivities(true);
    Gallery184084 grid = openGrid();
    choose(grid, 1, R.string.photo_context_menu_wallpaper);
    // No system wallpaper bitmap may have been set.
    assertNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
    assertEquals(grid.getString(R.string.failed_to_set_wallpaper),
        ShadowToast.getTextOfLatestToast());
  }
}

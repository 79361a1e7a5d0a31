/*
 * Shows the gallery's bundled asset photos one per page in a ViewPager, starting at the index
 * passed in the launching intent, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. PhotoPagerAdapter builds a PhotoViewerFragment per position from three
 * parallel string arrays and keeps weak references to the live fragments so a caption change can
 * reach every loaded page. Sharing copies the asset to private storage and exposes it through a
 * file provider, while wallpaper either streams the asset straight to WallpaperManager or saves a
 * public copy, registers it in MediaStore and opens a Set-as chooser. The caption flag survives
 * recreation through the saved-state bundle, and the wallpaper receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.mivorio.dev545411.app889172;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev545411.app889172.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen pager over the photos listed in R.array.Gallery184084_photo_files, with a caption
 * toggle, share and set-as-wallpaper actions; page callbacks arrive in the OnPageChangeListener
 * methods near the end.
 */
public class Gallery184084_Content extends
		MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Shared by all instances and read by isParentReachable to check which style is in use.
	 */
	private static MivorioActivity.StyleResolver styleResolver = new MivorioActivity.StyleResolver();
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int selectedIndex = -1;
	/**
	 * When true, onCreate jumps to the page index carried in the launch intent's "index_position"
	 * extra.
	 */
	private boolean handleIntentIndex = true;
	/**
	 * Wallpaper actions are offered only when the device does not report wallpaper as disabled;
	 * the options menu, the context menu and setPhotoAsWallpaper all check this flag.
	 */
	private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or when
	 * WallpaperSetReceiver shows its success toast, so the chooser path produces no toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Current caption visibility, flipped by the captions menu item, saved under "CaptionState"
	 * and handed to each new fragment.
	 */
	private boolean captionsVisible = captionsEnabled;
	private AdSession adSession = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setToolbarTitle( R.string.Gallery184084_activity_title );
		// A restored bundle wins, and a missing key falls back to visible.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState
					.getBoolean( "CaptionState", true );
		else
			captionsVisible = captionsEnabled;
		adSession = AdSession.getInstance(this);

		// The receiver only reacts while wallpaperPending is set, so wallpaper changes from
		// elsewhere are ignored.
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED );
		this.registerReceiver( this.wallpaperReceiver, filter );

		pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );
		viewPager = findViewById( R.id.pager );
		// 16 dp between pages converted to pixels for this screen, e.g. 32 px at a density of 2.0.
		viewPager.setPageMargin( (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics() ) );
		viewPager.setAdapter( pagerAdapter );
		viewPager.setOnPageChangeListener( this );
		if (handleIntentIndex)
		{
			Bundle extras = getIntent().getExtras();
			int selectedIndex = -1;
			if (extras != null)
				selectedIndex = extras.getInt( "index_position", -1 );

			// -1 means no extra was given, leaving the pager on its first page; smooth scrolling
			// is off so the jump is instant.
			if (selectedIndex != -1)
				viewPager.setCurrentItem( selectedIndex, false );
		}
		// The banner goes into contentAdLayout, and onDelayedAdLoad repeats the same call later.
		AdBannerLoader.load( this, findViewById( R.id.contentAdLayout),
				AdPlacement.CONTENT );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.photo_viewer_options_menu, menu );
		// Items for disabled features are removed from the inflated menu rather than hidden.
		if (menu != null)
		{
			if (!captionsEnabled)
				menu.removeItem( R.id.captions );
			if (!wallpaperEnabled)
				menu.removeItem( R.id.set_as_wallpaper );
		}
		if (shareEnabled)
		{
			// Share is added in code instead of coming from the menu resource, and is pinned to
			// the toolbar with its icon.
			MenuItem shareMenuItem = menu.add( Menu.NONE, R.id.share, Menu.NONE,
					R.string.options_menu_share );
			if (shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdBannerLoader.load( this, findViewById( R.id.contentAdLayout ),
				AdPlacement.CONTENT );
	}

	private Uri savePhotoToPictures( int selectedItem, boolean asWallpaper )
	{
		// getPhotoPath gives an empty string for an invalid index, which ends the save with null.
		String assetPath = getPhotoPath( selectedItem );
		if (assetPath == "")
			return null;
		Uri assetUrl = Uri.parse( assetPath );
		if (assetUrl == null)
			return null;
		// The target name comes from the asset's last path segment; e.g. for an asset "beach.jpg"
		// in wallpaper mode the extension ".jpg" is kept and the base becomes "wallpaper".
		String fileName = assetUrl.getLastPathSegment();
		String fileExtension = fileName.substring( fileName.lastIndexOf( "." ) );
		String fileBaseName;
		if (asWallpaper)
		{
			if (fileName == null || "".equals( fileName ))
			{
				fileBaseName = "wallpaper";
				fileExtension = ".jpg";
			}
			else
			{
				fileExtension = fileName.substring( fileName.lastIndexOf( "." ) );
				fileBaseName = "wallpaper";
			}
		}
		else
		{
			if (fileName == null || "".equals( fileName ))
			{
				fileBaseName = "image";
				fileExtension = ".jpg";
			}
			else
			{
				fileBaseName = fileName;
			}
		}
		// Copies land in a fixed app subfolder of the public Pictures directory, or of external
		// storage's Pictures folder before Froyo, and the folder is created when missing.
		File picturesDir = new File(
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? Environment
						.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES )
						+ File.separator + "Teen Outfit Ideas 2019"
						: Environment.getExternalStorageDirectory()
								+ File.separator + "Pictures" + File.separator
								+ "Teen Outfit Ideas 2019" );
		if (!picturesDir.exists())
			picturesDir.mkdirs();
		String baseFilePath = picturesDir.getAbsolutePath();
		if (baseFilePath != null)
		{
			String targetPath = buildUniqueFileUrl( baseFilePath, fileBaseName,
					fileExtension );
			File targetFilePath = null;
			assetUrl = targetPath != null ? Uri.parse( targetPath ) : null;
			if (assetUrl != null)
				targetFilePath = new File( assetUrl.getPath() );
			if (targetFilePath != null)
			{
				try
				{
					// The asset is opened through a file descriptor and copied with copyStream,
					// then the media scanner broadcast asks the system to index the new file so
					// MediaStore can find it.
					copyStream( getResources().getAssets().openFd( assetPath ),
							targetFilePath );
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUrl );
					sendBroadcast( mediaScanIntent );
				}
				catch (IOException e)
				{
					// A failed copy is only printed; the target URI is still returned.
					e.printStackTrace();
				}
			}
		}
		else
			assetUrl = null;
		return assetUrl;
	}

	private static String buildUniqueFileUrl( String basePath, String name,
			String extension )
	{
		String fileName = name + extension;
		File file = new File( basePath, fileName );
		int count = 0;
		while (file.exists())
		{
			fileName = name + ++count + extension;
			file = new File( basePath, fileName );
		}
		return "file://" + basePath + File.separator + fileName;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch (item.getItemId())
		{
			case R.id.captions:
				// The current page is refreshed with force set to true, and every other live
				// fragment found through the adapter's weak references gets force false; destroyed
				// or collected pages are skipped because their reference yields null.
				captionsVisible = !captionsVisible;
				int selectedItem = viewPager.getCurrentItem();
				refreshPhotoFragment( selectedItem, captionsVisible, true );
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					Fragment fragment = null;
					WeakReference<Fragment> refObj = pagerAdapter.fragmentRefs
							.get( i );
					if (refObj != null)
						fragment = refObj.get();
					PhotoViewerFragment fragmentByPos = (PhotoViewerFragment) fragment;
					if (i != selectedItem && fragmentByPos != null)
						fragmentByPos.setCaptionVisible( captionsVisible, false );
				}
				return true;
			case R.id.share:
				// createShareChooser returns null when sharing is off or the copy fails, and then
				// nothing starts.
				Intent shareChooser = createShareChooser( viewPager.getCurrentItem() );
				if (shareChooser != null)
					startActivity( shareChooser );
				return true;
			case R.id.set_as_wallpaper:
				applyWallpaperWithPermission();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	private void applyWallpaperWithPermission()
	{
		// The same code is matched in onRequestPermissionsResult, which resumes the wallpaper
		// action once access is granted.
		int permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission( this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED)
		{
			// When the system says a rationale is due, the request waits until the user presses OK
			// in the explanation dialog.
			if (ActivityCompat.shouldShowRequestPermissionRationale( this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE ))
			{
				String message = getString( R.string.file_save_permission_request );
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick( DialogInterface dialog,
							int which )
					{
						// Any button other than the positive one just closes the dialog.
						if (which != DialogInterface.BUTTON_POSITIVE)
							return;
						ActivityCompat.requestPermissions( Gallery184084_Content.this,
								new String[]
								{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
								permissionRequestCode );
					}
				};
				new AlertDialog.Builder( Gallery184084_Content.this ).setMessage( message )
						.setPositiveButton( android.R.string.ok, listener )
						.setNegativeButton( android.R.string.cancel, listener ).create().show();
				return;
			}
			ActivityCompat.requestPermissions( Gallery184084_Content.this,
					new String[]
					{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode );
			return;
		}
		// With the permission already held, the wallpaper is set straight away.
		setPhotoAsWallpaper( viewPager.getCurrentItem() );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode,
			String[] permissions, int[] grantResults )
	{
		switch (requestCode)
		{
			case 2:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Uses whichever page is current when the result arrives, which may differ
					// from the page where the action was chosen.
					setPhotoAsWallpaper( viewPager.getCurrentItem() );
				}
				return;
			default:
				break;
		}
		// Other request codes go to the superclass.
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo );
		menu.setHeaderTitle( R.string.photo_context_menu_title );
		// Group ids tell the items apart: Menu.FIRST is wallpaper, Menu.FIRST + 2 is share, and
		// onContextItemSelected switches on the same ids.
		if (wallpaperEnabled)
			menu.add( Menu.FIRST, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper );
		if (shareEnabled)
			menu.add( Menu.FIRST + 2, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share );
	}

	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		int selectedItem = viewPager.getCurrentItem();
		if (selectedItem != -1)
		{
			// A handled group consumes the click by returning true, while unknown groups go to the
			// superclass.
			switch (item.getGroupId())
			{
				case Menu.FIRST:
					if (wallpaperEnabled)
						applyWallpaperWithPermission();
					break;
				// Menu.FIRST + 1 is never added by onCreateContextMenu; it is consumed without
				// action.
				case Menu.FIRST + 1:
					break;
				case Menu.FIRST + 2:
				{
					if (shareEnabled)
					{
						Intent shareChooser = createShareChooser( selectedItem );
						if (shareChooser != null)
							startActivity( shareChooser );
					}
					break;
				}
				default:
					return super.onContextItemSelected( item );
			}
			return true;
		}

		return super.onContextItemSelected( item );
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		this.unregisterReceiver( this.wallpaperReceiver );
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	/**
	 * Maps a pager position to an asset path by prefixing the photo array's file name with the
	 * gallery's asset folder. An index outside the array or an empty entry gives an empty string,
	 * and each caller in this class treats that as no photo.
	 */
	private String getPhotoPath( int selectedItem )
	{
		String[] photoFileNames = getResources().getStringArray(
				R.array.Gallery184084_photo_files );
		if (selectedItem < 0 || selectedItem >= photoFileNames.length
				|| photoFileNames[selectedItem] == "")
			return "";
		return ("Gallery184084/gallery_889172_545411_184084/") + photoFileNames[selectedItem];
	}

	/**
	 * Does nothing when wallpaper is disabled.
	 */
	private void setPhotoAsWallpaper( int selectedItem )
	{
		if (wallpaperEnabled)
		{
			// Before Gingerbread the wallpaper is set directly from the asset stream.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !PermissionHelper.supportsSetAsChooser())
			{
				// Direct path: the asset stream is handed to WallpaperManager, and
				// wallpaperPending lets WallpaperSetReceiver confirm success with a toast; an
				// IOException clears the flag and shows a failure toast instead.
				String assetFile = getPhotoPath( selectedItem );
				if (assetFile != "")
				{
					try
					{
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets()
								.open( assetFile );
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance( this );
						wallpaperManager.setStream( inputStream );
						inputStream.close();

						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText( this,
								R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG )
								.show();
					}
				}
			}
			else if (!wallpaperEnabled)
				return;
			else
			{
				// Chooser path: a public copy named "wallpaper" is saved, then MediaStore is
				// queried by its absolute file path to get a content URI.
				String assetFile = getPhotoPath( selectedItem );
				if (assetFile != "")
				{
					Uri assetUrl = savePhotoToPictures( selectedItem,
							wallpaperEnabled );
					File tempFile = new File( assetUrl.getPath() );
					String filePath = tempFile.getAbsolutePath();
					Cursor cursor = getContentResolver()
							.query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[]
									{ MediaStore.Images.ImageColumns._ID },
									MediaStore.Images.ImageColumns.DATA
											+ "=? ", new String[]
									{ filePath }, null );
					if (cursor != null && cursor.moveToFirst())
					{
						// An existing row gives the external images URI with the id appended, e.g.
						// id 42 yields .../images/media/42.
						int id = cursor
								.getInt( cursor
										.getColumnIndex( MediaStore.MediaColumns._ID ) );
						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						assetUrl = Uri.withAppendedPath( baseUri,
								String.valueOf( id ) );
					}
					else if (tempFile.exists())
					{
						// With no row but the file on disk, a new MediaStore row is inserted for
						// it; with neither, the URI becomes null and no chooser is shown.
						ContentValues values = new ContentValues();
						values.put( MediaStore.Images.Media.DATA, filePath );
						assetUrl = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values );
					}
					else
						assetUrl = null;
					// The cursor is closed only after the id has been read from it.
					if (cursor != null)
						cursor.close();
					if (assetUrl != null)
					{
						// ACTION_ATTACH_DATA with an image type lets the user pick an app that
						// applies the picture, and the grant flags give that app access to the
						// content URI.
						Intent intent = new Intent(
								Intent.ACTION_ATTACH_DATA );
						intent.setDataAndType( assetUrl, "image/*" );
						intent.putExtra( "mimeType", "image/*" );
						intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
						Intent chooserIntent = Intent.createChooser( intent,
								getString( R.string.set_as_chooser_title ) );
						chooserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						getActivityTitleForAnalytics();
						try
						{
							startActivity( chooserIntent );
						}
						catch (ActivityNotFoundException e)
						{
							
							// When no activity handles the chooser, PermissionHelper's fallback
							// handler takes over if one exists; otherwise the asset is streamed to
							// WallpaperManager as on the direct path.
							if (PermissionHelper.hasFallbackHandler())
							{
								PermissionHelper.handleFallback( this );
								return;
							}
							try
							{
								if (assetFile != "")
								{
									try
									{
										wallpaperPending = true;
										InputStream inputStream = getResources()
												.getAssets().open( assetFile );
										WallpaperManager wallpaperManager = WallpaperManager
												.getInstance( this );
										wallpaperManager
												.setStream( inputStream );
										inputStream.close();

										getActivityTitleForAnalytics();
										return;
									}
									catch (IOException ex)
									{
										wallpaperPending = false;
										Toast.makeText( this,
												R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG ).show();
										return;
									}
								}
								return;
							}
							catch (NullPointerException ex)
							{
								return;
							}
						}
						return;
					}
				}
				return;
			}
		}
	}

	protected String getActivityTitleForAnalytics()
	{
		return getString( R.string.Gallery184084_activity_title );
	}

	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected void setContentView()
	{
		setContentView( R.layout.photo_main );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// Stored under the same key that onCreate and onRestoreInstanceState read.
		if (outState != null)
			outState.putBoolean( "CaptionState", captionsVisible );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		// The caption flag is set before the superclass restore runs.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState
					.getBoolean( "CaptionState", true );
		super.onRestoreInstanceState( savedInstanceState );
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	protected boolean isParentReachable()
	{
		// True only when the style resolver reports the "material" style for this activity.
		return styleResolver.usesStyle( this, "material" );
	}

	protected boolean isDetailActivity()
	{
		return true;
	}

	/**
	 * The two unpinned detail styles are swapped for their pinned counterparts, e.g.
	 * UnpinnedNoImage becomes PinnedNoImage, and any other style id passes through unchanged.
	 */
	protected int getDetailOverridesResId()
	{
		int detailOverrides = super.getDetailOverridesResId();
		if (detailOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			detailOverrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (detailOverrides == R.style.DetailOverrides_UnpinnedNoImage)
			detailOverrides = R.style.DetailOverrides_PinnedNoImage;
		return detailOverrides;
	}

	private Intent createShareChooser( int selectedItem )
	{
		if (shareEnabled)
		{
			Intent shareChooser = createShareIntent( selectedItem );
			if (shareChooser != null)
				return Intent.createChooser( shareChooser, getString( R.string.share_using ) );
		}
		return null;
	}

	/**
	 * Copies the asset into the app's private files directory under a millisecond-timestamp name
	 * that keeps the extension, e.g. "1234.jpg", and shares it through a FileProvider URI whose
	 * authority is the package name plus ".provider". Any exception during the copy yields null.
	 */
	private Intent createShareIntent( int selectedItem )
	{
		if (shareEnabled)
		{
			Intent shareIntent = new Intent( Intent.ACTION_SEND );
			shareIntent.setType( "image/*" );
			String assetFile = getPhotoPath( selectedItem );
			if (assetFile != "")
			{
				String fileExt = assetFile.substring( assetFile
						.lastIndexOf( "." ) );
				String filePath = "" + System.currentTimeMillis() + fileExt;
				File myFile = new File( getFilesDir(), filePath );
				try
				{
					InputStream myInput = getAssets().open( assetFile );
					byte[] buffer = new byte[1024];
					int length;
					FileOutputStream fos = new FileOutputStream( myFile );
					while ((length = myInput.read( buffer, 0, buffer.length )) > 0)
					{
						fos.write( buffer, 0, length );
					}
					fos.close();
					myInput.close();
					Uri finalUri = FileProviderWrapper.getUriForFile( getApplicationContext(),
							getPackageName() + ".provider", myFile );
					shareIntent
							.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
					shareIntent.putExtra( Intent.EXTRA_STREAM,
							finalUri );
					return shareIntent;
				}
				catch (Exception ex)
				{
					//ignore exception
				}
			}
		}
		return null;
	}

	/**
	 * Builds one PhotoViewerFragment per entry of the photo file array and remembers the live
	 * fragments by position so the activity can reach them.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Position to weak fragment reference; instantiateItem replaces the entry and destroyItem
		 * clears it, leaving the key with an empty reference whose get() returns null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter( FragmentManager fm )
		{
			super( fm );
		}

		@Override
		public Fragment getItem( int i )
		{
			// The file, title and caption arrays are indexed together, so the title and caption
			// arrays must be at least as long as the file array that getCount uses.
			Resources photoResources = getResources();
			if (photoResources != null)
			{
				String[] photoFiles = photoResources
						.getStringArray( R.array.Gallery184084_photo_files );
				String[] photoTitles = photoResources
						.getStringArray( R.array.Gallery184084_photo_titles );
				String[] photoCaptions = photoResources
						.getStringArray( R.array.Gallery184084_photo_captions );
				if (photoFiles != null && photoTitles != null
						&& photoCaptions != null)
				{
					return PhotoViewerFragment.newInstance( ("Gallery184084/gallery_889172_545411_184084/") + photoFiles[i],
							photoTitles[i], photoCaptions[i],
							captionsVisible, adSession );
				}
			}
			return null;
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position )
		{
			// The superclass returns the existing fragment for the position or creates one through
			// getItem, which refreshPhotoFragment relies on to fetch a page's fragment. Any old
			// reference is cleared before the new one is stored.
			Object obj = super.instantiateItem( container, position );
			if (obj != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				WeakReference<Fragment> refObj = this.fragmentRefs
						.get( position );
				if (refObj != null)
					refObj.clear();
				this.fragmentRefs.put( position,
						new WeakReference<Fragment>( fragment ) );
			}

			return obj;
		}

		@Override
		public void destroyItem( ViewGroup container, int position,
				Object object )
		{
			super.destroyItem( container, position, object );
			WeakReference<Fragment> refObj = this.fragmentRefs.get( position );
			if (refObj != null)
				refObj.clear();
		}

		@Override
		public int getCount()
		{
			// The count is re-read from resources on each call.
			return getResources().getStringArray(
					R.array.Gallery184084_photo_files ).length;
		}
	}

	private final class WallpaperSetReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive( Context context, Intent intent )
		{
			// Acts only when this activity started the wallpaper change itself.
			if (wallpaperPending)
			{
				Toast.makeText( context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG ).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public final void onPageScrolled( int position, float positionOffset,
			int positionOffsetPixels )
	{
		// Refreshes both the page being left and the next one so captions match during a swipe;
		// refreshPhotoFragment drops position + 1 past the end, e.g. with 10 photos a scroll at
		// position 9 refreshes only page 9.
		refreshPhotoFragment( position, captionsVisible, false );
		refreshPhotoFragment( position + 1, captionsVisible, false );
	}

	@Override
	public final void onPageSelected( int selectedIndex )
	{
		viewPager.setOnPageChangeListener( null );
		refreshPhotoFragment( selectedIndex, captionsVisible, false );
	}

	@Override
	public final void onPageScrollStateChanged( int state )
	{
		// Ignored
	}

	/**
	 * Out-of-range positions are ignored; otherwise the page's fragment is fetched or created
	 * through the adapter and given the caption state.
	 */
	private void refreshPhotoFragment( int selectedItem, boolean state,
			boolean force )
	{
		if (selectedItem >= 0 && selectedItem < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter
					.instantiateItem( viewPager, selectedItem );
			if (fragment != null)
				fragment.setCaptionVisible( state, force );
		}
	}
	
	/**
	 * Copies in 8192-byte chunks until read returns -1; both streams are closed in finally, and
	 * any IOException is printed and rethrown to the caller.
	 */
	private static void copyStream( AssetFileDescriptor assetFileDescriptor,
            File destination ) throws IOException
	{
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        in = new BufferedInputStream( assetFileDescriptor.createInputStream() );
	        out = new BufferedOutputStream( new FileOutputStream( destination ) );
	        
	        byte[] buf = new byte[8192];
	        int len;
	        while( ( len = in.read( buf ) ) != -1 ) {
	            out.write( buf, 0, len );
	        }
	    } catch( IOException e ) {
	    	e.printStackTrace();
	        throw e;
	    } finally {
	        try {
	            if( in != null ) { in.close(); }
	            if( out != null ) { out.close(); }
	        } catch( IOException e ) {
	        	e.printStackTrace();
	            throw e;            
	        }            
	    }
	}

}

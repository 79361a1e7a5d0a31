/*
 * Shows a grid of image assets bundled with the app and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes square thumbnails from the display and builds a
 * PhotoAdapter that reads the thumbnail file list and binds each cell; a tap reaches
 * openPhotoDetail through OnPhotoClickListener. A long press builds a context menu whose group id
 * carries the action and whose item id carries the grid position, and onContextItemSelected
 * decodes both. The wallpaper action first secures storage write permission, keeping the position
 * in selectedPosition across the request, then setPhotoAsWallpaper copies the asset into the
 * public Pictures folder, registers it with the media store and offers a chooser or sets it
 * directly. The wallpaperPending flag is shared with a receiver registered in onCreate and
 * unregistered in onDestroy, which turns the system's wallpaper-changed broadcast into a success
 * message.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery184084 extends MivorioActivity implements OnPhotoClickListener {
    /**
     * Computed once when the class loads and read by both the activity and the static
     * PhotoViewHolder, so it decides for every cell whether the wallpaper menu entry exists.
     */
    private static boolean canSetWallpaper = !DeviceFeatures.isWallpaperDisabled();
    /**
     * Never changed in this class, so the share entry is always offered.
     */
    private static boolean canShare = true;
    private static MivorioActivity.StyleResolver styleResolver = new MivorioActivity.StyleResolver();
    /**
     * -1 means no theme resolved yet; onCreate fills it only while it still holds -1.
     */
    int themeId = -1;

    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Raised just before this activity sets the wallpaper itself, so the receiver only announces
     * changes it caused.
     */
    private boolean wallpaperPending;

    PhotoAdapter adapter;
    private int initialIndex = -1;
    private int thumbnailSize = 0;

    /**
     * Both are fixed in onCreate: columnCount from the display width, and layoutMode picks 1 for a
     * grid or 0 for a single-column list.
     */
    private int columnCount = 0;
    private int layoutMode = 1;

    protected RecyclerView recyclerView;
    /**
     * Holds the tapped position while a permission request is pending, because
     * onRequestPermissionsResult gets only the request code.
     */
    private int selectedPosition;
    /**
     * Set to 2 before asking for permission; onRequestPermissionsResult checks the same literal 2.
     */
    int permissionRequestCode;
    protected RecyclerView.LayoutManager layoutManager;

    public Gallery184084() {
        wallpaperPending = false;
        wallpaperReceiver = new WallpaperChangeReceiver();
    }

    /**
     * Binds one grid cell per entry of the thumbnail file array; the cell's position is also the
     * index used later for the full-size file array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        
        Resources resources;
        String[] photoFiles;
        private AdSession imageLoader;
        private int photoArrayResId;
        private int thumbnailSize;
        private OnPhotoClickListener clickListener;
 
        /**
         * Each holder sends taps to the listener and, when any action is enabled, builds the
         * long-press menu for its own position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
            ImageView view;
            private OnPhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int size, OnPhotoClickListener listener) {
                super(itemView);
                
                clickListener = listener;
                itemView.setOnClickListener(this);                
                // Without this check a long press would open a menu with only a header and no
                // entries.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                
                view = itemView.findViewById(R.id.thumbnail);
                
                // The thumbnail view is forced square at the computed size; a layout without the
                // thumbnail id is left as inflated.
                if (null != view) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }                
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition gives the position currently bound, so the listener gets
                    // the right item even after recycling.
                    int position = this.getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position goes into each entry's item id, and onContextItemSelected reads it
                // back from there; an unbound holder yields -1.
                int position = this.getAdapterPosition();                
                
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                
                // Menu.FIRST marks wallpaper and Menu.FIRST + 2 marks share; the group id, not the
                // item id, says which action was picked.
                if (canSetWallpaper) {
                    menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                
                if (canShare) {
                    menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
                }                                
            }            
        }

        /**
         * Reads the file list once; getItemCount and onBindViewHolder both rely on this array.
         */
        public PhotoAdapter(Context context, int size, OnPhotoClickListener listener) {
            photoArrayResId = R.array.Gallery184084_photo_index_files;
            
            inflater = LayoutInflater.from(context);            
            
            imageLoader = AdSession.getInstance(context);
            
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            
            thumbnailSize = size;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            // An empty file array yields an empty grid.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {            
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            
            // The cast assumes every holder came from onCreateViewHolder here; a cell without an
            // image view is skipped.
            if (photoHolder != null && photoHolder.view != null) {         
                // Asset paths are built by prefixing the gallery's asset folder to the array
                // entry.
                String assetName = "Gallery184084/gallery_889172_545411_184084/" + photoFiles[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(photoHolder.view, assetName);
                
                // The tag marks which asset the view is waiting for, so work for an older binding
                // can be told apart from the current one.
                photoHolder.view.setTag(assetName);              
                
                // When loadDrawable returns a drawable it is shown at once and the tag is cleared;
                // on null the view keeps its tag alongside the ThumbnailLoadTask built for that
                // path.
                BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(assetName, loadTask);
                if (bitmapDrawable != null) {                
                    photoHolder.view.setImageDrawable(bitmapDrawable);
                    photoHolder.view.setTag(null);
                } 
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Each cell is inflated without attaching, so the RecyclerView adds it and the holder
            // applies the square size.
            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }
    }

    /**
     * Maps a grid position to the asset path of the full-size photo from a separate array, so that
     * array needs an entry for every position in the thumbnail array.
     */
    private String getPhotoAssetPath(int position) {
        String sourceFile = "";        
        
        String[] photoFiles = getResources().getStringArray(R.array.Gallery184084_photo_files);        
        // A blank entry leaves the result empty, which callers take as no photo.
        if (photoFiles[position] != "") {
            sourceFile = "Gallery184084/gallery_889172_545411_184084/" + photoFiles[position];
        }
        
        return sourceFile;
    }

    // Appends a counter to the file name until no file with that name exists
    private static String buildUniqueFileUrl(String path, String sourceFileName, String sourceFileNameExtension) {        
        // First try uses the bare name, such as image.jpg; while that exists the counter is
        // inserted before the extension, giving image1.jpg, then image2.jpg, and so on.
        String basefileName = sourceFileName + sourceFileNameExtension;
        File destFile = new File(path, basefileName);
        
        int fileCount = 0;
        while(destFile.exists()) {            
            fileCount++;
            basefileName =  sourceFileName + fileCount + sourceFileNameExtension;
            destFile = new File(path, basefileName);
        }
        
        return "file://" + path + File.separator + basefileName;
    }

    /**
     * Streams the asset into the target file; the caller opens the descriptor and owns the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAsset, File targetFile) throws IOException  {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(sourceAsset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
        
            int bytesRead;
            while((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException ex) {
            // The error is logged and rethrown, so the caller still sees the failure.
            ex.printStackTrace();
            throw ex;
        } finally {
            // Both streams are closed whether or not the copy failed; an exception from close is
            // rethrown and replaces any exception already being thrown.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
                throw closeEx;
            }
        }
    }

    private Uri savePhotoToPictures(int position, boolean isWallpaper) {
        String sourceFile = getPhotoAssetPath(position);
        Uri fileUri = null;
        File destFile = null;
        String mUrl = null;
        
        String sourceFileName = "image";
        String sourceFileNameExtension = ".jpg";
        File targetDir = null;
        
        // Everything below runs only when the position maps to an asset path.
        if (sourceFile != "") {
            Uri sourceUri = Uri.parse(sourceFile);
            if (sourceUri == null) {
                return null;
            }
            
            String fileName = sourceUri.getLastPathSegment();
            // The extension is taken from the last dot, so beach.png gives .png; each branch below
            // sets it again.
            sourceFileNameExtension = fileName.substring(fileName.lastIndexOf("."));

            // Wallpaper copies are named wallpaper plus the source extension, so beach.png is
            // saved as wallpaper.png, then wallpaper1.png if that exists.
            if (isWallpaper) {
                if (fileName != null && !"".equals(fileName)) {
                    sourceFileName = "wallpaper";
                    sourceFileNameExtension = fileName.substring(fileName.lastIndexOf("."));
                } else {
                    sourceFileName = "wallpaper";
                    sourceFileNameExtension = ".jpg";
                }
            } else {
                if (fileName != null && !"".equals(fileName)) {
                    sourceFileName = fileName;
                    sourceFileNameExtension = fileName.substring(fileName.lastIndexOf("."));
                } else {
                    sourceFileName = "image";
                    sourceFileNameExtension = ".jpg";
                }
            }            

            // Older releases lack getExternalStoragePublicDirectory, so the Pictures path is built
            // by hand from the storage root.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                targetDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "Teen Outfit Ideas 2019");
            } else {
                targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + 
                        Environment.DIRECTORY_PICTURES + File.separator + "Teen Outfit Ideas 2019");
            }
            
            // The folder is created on first use so the copy has somewhere to go.
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            // The name is made unique here so an earlier copy is never overwritten.
            String mPath = targetDir.getAbsolutePath();
            if (mPath != null) {
                mUrl = buildUniqueFileUrl(mPath, sourceFileName, sourceFileNameExtension);
            }

            // The URL is parsed back into a Uri and its path gives the destination File.
            if (mUrl != null) {
                fileUri = Uri.parse(mUrl);
                if (fileUri != null) {
                    destFile = new File(fileUri.getPath());
                }
            }

            // Assets are opened by descriptor, which feeds copyAssetToFile.
            if (destFile != null) {
                try {
                    AssetFileDescriptor afd = getResources().getAssets().openFd(sourceFile);
                    copyAssetToFile(afd, destFile);
                    // After a successful copy, a media scan broadcast lets gallery apps find the
                    // new file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                    sendBroadcast(mediaScanIntent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // fileUri is assigned before the copy is tried, so it is returned even when the copy
        // threw.
        return fileUri;
    }

    /**
     * Sets the photo at position as wallpaper, preferably by saving a copy and handing it to
     * another app through a chooser, otherwise by writing the asset straight to WallpaperManager.
     */
    private void setPhotoAsWallpaper(final int position) {
        InputStream is = null;
        String sourceFile = "";
        Uri sourceUri = null;
        
        if (canSetWallpaper) {            
            // The chooser path is used from Gingerbread on, or earlier when PermissionHelper
            // reports support; otherwise the else branch sets the asset directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.supportsSetAsChooser()) {
                if (canSetWallpaper) {                    
                    sourceFile = getPhotoAssetPath(position);
                    if (sourceFile != "") {
                        // A copy in shared storage is needed because the chooser hands a
                        // media-store Uri to other apps, which cannot read this app's assets.
                        sourceUri = savePhotoToPictures(position, canSetWallpaper);
                        
                        File imageFile = new File(sourceUri.getPath());
                        String imageFilePath = imageFile.getAbsolutePath();

                        // Look up the saved image in the media store, or register it there
                        Uri mediaUri = null;                        
                        Cursor jpgCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{imageFilePath}, null);
                        // An existing row for the same file path is reused by its _ID; the cursor
                        // is closed in either case below.
                        if (jpgCursor != null && jpgCursor.moveToFirst()) {
                            int id = jpgCursor.getInt(jpgCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imageFilePath);
                            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (jpgCursor != null) {
                            jpgCursor.close();
                        }

                        if (mediaUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user pick an app that
                            // uses the image, such as a wallpaper setter.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the media-store
                            // Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chosen app in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                // With no app to take the chooser, PermissionHelper's fallback is
                                // used when present; otherwise the asset is set as wallpaper
                                // directly.
                                if (PermissionHelper.hasFallbackHandler()) {
                                    PermissionHelper.handleFallback(this);
                                } else {                                
                                    try {
                                        if (sourceFile != "") {
                                            try {    
                                                // The flag is raised before setStream so the
                                                // receiver can recognise the resulting change, and
                                                // lowered again on failure so no success message
                                                // follows.
                                                wallpaperPending = true;
                                                is = getResources().getAssets().open(sourceFile);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                // setStream decodes the asset stream and applies it
                                                // as the wallpaper.
                                                wm.setStream(is);
                                                is.close();
                                                getActivityTitleForAnalytics();                   
                                            } catch (IOException ex1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();                          
                                            }
                                        }
                                    } catch (NullPointerException ex1) { }                           
                                }
                            }
                        }
                    }
                }
            } else {                
                // Direct path for releases without the chooser: no storage copy is made and the
                // asset goes straight to WallpaperManager.
                sourceFile = getPhotoAssetPath(position);
                if (sourceFile != "") {
                    try {    
                        wallpaperPending = true;
                        is = getResources().getAssets().open(sourceFile);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();                   
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();                          
                    }
                }                 
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position placed there by onCreateContextMenu.
        int position = item.getItemId();
        // -1 is the position of an unbound holder, so such an item goes to the default handling.
        if (position == -1) {
            return super.onContextItemSelected(item);
        } else {
            // The group id names the action, per onCreateContextMenu.
            final int group = item.getGroupId();
            
            // Group ids match onCreateContextMenu: Menu.FIRST is wallpaper and Menu.FIRST + 2 is
            // share. Menu.FIRST + 1 is never added, so it is just consumed.
            switch (group) {
                case Menu.FIRST:
                    if (canSetWallpaper) {
                        // The code and position are stored first, because the permission answer
                        // may arrive later through onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        
                        selectedPosition = position;
                        // With storage access already granted, the wallpaper step runs at once.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When the system suggests an explanation, a dialog shows it first and
                            // only OK goes on to the request; Cancel drops the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {   
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dlg, int button) {
                                        switch (button) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The outer activity is passed because this listener
                                                // is an anonymous inner class.
                                                ActivityCompat.requestPermissions(Gallery184084.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                        }
                                    }                                    
                                };
                                String photoMessage = getString(R.string.file_save_permission_request);
                                new AlertDialog.Builder(this).setMessage(photoMessage)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {                                
                                // Without the rationale step the request goes out at once.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        } else {                        
                            setPhotoAsWallpaper(selectedPosition);
                        }
                    }
                    return true;
                case Menu.FIRST + 1:
                    return true;
                case Menu.FIRST + 2:
                    // Shares the full-size asset as a JPEG stream through a chooser; a position
                    // without an asset path shares nothing.
                    if (canShare) {
                        Intent shareIntent = null;
                        
                        if (canShare) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            
                            String sourceFile = getPhotoAssetPath(position);
                            if (sourceFile != "") {
                                // The stream Uri appends the asset path to the app's
                                // FileAssetProvider authority, so the receiving app reads the
                                // asset through that provider.
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev545411.app889172.provider.FileAssetProvider/" + sourceFile));
                                
                                String chooserText = getString(R.string.share_using);                                    
                                shareIntent = Intent.createChooser(shareIntent, chooserText);
                            } else {
                                shareIntent = null;
                            }
                        }

                        // No chooser is started when no asset path was found.
                        if (shareIntent != null) {                        
                            startActivity(shareIntent);                    
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so wallpaper change broadcasts reach the
        // receiver while the activity exists.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // The theme id is only resolved while it still holds the -1 sentinel.
        if (themeId == -1) {
            themeId = StyleResolver.resolveThemeId(this);
        }

        int pageLabelId = R.string.Gallery184084_activity_title;
        setToolbarTitle(pageLabelId);
        
        recyclerView = this.findViewById(R.id.recycler);
        
        if (recyclerView != null) {            
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay(); 
            
            // Fit at least three thumbnails along the shorter screen side
            thumbnailSize = Math.min(display.getWidth()/ 3, display.getHeight() / 3);
            // Columns are the width divided by the first size, rounded up; for a 1000 by 1800
            // display the size is min(333, 600) = 333, 1000 / 333 = 3, and 3 is less than 3.003,
            // so there are 4 columns.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }

            // The size is then recomputed to fill the width exactly; in the example 1000 / 4 = 250
            // pixels per thumbnail, while 1080 wide gives 3 columns of 360.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            // Any mode other than 1 falls back to a linear list.
            switch (layoutMode) {
                case 0:
                default:                    
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:                    
                    layoutManager = new GridLayoutManager(this, columnCount);
            }

            recyclerView.setLayoutManager(layoutManager);            
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutMode == 1) {            
                // Spacing is added only in grid mode, where cells sit side by side.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        
        // The banner goes into the content ad container once the layout is set up; onDelayedAdLoad
        // repeats the same load.
        LinearLayout adContainer = this.findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adContainer);                
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        
        // Loads into the same container as onCreate, once the base class signals that ads may
        // load.
        LinearLayout adContainer = this.findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2 matches permissionRequestCode set in onContextItemSelected; other codes go to the base
        // class.
        if (requestCode == 2) {
            // An empty result array, which can mean the request was interrupted, is treated as
            // denied and nothing happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {                    
                setPhotoAsWallpaper(selectedPosition);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change this activity started shows the success message.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so a later change made elsewhere does not show it again.
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void openPhotoDetail(int position) {
        Intent myIntent;
        Class detailActivity;
        String detailActivityName;
        
        try { 
            // The detail class is looked up by name at run time; if it cannot be found, the
            // exception is caught and the tap does nothing.
            detailActivityName = "com.mivorio.dev545411.app889172.Gallery184084_Content"; 
            detailActivity = Class.forName(detailActivityName);
            myIntent = new Intent(this, detailActivity);
            // CLEAR_TOP reuses an existing detail screen in the task, and index_position tells it
            // which photo to show.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.putExtra("index_position", position);          

            // Started through ActivityLauncher rather than startActivity directly.
            ActivityLauncher.start(this, myIntent);        
        } catch (ClassNotFoundException e) {        
        }        
    }   
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery184084_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label that reports this screen type to the base class's analytics.
        return "Photo Index";
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // Names of parent activities, read from a resource array, for the base class's navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only when the material style is in use.
        return styleResolver.usesStyle(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }    
    
    @Override
    protected void setContentView() {
        // The base class calls this to inflate the index layout, which must hold the recycler and
        // contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);        
    }
}

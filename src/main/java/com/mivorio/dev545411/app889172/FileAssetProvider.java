/*
 * Serves files bundled in the app's assets through content URIs. The URI path without its leading
 * slash names the asset: openAssetFile and openTypedAssetFile open it with AssetManager.openFd,
 * and query reports it as one cursor row of name, size when known, MIME type and data. onCreate
 * sets the AssetManager the other methods use. Insert, update and delete change nothing, and every
 * URI is reported as JPEG.
 */
package com.mivorio.dev545411.app889172;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A ContentProvider that serves files from the app's assets.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate and used by each open and query call.
     */
    private AssetManager assetManager;

    private static String errorMessageFor(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Returned for every URI, whatever the asset's real content.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        // Drops the leading slash, so a path of /images/a.jpg opens the asset images/a.jpg.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(errorMessageFor(uri));
        }
        try {
            // openFd throws for assets stored compressed in the package, and that IOException
            // surfaces as FileNotFoundException with the localized message.
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(errorMessageFor(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
      return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Same lookup as openAssetFile; the MIME filter and options are not used.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(errorMessageFor(uri));
        }
        try {
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(errorMessageFor(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Stays 0 when the asset cannot be opened, and that 0 then drops the size column.
        long length = 0;
        String path = uri.getPath().substring(1);
        AssetFileDescriptor afd = null;
        if (path == null) {
            length = 0;
        } else {
            try {
                afd = assetManager.openFd(path);
                if (afd != null) {
                    length = afd.getLength();
                }
            } catch (IOException e) {
                length = 0;
            }
            // Only the length is needed, so release the descriptor right away.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Ignored; the length is already known.
                }
            }
        }
        String[] columns;
        MatrixCursor cursor;
        // With no known length the row leaves out SIZE, so callers see only name, type and data.
        if (length == 0) {
          columns = new String[] { OpenableColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA };
          cursor = new MatrixCursor(columns);
          cursor.addRow(new Object[] { uri.getLastPathSegment(),
            "image/jpeg",
            uri.getLastPathSegment() });
        } else {
          columns = new String[] { OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA };
          cursor = new MatrixCursor(columns);
          // The last path segment serves as both display name and DATA value, e.g. a.jpg for
          // /images/a.jpg.
          cursor.addRow(new Object[] { uri.getLastPathSegment(), length,
            "image/jpeg",
            uri.getLastPathSegment() });
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}

/*
 * Serves picture files to tests through a content provider under the test.gallery authority. The
 * Uri path is the file's absolute path: query answers one row holding that path as MediaStore
 * DATA, and openFile opens the same path read-only. of() registers the provider, so it must be
 * called before such a Uri is resolved.
 */
package com.dorvodex.llonline.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The gallery in tests: content://test.gallery/<file path> gives the file's bytes and its MediaStore DATA column.
 */
public class Gallery extends ContentProvider {

    /** The gallery's Uri of a picture file, as the picker hands it back. */
    public static Uri of(File file) {
        // Registers this provider under the authority on every call, so the Uri built below
        // resolves through the test's content resolver.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        return Uri.parse("content://test.gallery" + file.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort are ignored: every query gets exactly one row, with the
        // Uri path in the DATA column.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        c.addRow(new Object[]{uri.getPath()});
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri is reported as PNG, whatever file it names.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

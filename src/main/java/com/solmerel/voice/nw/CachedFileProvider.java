package com.solmerel.voice.nw;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {
    private static final String CLASS_NAME = "CachedFileProvider";
    private UriMatcher uriMatcher;

    // Use a UriMatcher to handle the given URI. But, even if you decide to for just a single
    // URI you still have to specify what you want to return.
    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only URIs with authority "<package>.provider" and exactly one path segment get code 1.
        // "*" matches a single segment, so nested paths are rejected by openFile and getType.
        uriMatcher.addURI(this.getContext().getPackageName() + ".provider", "*", 1);
        return true;
    }

    /**
     * Serves files from the cache directory only. The requested mode is ignored and the descriptor
     * is always read-only. Throws FileNotFoundException both for unmatched URIs and for paths that
     * resolve outside the cache.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int uriType = uriMatcher.match(uri);
        if (uriType != 1) {
            Log.v("CachedFileProvider - openFile", "Unsupported uri: '" + uri + "'.");
            throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        } else {
            File file = resolveCachedFile(uri);
            if (file == null) {
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    // Resolves the last path segment of the URI inside the cache directory,
    // returning null when the resulting path lies outside of it
    private File resolveCachedFile(Uri uri) {
        File cacheDir = getContext().getCacheDir();
        File file = new File(cacheDir + File.separator + uri.getLastPathSegment());
        try {
            // The trailing separator keeps a sibling such as "cache2/x" from passing as inside
            // "cache/". A last segment of ".." canonicalises to the parent and fails the same
            // test. An empty segment fails too, because it resolves to the cache directory itself.
            String basePath = cacheDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            Log.v(CLASS_NAME, "Cannot resolve uri: '" + uri + "'.");
        }
        return null;
    }

    // Matched URIs are reported as PNG images, anything else has no type
    @Override
    public String getType(Uri uri) {
        if (uriMatcher.match(uri) != 1) {
            return null;
        } else {
            return "image/png";
        }
    }

    // query method since fileProvider supports query.
    // Insert, Update and Delete can optionally be handled.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] columns;
        if (projection != null) {
            columns = projection;
        } else {
            // Just add the columns you are supporting in the Cursor
            columns = new String[] {
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.MIME_TYPE
            };
        }

        // Timestamp in milliseconds; date added and modified are given in seconds
        Long now = System.currentTimeMillis();

        // Create the OBJECT (Matrix Cursor) that will be returned with the parameter columns
        MatrixCursor cursor = new MatrixCursor(columns);

        // A path that cannot be resolved gives a cursor with the requested columns but no rows,
        // never null.
        File file = resolveCachedFile(uri);
        if (file == null) {
            return cursor;
        }

        // Create a row with the elements, each representing a column. The elements must be
        // in the order of columns that you put while creating the CURSOR OBJECT.
        Object[] elements = new Object[columns.length];
        // Column names match case-insensitively, and a requested column not listed below stays
        // null in the row. The date columns get whole seconds, e.g. now = 5250 ms gives 5, while
        // DATE_TAKEN keeps 5250.
        for (int i = 0; i <columns.length; i++)
        {
            if(columns[i].compareToIgnoreCase(MediaStore.MediaColumns.DISPLAY_NAME)==0)
                elements[i] = uri.getLastPathSegment();
            else if (columns[i].compareToIgnoreCase(MediaStore.MediaColumns.SIZE)==0)
                elements[i] = file.length();
            else if (columns[i].compareToIgnoreCase(MediaStore.MediaColumns.DATA)==0)
                elements[i] = file;
            else if (columns[i].compareToIgnoreCase(MediaStore.MediaColumns.MIME_TYPE)==0)
                elements[i] = "image/png";
            else if (columns[i].compareToIgnoreCase(MediaStore.MediaColumns.DATE_ADDED)==0 ||
                    columns[i].compareToIgnoreCase(MediaStore.MediaColumns.DATE_MODIFIED)==0)
                elements[i] = now / 1000;
            else if (columns[i].compareToIgnoreCase(MediaStore.MediaColumns.DATE_TAKEN)==0)
                elements[i] = now;
            else if (columns[i].compareToIgnoreCase(MediaStore.MediaColumns._ID)==0)
                elements[i] = 0;
            else if (columns[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.ORIENTATION)==0)
                elements[i] = 0;
        }
        cursor.addRow(elements);
        return cursor;
    }

    /**
     * Insert, delete and update change nothing. Insert returns null and the other two report zero
     * rows affected.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}

/*
 * Answers media queries for picked images: a test puts a content uri with its file path into
 * PATHS, and query returns a one-column cursor holding that path under DATA, which is how a screen
 * turns a gallery pick into a file. Writes are accepted and change nothing.
 */
package com.taldero.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The media store as a gallery app sees it: picked image uris with the file path in their DATA column.
 */
public class GalleryProvider extends ContentProvider {

    /**
     * Keyed by the uri's full string form; static, so entries stay for the rest of the run.
     */
    static final Map<String, String> PATHS = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        // An unknown uri gives an empty cursor, not null, so the caller sees zero rows.
        if (PATHS.containsKey(uri.toString())) {
            cursor.addRow(new Object[] {PATHS.get(uri.toString())});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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

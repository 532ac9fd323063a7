package com.renriza.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * The device's media library as the gallery pickers read it (MediaStore.Files, one media type
 * at a time, newest first): Robolectric's device has none, so this one holds the files a test
 * puts in it, photos by their image extension and videos otherwise.
 */
public final class Gallery extends ContentProvider {
    private final File[] files;

    private Gallery(File[] files) {
        this.files = files;
    }

    /** The device's gallery holds these files, the last one the newest. */
    public static void holds(File... files) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(files));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = files.length - 1; i >= 0; i--) {
            String name = files[i].getName();
            int type = name.matches(".*\\.(jpg|jpeg|png)") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            if (selection != null && !selection.replaceAll("\\D", "").equals(String.valueOf(type))) continue;
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Files.FileColumns._ID: row[c] = i + 1; break;
                    case MediaStore.Files.FileColumns.DATA: row[c] = files[i].getAbsolutePath(); break;
                    case MediaStore.Files.FileColumns.DATE_ADDED: row[c] = files[i].lastModified() / 1000; break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE: row[c] = type; break;
                    case MediaStore.Files.FileColumns.MIME_TYPE: row[c] = type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image/jpeg" : "video/mp4"; break;
                    default: row[c] = name;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

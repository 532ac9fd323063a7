package com.renriza.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (a device always has one; Robolectric has none): the photos (media
 * type 1) and videos (3) the gallery pickers list, newest first.
 */
public class DeviceMedia extends ContentProvider {
    private static final List<Object[]> files = new ArrayList<>();

    /** Puts the store on the device, holding these files (a .mp4 is a video, anything else a photo). */
    public static void holding(File... media) {
        files.clear();
        for (File file : media) {
            boolean video = file.getName().endsWith(".mp4");
            files.add(0, new Object[]{files.size() + 1, file.getAbsolutePath(), System.currentTimeMillis() / 1000,
                    video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                    video ? "video/mp4" : "image/jpeg", file.getName()});
        }
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};
        MatrixCursor cursor = new MatrixCursor(columns);
        String type = selection == null ? "" : selection.replaceAll("\\D", "");
        for (Object[] row : files) {
            if (type.isEmpty() || type.equals(String.valueOf(row[3]))) cursor.addRow(row);
        }
        return cursor;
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

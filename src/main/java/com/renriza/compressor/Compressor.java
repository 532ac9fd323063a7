package com.renriza.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Scales an image file down to a largest width and/or height, keeping its proportions and its
 * EXIF orientation, and writes it as a JPEG of the given quality into a directory (by default
 * the context's cache directory, under the source's name with a .jpg extension, or with
 * "_compressed.jpg" when that would overwrite the source).
 */
public class Compressor {

    private static final String TAG = "Compressor";
    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "jpe", "png", "gif", "bmp", "webp", "heic", "heif"));

    private final float maxWidth;
    private final float maxHeight;
    private final int quality;
    private final String destinationDirectoryPath;

    private Compressor(Builder builder) {
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.quality = builder.quality;
        this.destinationDirectoryPath = builder.destinationDirectoryPath != null
                ? builder.destinationDirectoryPath
                : builder.context.getCacheDir().getAbsolutePath();
    }

    /**
     * Whether the path names an image, by its extension or the MIME type guessed from its name.
     */
    public static boolean isImageFile(String path) {
        if (path == null) return false;
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot > name.lastIndexOf('/')
                && IMAGE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US))) {
            return true;
        }
        String mime = URLConnection.guessContentTypeFromName(name);
        return mime != null && mime.startsWith("image/");
    }

    /**
     * Writes the scaled JPEG and returns it; returns imageFile itself when it can't be read as an
     * image or the result can't be written.
     */
    public File compressToFile(File imageFile) {
        Bitmap bitmap = compressToBitmap(imageFile);
        if (bitmap == null) return imageFile;

        File dir = new File(destinationDirectoryPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Cannot create " + dir);
            bitmap.recycle();
            return imageFile;
        }
        String name = imageFile.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File out = new File(dir, base + ".jpg");
        if (out.getAbsolutePath().equals(imageFile.getAbsolutePath())) {
            // Keeps the source, which callers may read again.
            out = new File(dir, base + "_compressed.jpg");
        }
        try {
            FileOutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();
            } finally {
                os.close();
            }
            return out;
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + out, e);
            return imageFile;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Reads the image scaled down to the largest size and turned upright; null when the file
     * isn't a readable image.
     */
    public Bitmap compressToBitmap(File imageFile) {
        String path = imageFile.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Log.e(TAG, "Not an image: " + path);
            return null;
        }

        int degrees = exifRotation(path);
        boolean sideways = degrees == 90 || degrees == 270;
        // Sizes as the image is seen, after turning it upright.
        int shownWidth = sideways ? bounds.outHeight : bounds.outWidth;
        int shownHeight = sideways ? bounds.outWidth : bounds.outHeight;
        float factor = 1f;
        if (maxWidth > 0 && shownWidth > maxWidth) factor = Math.min(factor, maxWidth / shownWidth);
        if (maxHeight > 0 && shownHeight > maxHeight) factor = Math.min(factor, maxHeight / shownHeight);
        int targetWidth = Math.max(1, Math.round(bounds.outWidth * factor));
        int targetHeight = Math.max(1, Math.round(bounds.outHeight * factor));

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= targetWidth && bounds.outHeight / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            Log.e(TAG, "Cannot decode " + path);
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale((float) targetWidth / decoded.getWidth(), (float) targetHeight / decoded.getHeight());
        if (degrees != 0) matrix.postRotate(degrees);
        if (matrix.isIdentity()) return decoded;
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result != decoded) decoded.recycle();
        return result;
    }

    /** The degrees the image file's EXIF orientation turns it by (0 when it has none). */
    public static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Throwable e) {
            return 0;
        }
    }

    public static class Builder {

        private final Context context;
        private float maxWidth;
        private float maxHeight;
        private int quality = 80;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            this.context = context;
        }

        /** Largest width in pixels; 0 (the default) sets no limit. */
        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** Largest height in pixels; 0 (the default) sets no limit. */
        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        /** JPEG quality, 0 to 100. */
        public Builder setQuality(int quality) {
            this.quality = Math.max(0, Math.min(100, quality));
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}

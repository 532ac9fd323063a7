package com.renriza.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.renriza.compressor.Compressor;
import com.renriza.cropiwa.config.ConfigChangeListener;
import com.renriza.cropiwa.config.CropIwaSaveConfig;
import com.renriza.cropiwa.util.CropIwaUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an image under a crop rectangle of a chosen aspect ratio. The image is moved with one
 * finger and zoomed with two, and always covers the crop rectangle. It can be turned by any angle
 * and given a brightness and a contrast; crop() writes the part inside the rectangle, with those
 * adjustments, to a Uri.
 *
 * Brightness runs from 0 to 200 with 100 leaving the image unchanged; contrast is a factor with
 * 1 leaving it unchanged. setBrightness/setContrast only change what is shown while a control is
 * being dragged; brightnessBitmap/contrastBitmap set the values that are kept and cropped.
 */
public class CropIwaView extends View {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private static final int MAX_LOAD_SIDE = 2048;
    private static final int MAX_OUTPUT_SIDE = 4096;
    /** Largest zoom, as a multiple of the scale at which the image just covers the crop area. */
    private static final float MAX_ZOOM = 8f;
    private static final float NEUTRAL_BRIGHTNESS = 100f;
    private static final float MAX_BRIGHTNESS = 200f;
    private static final float NEUTRAL_CONTRAST = 1f;
    private static final float MAX_CONTRAST = 4f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bitmap bitmap;
    private int loadGeneration;

    /** Maps bitmap pixels to view pixels. */
    private final Matrix imageMatrix = new Matrix();
    /** View pixels per bitmap pixel. */
    private float scale = 1f;
    /** Where the bitmap's centre is, in view coordinates. */
    private float centerX;
    private float centerY;
    /** Clockwise turn of the image, in degrees. */
    private float rotation;

    private float brightness = NEUTRAL_BRIGHTNESS;
    private float contrast = NEUTRAL_CONTRAST;
    private float shownBrightness = NEUTRAL_BRIGHTNESS;
    private float shownContrast = NEUTRAL_CONTRAST;

    private final RectF cropRect = new RectF();
    private AspectRatio aspectRatio = new AspectRatio(1, 1);
    private boolean drawGrid = true;
    private int gridColor = 0x99FFFFFF;

    private final OverlayConfig overlayConfig = new OverlayConfig();
    private final ImageConfig imageConfig = new ImageConfig();

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ScaleGestureDetector scaleDetector;
    private int activePointerId = -1;
    private float lastX;
    private float lastY;

    private CropSaveCompleteListener cropSaveCompleteListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        super(context);
        init();
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropIwaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(CropIwaUtils.dpToPx(2));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(CropIwaUtils.dpToPx(1));
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        updateColorFilter();
    }

    // ---------------------------------------------------------------- image

    /**
     * Loads the image at the uri (file or content) off the main thread and shows it fitted to the
     * crop area. A failure goes to the error listener.
     */
    public void setImageUri(final Uri uri) {
        final int generation = ++loadGeneration;
        final Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap loaded = decode(appContext, uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == loadGeneration) {
                                onImageLoaded(loaded);
                            }
                        }
                    });
                } catch (final Throwable e) {
                    deliverError(e);
                }
            }
        }, "CropIwaView-load").start();
    }

    private void onImageLoaded(Bitmap loaded) {
        bitmap = loaded;
        rotation = 0;
        fitImage();
        notifyConfigChanged();
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(context, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_LOAD_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded;
        in = open(context, uri);
        try {
            decoded = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (decoded == null) throw new IOException("Cannot decode " + uri);

        // Only a file carries EXIF data that can be read here.
        int degrees = uri.getScheme() == null || "file".equals(uri.getScheme()) ? Compressor.exifRotation(uri.getPath()) : 0;
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.setRotate(degrees);
            Bitmap turned = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
            if (turned != decoded) decoded.recycle();
            decoded = turned;
        }
        return decoded;
    }

    public ImageConfig configureImage() {
        return imageConfig;
    }

    public OverlayConfig configureOverlay() {
        return overlayConfig;
    }

    // ---------------------------------------------------------------- adjustments

    /**
     * Turns the shown image to the angle (degrees, clockwise), zooming in if needed so that it
     * still covers the crop area. The crop uses the angle shown.
     */
    public void setRotationByAngle(int angle) {
        rotation = angle % 360;
        if (bitmap != null) {
            keepInBounds();
            invalidate();
            notifyConfigChanged();
        }
    }

    /**
     * Sets the angle that the cropped bitmap is turned by; see setRotationByAngle.
     */
    public void rotateBitmap(int angle) {
        setRotationByAngle(angle);
    }

    /**
     * Shows the image with this brightness (0..200, 100 = unchanged) while it is being chosen.
     */
    public void setBrightness(float value) {
        shownBrightness = clamp(value, 0f, MAX_BRIGHTNESS);
        updateColorFilter();
    }

    /**
     * Shows the image with this contrast factor (1 = unchanged) while it is being chosen.
     */
    public void setContrast(float value) {
        shownContrast = clamp(value, 0f, MAX_CONTRAST);
        updateColorFilter();
    }

    /**
     * Sets the brightness (0..200, 100 = unchanged) of the image and of the crop.
     */
    public void brightnessBitmap(int value) {
        brightness = clamp(value, 0f, MAX_BRIGHTNESS);
        shownBrightness = brightness;
        shownContrast = contrast;
        updateColorFilter();
    }

    /**
     * Sets the contrast factor (1 = unchanged) of the image and of the crop.
     */
    public void contrastBitmap(float value) {
        contrast = clamp(value, 0f, MAX_CONTRAST);
        shownContrast = contrast;
        shownBrightness = brightness;
        updateColorFilter();
    }

    private static ColorMatrix colorMatrix(float brightness, float contrast) {
        float offset = (brightness - NEUTRAL_BRIGHTNESS) * 255f / NEUTRAL_BRIGHTNESS;
        float translate = 128f * (1f - contrast) + offset;
        return new ColorMatrix(new float[]{
                contrast, 0, 0, 0, translate,
                0, contrast, 0, 0, translate,
                0, 0, contrast, 0, translate,
                0, 0, 0, 1, 0});
    }

    private void updateColorFilter() {
        imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix(shownBrightness, shownContrast)));
        invalidate();
    }

    // ---------------------------------------------------------------- crop

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        this.cropSaveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Writes the part of the image inside the crop rectangle, turned and with the kept brightness
     * and contrast, to the config's Uri in its format and quality, at the loaded image's
     * resolution. Runs off the main thread; the listeners are called on the main thread, and are
     * read only then, so they may be set right after this call.
     */
    public void crop(final CropIwaSaveConfig config) {
        if (bitmap == null || cropRect.isEmpty()) {
            deliverError(new IllegalStateException("No image to crop"));
            return;
        }
        final Bitmap source = bitmap;
        final Matrix m = new Matrix(imageMatrix);
        m.postTranslate(-cropRect.left, -cropRect.top);
        m.postScale(1f / scale, 1f / scale);
        float outW = cropRect.width() / scale;
        float outH = cropRect.height() / scale;
        float limit = Math.max(outW, outH) > MAX_OUTPUT_SIDE ? MAX_OUTPUT_SIDE / Math.max(outW, outH) : 1f;
        m.postScale(limit, limit);
        final int width = Math.max(1, Math.round(outW * limit));
        final int height = Math.max(1, Math.round(outH * limit));
        final ColorMatrix cm = colorMatrix(brightness, contrast);
        final Context appContext = getContext().getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(out);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(source, m, paint);
                    Uri dst = config.getDstUri();
                    OutputStream os = dst.getScheme() == null || "file".equals(dst.getScheme())
                            ? new FileOutputStream(dst.getPath())
                            : appContext.getContentResolver().openOutputStream(dst);
                    if (os == null) throw new IOException("Cannot write " + dst);
                    try {
                        if (!out.compress(config.getCompressFormat(), config.getQuality(), os)) {
                            throw new IOException("Cannot compress the crop");
                        }
                    } finally {
                        os.close();
                        out.recycle();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cropSaveCompleteListener != null) {
                                cropSaveCompleteListener.onCroppedRegionSaved(config.getDstUri());
                            }
                        }
                    });
                } catch (Throwable e) {
                    deliverError(e);
                }
            }
        }, "CropIwaView-crop").start();
    }

    private void deliverError(final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- geometry

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeCropRect();
        fitImage();
    }

    private void computeCropRect() {
        float pad = CropIwaUtils.dpToPx(16);
        float availW = getWidth() - 2 * pad;
        float availH = getHeight() - 2 * pad;
        if (availW <= 0 || availH <= 0) {
            cropRect.setEmpty();
            return;
        }
        float ratio = aspectRatio.getRatio();
        float w = availW;
        float h = w / ratio;
        if (h > availH) {
            h = availH;
            w = h * ratio;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        cropRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
    }

    /** Centres the image on the crop area at the smallest scale that covers it. */
    private void fitImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            invalidate();
            return;
        }
        centerX = cropRect.centerX();
        centerY = cropRect.centerY();
        scale = minScale();
        keepInBounds();
        invalidate();
    }

    /**
     * The box, in bitmap pixels, around the crop rectangle's corners mapped back into the bitmap
     * at the given scale.
     */
    private RectF cropBoundsInBitmap(float s) {
        double rad = Math.toRadians(-rotation);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float[] xs = {cropRect.left, cropRect.right, cropRect.right, cropRect.left};
        float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
        RectF box = null;
        for (int i = 0; i < 4; i++) {
            float vx = (xs[i] - centerX) / s;
            float vy = (ys[i] - centerY) / s;
            float bx = vx * cos - vy * sin + bitmap.getWidth() / 2f;
            float by = vx * sin + vy * cos + bitmap.getHeight() / 2f;
            if (box == null) {
                box = new RectF(bx, by, bx, by);
            } else {
                box.union(bx, by);
            }
        }
        return box;
    }

    /** The smallest scale at which the turned image covers the crop rectangle. */
    private float minScale() {
        RectF box = cropBoundsInBitmap(1f);
        return Math.max(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
    }

    /** Clamps the scale to its range and moves the image so that it covers the crop rectangle. */
    private void keepInBounds() {
        if (bitmap == null || cropRect.isEmpty()) return;
        float min = minScale();
        scale = clamp(scale, min, min * MAX_ZOOM);
        RectF box = cropBoundsInBitmap(scale);
        float dx = 0;
        float dy = 0;
        if (box.left < 0) dx = -box.left;
        else if (box.right > bitmap.getWidth()) dx = bitmap.getWidth() - box.right;
        if (box.top < 0) dy = -box.top;
        else if (box.bottom > bitmap.getHeight()) dy = bitmap.getHeight() - box.bottom;
        if (dx != 0 || dy != 0) {
            // Moving the crop box by (dx, dy) in the bitmap means moving the image the other way
            // on screen, turned and scaled.
            double rad = Math.toRadians(rotation);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            centerX -= scale * (dx * cos - dy * sin);
            centerY -= scale * (dx * sin + dy * cos);
        }
        updateMatrix();
    }

    private void updateMatrix() {
        imageMatrix.reset();
        if (bitmap == null) return;
        imageMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        imageMatrix.postRotate(rotation);
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(centerX, centerY);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (bitmap == null) return;
        float min = minScale();
        float target = clamp(scale * factor, min, min * MAX_ZOOM);
        float k = target / scale;
        centerX = focusX + (centerX - focusX) * k;
        centerY = focusY + (centerY - focusY) * k;
        scale = target;
        keepInBounds();
        invalidate();
        notifyConfigChanged();
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    // ---------------------------------------------------------------- drawing and touch

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
        }
        if (cropRect.isEmpty()) return;
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, w, h, dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, dimPaint);
        if (drawGrid) {
            gridPaint.setColor(gridColor);
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3f;
                float y = cropRect.top + cropRect.height() * i / 3f;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
        }
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    int other = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) break;
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress()) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                    keepInBounds();
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                notifyConfigChanged();
                break;
        }
        return true;
    }

    private void notifyConfigChanged() {
        for (ConfigChangeListener listener : new ArrayList<>(imageConfig.listeners)) {
            listener.onConfigChanged();
        }
    }

    // ---------------------------------------------------------------- configs

    /**
     * The crop rectangle's settings. Setters return this config; apply() shows them.
     */
    public class OverlayConfig {

        private AspectRatio pendingRatio;
        private Boolean pendingGrid;
        private Integer pendingGridColor;

        public OverlayConfig setAspectRatio(AspectRatio ratio) {
            pendingRatio = ratio;
            return this;
        }

        public OverlayConfig setShouldDrawGrid(boolean shouldDrawGrid) {
            pendingGrid = shouldDrawGrid;
            return this;
        }

        public OverlayConfig setGridColor(int color) {
            pendingGridColor = color;
            return this;
        }

        public void apply() {
            if (pendingRatio != null && pendingRatio.getWidth() > 0 && pendingRatio.getHeight() > 0) {
                aspectRatio = pendingRatio;
            }
            if (pendingGrid != null) drawGrid = pendingGrid;
            if (pendingGridColor != null) gridColor = pendingGridColor;
            pendingRatio = null;
            pendingGrid = null;
            pendingGridColor = null;
            computeCropRect();
            keepInBounds();
            invalidate();
        }
    }

    /**
     * The image's zoom and its change listeners.
     */
    public class ImageConfig {

        private final List<ConfigChangeListener> listeners = new ArrayList<>();

        public ImageConfig addConfigChangeListener(ConfigChangeListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            return this;
        }

        /**
         * The zoom within its range: 0 when the image just covers the crop area, 1 at the
         * largest zoom.
         */
        public float getScale() {
            if (bitmap == null || cropRect.isEmpty()) return 0f;
            float min = minScale();
            return clamp((scale - min) / (min * MAX_ZOOM - min), 0f, 1f);
        }
    }
}

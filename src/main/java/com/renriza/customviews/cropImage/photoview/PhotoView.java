package com.renriza.customviews.cropImage.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * An image view that is panned with one finger, zoomed with two and stepped through its medium,
 * largest and smallest zoom with a double tap. Zoom is relative to the image fitted inside the
 * view (1 = fitted). When a bounds listener gives a crop area, the image always covers that area
 * and getCroppedImage() returns the part of the image under it, at the image's own resolution.
 */
public class PhotoView extends AppCompatImageView {

    private static final float EPSILON = 0.001f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];

    private float minScale = 1f;
    private float mediumScale = 1.75f;
    private float maxScale = 3f;

    private IGetImageBounds imageBoundsListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean ready;

    public PhotoView(Context context) {
        super(context);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = clamp(getScale() * detector.getScaleFactor());
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor,
                        detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                checkBoundsAndApply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) return false;
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkBoundsAndApply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float next;
                if (scale < mediumScale - EPSILON) {
                    next = mediumScale;
                } else if (scale < maxScale - EPSILON) {
                    next = maxScale;
                } else {
                    next = minScale;
                }
                setScale(next, e.getX(), e.getY());
                return true;
            }
        });
        ready = true;
        resetMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always MATRIX: the view places the image itself.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called by the super constructor, before this view's own setup.
        if (ready) resetMatrix();
    }

    // ---------------------------------------------------------------- zoom range

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Sets the smallest zoom at which the drawable covers the crop area (or the whole view while
     * there is no crop area) and returns it.
     */
    public float setMinimumScaleToFit(BitmapDrawable drawable) {
        float min = coverScale(drawable);
        if (min > 0) {
            minScale = min;
            if (mediumScale < minScale) mediumScale = minScale;
            if (maxScale < mediumScale) maxScale = mediumScale;
        }
        return minScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = Math.max(minScale, mediumScale);
        if (maxScale < this.mediumScale) maxScale = this.mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maxScale = Math.max(minScale, maximumScale);
        if (mediumScale > maxScale) mediumScale = maxScale;
    }

    /** Zooms to the scale (kept within the zoom range) around the view's centre. */
    public void setScale(float scale) {
        setScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void setScale(float scale, float focusX, float focusY) {
        float factor = clamp(scale) / getScale();
        suppMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
        checkBoundsAndApply();
    }

    private float clamp(float scale) {
        return Math.max(minScale, Math.min(maxScale, scale));
    }

    /**
     * The zoom at which the drawable, fitted in the view, covers the crop area (or the view).
     * 0 when the drawable has no size.
     */
    private float coverScale(Drawable drawable) {
        if (drawable == null) return 0f;
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) return 0f;
        float vw = contentWidth();
        float vh = contentHeight();
        if (vw <= 0 || vh <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            vw = metrics.widthPixels;
            vh = metrics.heightPixels;
        }
        RectF crop = cropArea();
        float tw = crop != null ? crop.width() : vw;
        float th = crop != null ? crop.height() : vh;
        float fit = Math.min(vw / dw, vh / dh);
        return Math.max(tw / dw, th / dh) / fit;
    }

    // ---------------------------------------------------------------- crop area

    /**
     * Sets where the crop area is; the smallest zoom is then worked out again so that the image
     * just covers it, and the image is kept over it from then on.
     */
    public void setImageBoundsListener(IGetImageBounds listener) {
        this.imageBoundsListener = listener;
        if (getWidth() > 0) {
            updateMinimumForCropArea();
        }
        // The overlay may not be laid out yet; look again once it is.
        post(new Runnable() {
            @Override
            public void run() {
                updateMinimumForCropArea();
            }
        });
    }

    private void updateMinimumForCropArea() {
        float min = coverScale(getDrawable());
        if (min <= 0) return;
        boolean atMinimum = Math.abs(getScale() - minScale) < EPSILON;
        minScale = min;
        if (mediumScale < minScale) mediumScale = minScale;
        if (maxScale < mediumScale) maxScale = mediumScale;
        if (atMinimum || getScale() < minScale) {
            setScale(minScale);
        } else {
            checkBoundsAndApply();
        }
    }

    /**
     * The crop area in content coordinates (inside the padding), or null without one.
     */
    private RectF cropArea() {
        if (imageBoundsListener == null) return null;
        Rect bounds = imageBoundsListener.getImageBounds();
        if (bounds == null || bounds.isEmpty()) return null;
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF area = new RectF(bounds);
        area.offset(-location[0] - getPaddingLeft(), -location[1] - getPaddingTop());
        if (!area.intersect(0, 0, contentWidth(), contentHeight())) return null;
        return area;
    }

    /**
     * The part of the image under the crop area (or the whole view), at the image's own
     * resolution; null without an image.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        Bitmap source = toBitmap(drawable);
        if (source == null) return null;

        RectF target = cropArea();
        if (target == null) target = new RectF(0, 0, contentWidth(), contentHeight());
        Matrix inverse = new Matrix();
        if (!drawMatrix.invert(inverse)) return null;
        RectF region = new RectF(target);
        inverse.mapRect(region);

        // Drawable units to bitmap pixels (they differ when the bitmap's density does).
        float sx = (float) source.getWidth() / drawable.getIntrinsicWidth();
        float sy = (float) source.getHeight() / drawable.getIntrinsicHeight();
        int left = Math.max(0, Math.round(region.left * sx));
        int top = Math.max(0, Math.round(region.top * sy));
        int right = Math.min(source.getWidth(), Math.round(region.right * sx));
        int bottom = Math.min(source.getHeight(), Math.round(region.bottom * sy));
        if (right <= left || bottom <= top) return null;
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---------------------------------------------------------------- matrices

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
        if (getDrawable() != null) {
            float min = coverScale(getDrawable());
            boolean atMinimum = Math.abs(getScale() - minScale) < EPSILON;
            if (min > 0 && (imageBoundsListener != null || atMinimum)) {
                minScale = min;
                if (mediumScale < minScale) mediumScale = minScale;
                if (maxScale < mediumScale) maxScale = mediumScale;
            }
            if (atMinimum) {
                suppMatrix.reset();
                suppMatrix.postScale(minScale, minScale, contentWidth() / 2f, contentHeight() / 2f);
            }
        }
        checkBoundsAndApply();
    }

    private void resetMatrix() {
        suppMatrix.reset();
        minScale = 1f;
        updateBaseMatrix();
        checkBoundsAndApply();
        if (imageBoundsListener != null && getWidth() > 0) {
            updateMinimumForCropArea();
        }
    }

    /** Fits the drawable inside the view, centred. */
    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float vw = contentWidth();
        float vh = contentHeight();
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) return;
        float scale = Math.min(vw / dw, vh / dh);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
    }

    /**
     * Moves the image so that it covers the crop area (or the view) and, along an axis where it
     * is smaller than that area, centres it on it; then shows it.
     */
    private void checkBoundsAndApply() {
        Drawable drawable = getDrawable();
        if (drawable != null && contentWidth() > 0 && contentHeight() > 0) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(image);
            RectF target = cropArea();
            if (target == null) target = new RectF(0, 0, contentWidth(), contentHeight());

            float dx = 0;
            float dy = 0;
            if (image.width() <= target.width()) {
                dx = target.centerX() - image.centerX();
            } else if (image.left > target.left) {
                dx = target.left - image.left;
            } else if (image.right < target.right) {
                dx = target.right - image.right;
            }
            if (image.height() <= target.height()) {
                dy = target.centerY() - image.centerY();
            } else if (image.top > target.top) {
                dy = target.top - image.top;
            } else if (image.bottom < target.bottom) {
                dy = target.bottom - image.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}

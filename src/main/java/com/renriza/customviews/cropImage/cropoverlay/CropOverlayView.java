/*
 * Darkens the whole view except a hole for a crop area, then outlines that area in white.
 * onSizeChanged does the work: it derives the area from the size, padding, a 24 dp margin and the
 * subclass's aspect ratio, and rebuilds the dim path from it. onDraw only paints what
 * onSizeChanged stored, and getImageBounds reports the stored area, so before the first sizing
 * nothing is drawn and the bounds are empty.
 */
package com.renriza.customviews.cropImage.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Dims everything outside a crop area centred in the view and outlines the area. Subclasses give
 * the area's shape; getImageBounds() returns the rectangle around it in screen coordinates, which
 * PhotoView crops to.
 */
public abstract class CropOverlayView extends View {

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final RectF area = new RectF();

    public CropOverlayView(Context context) {
        super(context);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dimPaint.setStyle(Paint.Style.FILL);
        // Black at alpha 0xA6, about 65% opaque, so the image stays faintly visible outside the
        // area.
        dimPaint.setColor(0xA6000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dp(1.5f));
        // EVEN_ODD turns the shape added inside the full-view rectangle into a hole, because those
        // points are covered twice.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Width divided by height of the crop area. */
    protected abstract float getAspectRatio();

    /** Adds the crop area's outline, which fills the given rectangle, to the path. */
    protected abstract void addShape(Path path, RectF bounds);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = dp(24);
        float availW = w - getPaddingLeft() - getPaddingRight() - 2 * margin;
        float availH = h - getPaddingTop() - getPaddingBottom() - 2 * margin;
        // A view too small for the margins gets an empty area: the whole view is dimmed, no
        // outline is drawn and the bounds are empty.
        if (availW <= 0 || availH <= 0) {
            area.setEmpty();
        } else {
            float ratio = getAspectRatio();
            // Fits to the full width first and falls back to the full height when that is too
            // tall. Example: 900×600 at 16:9 gives 900×506.25; at 3:4 it gives 450×600.
            float aw = availW;
            float ah = aw / ratio;
            if (ah > availH) {
                ah = availH;
                aw = ah * ratio;
            }
            float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
            float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
            area.set(cx - aw / 2f, cy - ah / 2f, cx + aw / 2f, cy + ah / 2f);
        }
        dimPath.reset();
        dimPath.addRect(0, 0, w, h, Path.Direction.CW);
        if (!area.isEmpty()) addShape(dimPath, area);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(dimPath, dimPaint);
        if (area.isEmpty()) return;
        // Built apart from dimPath, because the full-view rectangle in dimPath would otherwise be
        // outlined too.
        Path outline = new Path();
        addShape(outline, area);
        canvas.drawPath(outline, borderPaint);
    }

    /**
     * The rectangle around the crop area, in screen coordinates; empty before layout.
     */
    public Rect getImageBounds() {
        Rect bounds = new Rect();
        if (area.isEmpty()) return bounds;
        area.round(bounds);
        int[] location = new int[2];
        // Shifted by the view's screen position so PhotoView can compare it with its own screen
        // position.
        getLocationOnScreen(location);
        bounds.offset(location[0], location[1]);
        return bounds;
    }
}

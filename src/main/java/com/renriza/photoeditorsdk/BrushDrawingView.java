/*
 * Finished strokes are kept in an offscreen ARGB bitmap the size of the view, and onDraw copies
 * that bitmap to the screen. While drawing, the stroke in progress lives in path and is painted on
 * top until the finger lifts, when it is committed to the bitmap. In eraser mode the path is
 * applied to the bitmap with CLEAR on every touch event, so the erasing shows as the finger moves.
 * updatePaint must run after any change to colour, size or mode, and the listener hears when each
 * stroke starts and stops.
 */
package com.renriza.photoeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A transparent layer the finger draws on, with the brush colour and size, or erases from in
 * eraser mode. Setting a colour or size goes back to drawing.
 */
public class BrushDrawingView extends View {

    interface DrawListener {
        void onStartDrawing();

        void onStopDrawing();
    }

    private float brushSize = 25f;
    private int brushColor = Color.BLACK;
    private boolean eraser;
    /**
     * Becomes true after the first drawing stroke and is never reset here. Erasing does not change
     * it.
     */
    private boolean touch;

    /**
     * Stays null until the view first gets a non-zero size, and touches are ignored until then.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private float lastX;
    private float lastY;
    private DrawListener drawListener;

    public BrushDrawingView(Context context) {
        super(context);
        init();
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrushDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        updatePaint();
    }

    private void updatePaint() {
        if (eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // In eraser mode the colour is left alone, since CLEAR removes pixels whatever the
            // paint colour is.
            float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            // The eraser is 1.5 times the larger of the brush size and 20dp. For example, at
            // density 2, 20dp is 40px, so a brush of 25 gives max(25, 40) × 1.5 = 60px.
            paint.setStrokeWidth(Math.max(brushSize, min) * 1.5f);
        } else {
            paint.setXfermode(null);
            paint.setColor(brushColor);
            paint.setStrokeWidth(brushSize);
        }
    }

    void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
        eraser = false;
        updatePaint();
    }

    public int getBrushColor() {
        return brushColor;
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        eraser = false;
        updatePaint();
    }

    /** Further strokes erase what was drawn. */
    public void brushEraser() {
        eraser = true;
        updatePaint();
    }

    /** Whether anything has been drawn. */
    public boolean isTouch() {
        return touch;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap old = layer;
        // A new bitmap is made on each resize. The old content is copied in at the top-left, so
        // anything beyond the new bounds is cropped, and the old bitmap is recycled only after the
        // copy.
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (old != null) {
            layerCanvas.drawBitmap(old, 0, 0, null);
            old.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
        // In eraser mode the stroke has already been cleared from the layer as it moved, so it is
        // not drawn again here.
        if (!eraser) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || layerCanvas == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                // This stops a scrolling parent from taking over the gesture partway through a
                // stroke.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                // A dot for a tap without a move.
                path.lineTo(x + 0.1f, y + 0.1f);
                lastX = x;
                lastY = y;
                // The eraser clears the tap point at once. Drawing waits for ACTION_UP to commit.
                if (eraser) layerCanvas.drawPath(path, paint);
                if (drawListener != null) drawListener.onStartDrawing();
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the midpoint is the end, which
                // smooths the line. For example, last (10,10) and now (20,30) curve to (15,20).
                // Redrawing the whole path with CLEAR is harmless, because cleared pixels stay
                // cleared.
                path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                lastX = x;
                lastY = y;
                if (eraser) layerCanvas.drawPath(path, paint);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This closes the gap between the last midpoint and the point where the finger
                // lifted.
                path.lineTo(x, y);
                layerCanvas.drawPath(path, paint);
                path.reset();
                if (!eraser) touch = true;
                if (drawListener != null) drawListener.onStopDrawing();
                break;
            default:
                // Other actions, such as extra pointers, are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }
}

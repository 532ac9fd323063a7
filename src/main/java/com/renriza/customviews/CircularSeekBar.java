/*
 * Draws a ring-shaped slider and turns touches on it into a progress value between 0 and max.
 * onSizeChanged fits the ring into the padded content area, and onDraw turns progress into a sweep
 * angle from the top. onTouchEvent maps touch points back to an angle and then to progress through
 * trackTo. Every progress change, from code or touch, passes through setProgressInternal, which
 * clamps, redraws and notifies the listener. A touch is followed only if its down event lands near
 * the ring; the listener hears start before any progress from that touch, and stop at its up or
 * cancel.
 */
package com.renriza.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A slider along a circle. Progress runs clockwise from the top, from 0 to max; the ring is
 * drawn in the circle colour, the part up to the progress in the progress colour, and a round
 * pointer marks the progress. Touching the ring and moving along it changes the progress; it
 * stops at 0 and at max rather than jumping across the top.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * Never below 1 after setMax, so the divisions in progressAngle and trackTo can't divide by
     * zero.
     */
    private int max = 100;
    private int progress;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    private float strokeWidth;
    private float pointerRadius;
    /**
     * True from a down event on the ring until up or cancel; move events are ignored while it is
     * false.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokeWidth = dp(4);
        pointerRadius = dp(9);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.CYAN);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.WHITE);
        pointerHaloPaint.setStyle(Paint.Style.FILL);
        pointerHaloPaint.setColor(Color.WHITE);
        // An alpha of 60 out of 255 makes the halo a faint disc around the solid pointer.
        pointerHaloPaint.setAlpha(60);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Lowering max below the current progress pulls progress down to it and tells the listener
        // with fromUser false.
        if (progress > this.max) {
            setProgressInternal(this.max, false);
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * Sets the progress, kept within 0..max, and tells the listener (fromUser false) if it
     * changed.
     */
    public void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    private void setProgressInternal(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        // Unchanged values return early, so the listener hears only real changes and no redraw is
        // queued.
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        pointerHaloPaint.setColor(color);
        // setColor replaces the alpha with the colour's own, so the halo's transparency has to be
        // set again afterwards.
        pointerHaloPaint.setAlpha(60);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) dp(200);
        // resolveSize uses the preferred 200dp unless the parent fixes the size or caps it lower.
        int w = resolveSize(preferred, widthMeasureSpec);
        int h = resolveSize(preferred, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Leaves room for the pointer halo, drawn at 1.6 pointer radii, so it isn't clipped; for a
        // 200dp square without padding the ring radius is 100 - 14.4 = 85.6dp.
        float inset = pointerRadius * 1.6f;
        float contentW = w - getPaddingLeft() - getPaddingRight();
        float contentH = h - getPaddingTop() - getPaddingBottom();
        float radius = Math.max(0, Math.min(contentW, contentH) / 2f - inset);
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private float progressAngle() {
        // For example, progress 25 of max 100 gives a 90 degree sweep, ending at three o'clock.
        return 360f * progress / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ring.width() <= 0) return;
        canvas.drawOval(ring, circlePaint);
        float sweep = progressAngle();
        if (sweep > 0) {
            // Canvas angles start at three o'clock and grow clockwise, so -90 starts the arc at
            // the top.
            canvas.drawArc(ring, -90f, sweep, false, progressPaint);
        }
        double rad = Math.toRadians(sweep - 90f);
        float px = ring.centerX() + (float) (ring.width() / 2f * Math.cos(rad));
        float py = ring.centerY() + (float) (ring.height() / 2f * Math.sin(rad));
        canvas.drawCircle(px, py, pointerRadius * 1.6f, pointerHaloPaint);
        canvas.drawCircle(px, py, pointerRadius, pointerPaint);
    }

    /** Clockwise angle from the top to the point, 0..360. */
    private float angleOf(float x, float y) {
        // atan2 measures from three o'clock, clockwise on screen because y grows downward, and
        // adding 90 moves zero to the top; a point up and to the left gives -135 + 90 = -45,
        // wrapped to 315.
        double deg = Math.toDegrees(Math.atan2(y - ring.centerY(), x - ring.centerX())) + 90.0;
        if (deg < 0) deg += 360.0;
        return (float) deg;
    }

    private boolean onRing(float x, float y) {
        float dx = x - ring.centerX();
        float dy = y - ring.centerY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // A touch counts if it is within 2.5 pointer radii or 24dp of the ring line, whichever is
        // larger.
        float tolerance = Math.max(pointerRadius * 2.5f, dp(24));
        return Math.abs(distance - ring.width() / 2f) <= tolerance;
    }

    private void trackTo(float x, float y, boolean moving) {
        // With max 100, an angle of 90 gives 25, and 359 rounds up to 100.
        int value = Math.round(angleOf(x, y) / 360f * max);
        // Dragging across the top would jump between the ends; hold at the nearer end instead.
        if (!moving) {
            setProgressInternal(value, true);
            return;
        }
        // With max 100, dragging from progress 90 across the top to 10 degrees gives value 3;
        // since 90 > 75 and 3 < 25, progress is held at 100.
        if (progress > max * 3 / 4 && value < max / 4) {
            value = max;
        } else if (progress < max / 4 && value > max * 3 / 4) {
            value = 0;
        }
        setProgressInternal(value, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || ring.width() <= 0) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for touches away from the ring leaves them to other views.
                if (!onRing(x, y)) return false;
                tracking = true;
                ViewParent parent = getParent();
                // Keeps a scrolling parent from taking over the drag once it has started.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                // A down event jumps straight to the touched angle, without the end-holding rule.
                trackTo(x, y, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) trackTo(x, y, true);
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) listener.onStopTrackingTouch(this);
                    // Only a lifted finger counts as a click; a cancelled gesture reports stop but
                    // no click.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                }
                return true;
        }
        return tracking;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

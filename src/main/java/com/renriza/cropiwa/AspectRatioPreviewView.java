/*
 * Draws a button-sized preview of one aspect ratio: a rectangle of that width-to-height
 * proportion, as large as fits inside the padding plus a 6dp margin, with the ratio's "w:h" text
 * centred in it. Selection only changes colours, so setAspectRatio and setSelected just request a
 * redraw and onDraw recomputes everything from the current size.
 */
package com.renriza.cropiwa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renriza.cropiwa.util.CropIwaUtils;

/**
 * A small button that draws the rectangle of one aspect ratio with its "w:h" label. A selected
 * view is filled with the highlight colour; an unselected one is only outlined.
 */
public class AspectRatioPreviewView extends View {

    private static final int COLOR_SELECTED = Color.parseColor("#FF009EA7");
    private static final int COLOR_NORMAL = Color.WHITE;

    private AspectRatio ratio = new AspectRatio(1, 1);

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public AspectRatioPreviewView(Context context) {
        super(context);
        init();
    }

    public AspectRatioPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AspectRatioPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(CropIwaUtils.dpToPx(2));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(COLOR_SELECTED);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CropIwaUtils.dpToPx(11));
        setClickable(true);
    }

    public void setAspectRatio(AspectRatio ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public AspectRatio getRatio() {
        return ratio;
    }

    /**
     * Redraws because onDraw picks the fill and frame colours from isSelected().
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 56dp on each side; resolveSize lets an exact or at-most parent measure spec
        // override it.
        int size = CropIwaUtils.dpToPx(56);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = CropIwaUtils.dpToPx(6);
        float availW = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pad;
        float availH = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * pad;
        if (availW <= 0 || availH <= 0) return;

        // Fits the width first, then falls back to the height. For example, in a 100x100 area a
        // ratio of 9:16 (r = 0.5625) first gives h = 177.8, which is too tall, so h = 100 and w =
        // 56.25.
        float r = ratio.getRatio();
        float w = availW;
        float h = w / r;
        if (h > availH) {
            h = availH;
            w = h * r;
        }
        float cx = getPaddingLeft() + pad + availW / 2f;
        float cy = getPaddingTop() + pad + availH / 2f;
        rect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);

        boolean selected = isSelected();
        // The fill goes down before the frame so that the outline stays on top.
        if (selected) {
            canvas.drawRect(rect, fillPaint);
        }
        framePaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        canvas.drawRect(rect, framePaint);

        textPaint.setColor(selected ? Color.WHITE : COLOR_NORMAL);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The ascent is negative and the descent positive, so subtracting their mean from cy moves
        // the baseline until the glyphs' middle sits on the centre.
        canvas.drawText(ratio.toString(), cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}

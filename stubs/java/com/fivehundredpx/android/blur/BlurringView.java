// Stand-in for the 500px BlurringView (com.fivehundredpx.android.blur.BlurringView): a View that draws
// a blurred copy of the part of another view (setBlurredView) that lies under it. The copy is drawn
// at a quarter of the width and height, blurred with a three-pass box blur of the blur radius (in
// view pixels), scaled back up and covered with a light dark overlay.
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {
    private View blurredView;
    private int blurRadius = 15;
    private final int downsampleFactor = 4;
    private final int overlayColor = 0x22000000;
    private boolean drawing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    public void setBlurRadius(int radius) {
        blurRadius = Math.max(0, radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // drawing guards against this view being drawn again inside the view it blurs.
        if (blurredView == null || drawing || w == 0 || h == 0) return;
        int sw = Math.max(1, w / downsampleFactor), sh = Math.max(1, h / downsampleFactor);
        Bitmap small = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        int[] mine = new int[2], theirs = new int[2];
        getLocationInWindow(mine);
        blurredView.getLocationInWindow(theirs);
        smallCanvas.scale(sw / (float) w, sh / (float) h);
        smallCanvas.translate(theirs[0] - mine[0], theirs[1] - mine[1]);
        drawing = true;
        try {
            blurredView.draw(smallCanvas);
        } finally {
            drawing = false;
        }
        int radius = Math.round(blurRadius / (float) downsampleFactor);
        if (radius > 0) {
            int[] pixels = new int[sw * sh];
            small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, sw, sh, radius, true);
                boxBlur(pixels, sw, sh, radius, false);
            }
            small.setPixels(pixels, 0, sw, 0, 0, sw, sh);
        }
        canvas.drawBitmap(small, null, new Rect(0, 0, w, h), paint);
        canvas.drawColor(overlayColor);
        small.recycle();
    }

    /** One box blur along rows (horizontal) or columns, with a running sum per channel. */
    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int[] out = new int[len];
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line, step = horizontal ? 1 : w;
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = px[start + clamp(i, len) * step];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                out[i] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                int cOut = px[start + clamp(i - r, len) * step], cIn = px[start + clamp(i + r + 1, len) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
            for (int i = 0; i < len; i++) px[start + i * step] = out[i];
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}

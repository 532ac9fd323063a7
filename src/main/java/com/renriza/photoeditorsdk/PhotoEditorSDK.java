/*
 * Builds an editing surface over a photo: a brush view for drawing, plus text, emoji and sticker
 * views added to the parent layout. Each added view gets its own MultiTouchListener, which moves,
 * scales, turns and deletes it. Every added view is kept in addedViews; the gesture code uses it
 * for removal, and saveImage uses it to choose which of the parent's children to draw. The
 * listener, when set, hears of additions, removals, gesture and stroke start and stop, and taps on
 * texts. saveImage maps the shown photo into parent coordinates, scales it toward the photo's own
 * pixel size, redraws everything onto one bitmap and writes a JPEG.
 */
package com.renriza.photoeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Edits a photo shown in an image view: draws on it with the brush view, and lays texts, emojis
 * and stickers over it. Each added view is moved with one finger, scaled and turned with two, and
 * removed by dropping it on the delete view, which shows while a view is moving. saveImage()
 * flattens the photo, the drawing and the added views into a JPEG.
 */
public class PhotoEditorSDK {

    private static final String TAG = "PhotoEditorSDK";
    /**
     * Longest side, in pixels, that saveImage will produce; the scale factor is cut so that
     * neither output side goes past it.
     */
    private static final int MAX_OUTPUT_SIDE = 4096;

    private final Context context;
    private final RelativeLayout parentView;
    private final ImageView imageView;
    private final RelativeLayout deleteView;
    private final BrushDrawingView brushDrawingView;
    /**
     * Kept in the order the views were added, which can differ from the parent's child order
     * because a touched view is brought to the front.
     */
    private final List<View> addedViews = new ArrayList<>();
    /**
     * Read each time an event fires, so the listener may be set, replaced or cleared at any point
     * after construction.
     */
    private OnPhotoEditorSDKListener onPhotoEditorSDKListener;

    private PhotoEditorSDK(PhotoEditorSDKBuilder builder) {
        // Builder fields are taken as they are. imageView, deleteView and brushDrawingView are
        // null-checked where they are used, but parentView is not when views are added, so it must
        // be set before any text, emoji or image is added.
        this.context = builder.context;
        this.parentView = builder.parentView;
        this.imageView = builder.imageView;
        this.deleteView = builder.deleteView;
        this.brushDrawingView = builder.brushDrawingView;
        if (brushDrawingView != null) {
            // Forwards the brush view's stroke start and stop as BRUSH_DRAWING, checking the
            // listener at each call so a listener set later still hears them.
            brushDrawingView.setDrawListener(new BrushDrawingView.DrawListener() {
                @Override
                public void onStartDrawing() {
                    if (onPhotoEditorSDKListener != null) {
                        onPhotoEditorSDKListener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
                    }
                }

                @Override
                public void onStopDrawing() {
                    if (onPhotoEditorSDKListener != null) {
                        onPhotoEditorSDKListener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
                    }
                }
            });
        }
    }

    public void setOnPhotoEditorSDKListener(OnPhotoEditorSDKListener listener) {
        this.onPhotoEditorSDKListener = listener;
    }

    // ---------------------------------------------------------------- brush

    public BrushDrawingView getBrushDrawingView() {
        return brushDrawingView;
    }

    public float getBrushSize() {
        // Without a brush view the getters return 0 and the setters do nothing.
        return brushDrawingView != null ? brushDrawingView.getBrushSize() : 0f;
    }

    public void setBrushSize(float size) {
        if (brushDrawingView != null) brushDrawingView.setBrushSize(size);
    }

    public int getBrushColor() {
        return brushDrawingView != null ? brushDrawingView.getBrushColor() : 0;
    }

    public void setBrushColor(int color) {
        if (brushDrawingView != null) brushDrawingView.setBrushColor(color);
    }

    /** The brush erases until a colour or size is set again. */
    public void brushEraser() {
        if (brushDrawingView != null) brushDrawingView.brushEraser();
    }

    // ---------------------------------------------------------------- added views

    /** The texts, emojis and stickers on the photo, oldest first. */
    public List<View> getAddedViews() {
        // Read-only view backed by addedViews, so it reflects later additions and removals;
        // callers can't change the list through it.
        return Collections.unmodifiableList(addedViews);
    }

    public void addText(String text, int colorCode) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(colorCode);
        // Text is 28sp and centred, with a translucent black shadow offset one pixel right and
        // down.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        view.setGravity(Gravity.CENTER);
        view.setShadowLayer(3f, 1f, 1f, 0x99000000);
        int pad = dp(8);
        view.setPadding(pad, pad, pad, pad);
        addViewToParent(view, ViewType.TEXT, null);
    }

    /**
     * Adds an emoji given by its code point in hex after a two-character prefix (such as
     * "0x1F600"), or as its own text, in the typeface.
     */
    public void addEmoji(String emojiName, Typeface emojiFont) {
        TextView view = new TextView(context);
        if (emojiFont != null) view.setTypeface(emojiFont);
        view.setText(emojiText(emojiName));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        view.setGravity(Gravity.CENTER);
        int pad = dp(8);
        view.setPadding(pad, pad, pad, pad);
        addViewToParent(view, ViewType.EMOJI, null);
    }

    /**
     * Skips the first two characters and parses the rest as hex, so "0x1F600" gives 0x1F600, which
     * toChars turns into a two-char surrogate pair. Null gives an empty string. A name of two
     * characters or fewer, or one whose rest is not hex or not a valid code point, is returned
     * unchanged; both failures throw IllegalArgumentException or a subclass of it.
     */
    private static String emojiText(String name) {
        if (name == null) return "";
        if (name.length() > 2) {
            try {
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } catch (IllegalArgumentException e) {
                // Not a code point: shown as it is.
            }
        }
        return name;
    }

    /** Adds a sticker a third of the photo's width wide. */
    public void addImage(Bitmap bitmap) {
        // Null or zero-width bitmaps are ignored, which also keeps the aspect division below from
        // dividing by zero.
        if (bitmap == null || bitmap.getWidth() <= 0) return;
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Before the parent is laid out its width is 0, so 120dp is used instead.
        int width = parentView.getWidth() > 0 ? parentView.getWidth() / 3 : dp(120);
        // Height keeps the bitmap's aspect: a parent 1080 wide gives a width of 360, and a 500x250
        // bitmap then gets a height of 180.
        int height = Math.round((float) width * bitmap.getHeight() / bitmap.getWidth());
        addViewToParent(view, ViewType.IMAGE, new RelativeLayout.LayoutParams(width, height));
    }

    private void addViewToParent(View view, ViewType type, RelativeLayout.LayoutParams params) {
        // Null params means the view wraps its content; every added view starts centred in the
        // parent.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parentView.addView(view, params);
        // Each view gets its own listener holding its own gesture state; the count reported
        // includes the new view.
        view.setOnTouchListener(new MultiTouchListener(view, type));
        addedViews.add(view);
        if (onPhotoEditorSDKListener != null) {
            onPhotoEditorSDKListener.onAddViewListener(type, addedViews.size());
        }
    }

    private void removeAddedView(View view) {
        parentView.removeView(view);
        // Only a view still in addedViews triggers the removal callback, so removing the same view
        // twice reports it once.
        if (addedViews.remove(view) && onPhotoEditorSDKListener != null) {
            onPhotoEditorSDKListener.onRemoveViewListener(addedViews.size());
        }
    }

    private int dp(float value) {
        // Converts density-independent pixels to whole screen pixels, rounding; 8dp at density 2.0
        // gives 16.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    // ---------------------------------------------------------------- save

    /**
     * Writes the part of the parent view that the photo covers (the whole parent without a
     * photo), with the drawing and the added views on it, as a JPEG in the app's cache directory,
     * at about the photo's own resolution. Returns its path, or "" when the views have no size
     * yet or the file can't be written.
     */
    public String saveImage() {
        // An unmeasured parent has nothing to draw; the empty string is the failure value callers
        // must check.
        if (parentView == null || parentView.getWidth() <= 0 || parentView.getHeight() <= 0) return "";
        RectF area = photoArea();
        if (area.isEmpty()) return "";

        float factor = 1f;
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            float shownWidth = shownPhotoWidth(drawable);
            // The factor is never below 1, so the output is at least the on-screen size. For
            // example, a photo 3000 pixels wide shown 1000 pixels wide gives a factor of 3.
            if (shownWidth > 0) factor = Math.max(1f, drawable.getIntrinsicWidth() / shownWidth);
        }
        // Caps the longest side: with a factor of 3 and a 1500x2000 area, 4096/2000 = 2.048 wins,
        // giving 3072x4096.
        factor = Math.min(factor, MAX_OUTPUT_SIDE / Math.max(area.width(), area.height()));
        // Math.max keeps each side at least one pixel for a very thin area.
        int width = Math.max(1, Math.round(area.width() * factor));
        int height = Math.max(1, Math.round(area.height() * factor));

        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Black fills any part of the area that nothing covers, since a JPEG keeps no
        // transparency.
        canvas.drawColor(Color.BLACK);
        // The canvas scales first and then translates, so the shift is in parent units, and the
        // area's top-left corner lands on the bitmap's origin.
        canvas.scale(factor, factor);
        canvas.translate(-area.left, -area.top);
        // The drawing order sets the stacking: photo, then drawing, then added views in the
        // parent's child order. That order follows bringToFront, so the last touched view is on
        // top. Children that aren't added views are not drawn.
        if (imageView != null) drawInParent(canvas, imageView);
        if (brushDrawingView != null) drawInParent(canvas, brushDrawingView);
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            if (addedViews.contains(child)) drawInParent(canvas, child);
        }

        // Uses the external cache directory when one is available, otherwise the internal cache;
        // the file name carries a timestamp down to the millisecond.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "EDITED_IMG_" + stamp + ".jpg");
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                // Quality is 100, and close runs even if compress or flush throws.
                out.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            } finally {
                os.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Cannot save " + file, e);
            return "";
        } finally {
            // The bitmap is recycled on success and on failure, after the write has finished.
            out.recycle();
        }
    }

    /** Width of the photo as it is shown, in the image view's pixels. */
    private float shownPhotoWidth(Drawable drawable) {
        // FIT_XY stretches the drawable over the content box, whose width is the view width minus
        // its horizontal padding; other scale types go through the image matrix.
        if (imageView.getScaleType() == ImageView.ScaleType.FIT_XY) {
            return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix maps drawable pixels to content-box pixels, so the mapped rectangle's
        // width is the shown width.
        imageView.getImageMatrix().mapRect(rect);
        return rect.width();
    }

    /** The part of the parent view the photo is shown in, in the parent's coordinates. */
    private RectF photoArea() {
        RectF parentRect = new RectF(0, 0, parentView.getWidth(), parentView.getHeight());
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        // Without a drawable of real size, the whole parent is used.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return parentRect;
        }
        RectF rect;
        if (imageView.getScaleType() == ImageView.ScaleType.FIT_XY) {
            rect = new RectF(0, 0, imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight(),
                    imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom());
        } else {
            rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageView.getImageMatrix().mapRect(rect);
        }
        // The rectangle is relative to the content box, so the padding moves it into the image
        // view's coordinates. The intersect clips away parts cropped off the view, and the whole
        // parent is used if nothing shows.
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        if (!rect.intersect(0, 0, imageView.getWidth(), imageView.getHeight())) return parentRect;
        // Into the parent's coordinates.
        View view = imageView;
        // Walks up from the image view, adding each view's left and top minus its parent's scroll,
        // until the parent view is reached. If the chain ends without meeting it, the whole parent
        // is used.
        while (view != parentView) {
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) return parentRect;
            rect.offset(view.getLeft() - ((View) parent).getScrollX(), view.getTop() - ((View) parent).getScrollY());
            view = (View) parent;
        }
        // Final clip to the parent's bounds; if they don't overlap, the whole parent is used.
        if (!rect.intersect(parentRect)) return parentRect;
        return rect;
    }

    /** Draws a view inside the parent view where it is shown, with its moves, turns and scales. */
    private void drawInParent(Canvas canvas, View view) {
        // Builds the chain from the parent's direct child down to the view, outermost first. An
        // invisible view anywhere on it, or a chain that never reaches the parent, means nothing
        // is drawn.
        List<View> chain = new ArrayList<>();
        View current = view;
        while (current != parentView) {
            if (current.getVisibility() != View.VISIBLE) return;
            chain.add(0, current);
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) return;
            current = (View) parent;
        }
        // Each step translates by the view's left and top minus its parent's scroll, then applies
        // the view's own matrix (its translation, rotation and scale), placing it as it is shown
        // on screen. save and restore keep these transforms from reaching the next call.
        canvas.save();
        for (View v : chain) {
            View parent = (View) v.getParent();
            canvas.translate(v.getLeft() - parent.getScrollX(), v.getTop() - parent.getScrollY());
            Matrix matrix = v.getMatrix();
            if (!matrix.isIdentity()) canvas.concat(matrix);
        }
        // Calling draw on the view itself, not on its parent, leaves out the parent's background
        // and other children.
        view.draw(canvas);
        canvas.restore();
    }

    // ---------------------------------------------------------------- gestures

    /**
     * Moves an added view with one finger, scales and turns it with two, removes it when let go
     * over the delete view, and reports a tap on a text.
     */
    private class MultiTouchListener implements View.OnTouchListener {

        private final View view;
        private final ViewType type;
        /**
         * How far a finger must move from its down point before the touch stops counting as a tap.
         */
        private final int touchSlop;

        /**
         * Id of the finger that drives single-finger moves; -1 between gestures.
         */
        private int activePointerId = -1;
        /**
         * Last position of that finger in parent coordinates, used to move the view step by step.
         */
        private float lastX;
        private float lastY;
        /**
         * Down position in parent coordinates, used for the tap test.
         */
        private float downX;
        private float downY;
        /**
         * True once the finger has gone past the slop or a second finger has landed; a tap on a
         * text is only reported while this is false.
         */
        private boolean moved;
        private boolean twoFingers;
        /**
         * Finger span, scale and rotation captured when the second finger lands. Each move is
         * computed from these rather than from the previous move, so errors don't build up.
         */
        private float startSpan;
        private float startScale;
        private float startRotation;
        private Vector2D startVector;

        MultiTouchListener(View view, ViewType type) {
            this.view = view;
            this.type = type;
            this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        }

        /** The pointer's position in the parent's coordinates, which don't move with the view. */
        private float[] inParent(MotionEvent event, int index) {
            // Maps view-local touch coordinates through the view's matrix and adds its left and
            // top. The result doesn't depend on where the view has been moved, so deltas stay
            // steady while the view moves under the finger; local coordinates would shift with
            // every translation.
            float[] point = {event.getX(index), event.getY(index)};
            view.getMatrix().mapPoints(point);
            point[0] += view.getLeft();
            point[1] += view.getTop();
            return point;
        }

        private Vector2D between(MotionEvent event) {
            // Vector from pointer 0 to pointer 1; any further fingers are ignored.
            float[] a = inParent(event, 0);
            float[] b = inParent(event, 1);
            Vector2D vector = new Vector2D();
            vector.set(b[0] - a[0], b[1] - a[1]);
            return vector;
        }

        private void startTwoFingers(MotionEvent event) {
            twoFingers = true;
            startVector = between(event);
            startSpan = startVector.length();
            startScale = view.getScaleX();
            startRotation = view.getRotation();
        }

        private void rememberPointer(MotionEvent event, int index) {
            // Resets lastX and lastY to the new finger's position, so switching fingers doesn't
            // make the view jump.
            activePointerId = event.getPointerId(index);
            float[] point = inParent(event, index);
            lastX = point[0];
            lastY = point[1];
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    ViewParent parent = view.getParent();
                    // Stops scrolling ancestors from intercepting the rest of the gesture.
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                    rememberPointer(event, 0);
                    downX = lastX;
                    downY = lastY;
                    moved = false;
                    twoFingers = false;
                    // Bringing the view to the front draws it above the other added views, and
                    // saveImage, which draws in child order, keeps the same stacking.
                    view.bringToFront();
                    // The delete target shows only while a view is held.
                    if (deleteView != null) deleteView.setVisibility(View.VISIBLE);
                    if (onPhotoEditorSDKListener != null) onPhotoEditorSDKListener.onStartViewChangeListener(type);
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only the second finger starts a pinch; a third finger changes nothing. A
                    // pinch also counts as moved, so it is never reported as a tap.
                    if (event.getPointerCount() == 2) {
                        moved = true;
                        startTwoFingers(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (twoFingers && event.getPointerCount() >= 2) {
                        Vector2D current = between(event);
                        if (startSpan > 0) {
                            // Scale is relative to the start: from 1.0, a span growing from 200 to
                            // 300 gives 1.5. The result is clamped to the range 0.3 to 6.
                            float scale = Math.max(0.3f, Math.min(6f, startScale * current.length() / startSpan));
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                        // A copy is passed, so startVector stays as it was captured for the next
                        // move.
                        Vector2D start = new Vector2D();
                        start.set(startVector.x, startVector.y);
                        // A zero-length vector has no direction, so the rotation is left unchanged
                        // then.
                        if (current.length() > 0 && start.length() > 0) {
                            view.setRotation(startRotation + Vector2D.getAngle(start, current));
                        }
                    } else {
                        // With one finger, the event is skipped if the tracked pointer is missing
                        // from it.
                        int index = event.findPointerIndex(activePointerId);
                        if (index < 0) break;
                        float[] point = inParent(event, index);
                        // Adds the finger's movement, in parent coordinates, to the view's
                        // translation.
                        view.setTranslationX(view.getTranslationX() + point[0] - lastX);
                        view.setTranslationY(view.getTranslationY() + point[1] - lastY);
                        // Once the finger is past the slop from its down point, the gesture stays
                        // moved even if the finger comes back.
                        if (Math.hypot(point[0] - downX, point[1] - downY) > touchSlop) moved = true;
                        lastX = point[0];
                        lastY = point[1];
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    int index = event.getActionIndex();
                    // Picks a finger that isn't lifting: lifting index 0 leaves index 1, and
                    // lifting any other leaves index 0. The next move continues from that finger's
                    // position.
                    int remaining = index == 0 ? 1 : 0;
                    // Pinching stops when fewer than two fingers remain, and goes on if three were
                    // down and one lifts.
                    if (event.getPointerCount() - 1 < 2) twoFingers = false;
                    rememberPointer(event, remaining);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Deletion happens only on a real lift, tested in screen coordinates while the
                    // delete view is still visible; a cancel never deletes and never counts as a
                    // tap.
                    boolean overDelete = event.getActionMasked() == MotionEvent.ACTION_UP
                            && isOverDeleteView(event.getRawX(), event.getRawY());
                    if (deleteView != null) deleteView.setVisibility(View.GONE);
                    if (overDelete) {
                        // The stop callback below still fires for the removed view.
                        removeAddedView(view);
                    } else if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP
                            && type == ViewType.TEXT && view instanceof TextView
                            && onPhotoEditorSDKListener != null) {
                        TextView text = (TextView) view;
                        // A tap on a text hands its current text and colour to the listener.
                        onPhotoEditorSDKListener.onEditTextChangeListener(text.getText().toString(), text.getCurrentTextColor());
                    }
                    if (onPhotoEditorSDKListener != null) onPhotoEditorSDKListener.onStopViewChangeListener(type);
                    // Cleared so that no old pointer id carries over into the next gesture.
                    activePointerId = -1;
                    break;
                }
            }
            // Every event is consumed, so this view receives the whole gesture.
            return true;
        }

        private boolean isOverDeleteView(float rawX, float rawY) {
            // A delete view that is not laid out, or has zero width, never matches.
            if (deleteView == null || deleteView.getWidth() <= 0) return false;
            int[] location = new int[2];
            deleteView.getLocationOnScreen(location);
            // The edges count as inside.
            return rawX >= location[0] && rawX <= location[0] + deleteView.getWidth()
                    && rawY >= location[1] && rawY <= location[1] + deleteView.getHeight();
        }
    }

    // ---------------------------------------------------------------- builder

    public static class PhotoEditorSDKBuilder {

        /**
         * Only the context is set up front; each view setter is optional, though adding views
         * needs parentView.
         */
        private final Context context;
        private RelativeLayout parentView;
        private ImageView imageView;
        private RelativeLayout deleteView;
        private BrushDrawingView brushDrawingView;

        public PhotoEditorSDKBuilder(Context context) {
            this.context = context;
        }

        /** The layout that holds the photo; added views go into it. */
        public PhotoEditorSDKBuilder parentView(RelativeLayout parentView) {
            this.parentView = parentView;
            return this;
        }

        /** The view that shows the photo. */
        public PhotoEditorSDKBuilder childView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        /** Shown while an added view moves; dropping the view on it removes the view. */
        public PhotoEditorSDKBuilder deleteView(RelativeLayout deleteView) {
            this.deleteView = deleteView;
            return this;
        }

        public PhotoEditorSDKBuilder brushDrawingView(BrushDrawingView brushDrawingView) {
            this.brushDrawingView = brushDrawingView;
            return this;
        }

        /**
         * Builds with whatever has been set; nothing is checked here.
         */
        public PhotoEditorSDK buildPhotoEditorSDK() {
            return new PhotoEditorSDK(this);
        }
    }
}

package com.renriza.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text view in the Open Sans regular font that shows its first lines, ending in an ellipsis
 * when there is more, and all of its text once tapped; another tap collapses it again. New text
 * starts collapsed. Tapping a link in the text follows the link without expanding.
 */
public class OpenRegularExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 4;

    private boolean ready;
    private boolean expanded;
    private boolean linkTouched;

    public OpenRegularExpandableTextView(Context context) {
        super(context);
        init();
    }

    public OpenRegularExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpenRegularExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        FontCache.apply(this, FontCache.OPEN_REGULAR);
        setEllipsize(TextUtils.TruncateAt.END);
        setClickable(true);
        ready = true;
        collapse();
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void collapse() {
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Also called by the super constructor, before this view's own setup.
        if (ready) collapse();
        super.setText(text, type);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            linkTouched = false;
            CharSequence text = getText();
            if (text instanceof Spanned && getLayout() != null) {
                int offset = getOffsetForPosition(event.getX(), event.getY());
                linkTouched = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class).length > 0;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (!linkTouched) {
            if (expanded) {
                collapse();
            } else {
                expanded = true;
                setMaxLines(Integer.MAX_VALUE);
            }
        }
        linkTouched = false;
        return super.performClick();
    }
}

package com.renriza.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view in the icon font, whose glyphs sit at private-use code points (see utils.IconFont).
 */
public class TockallIconTextView extends AppCompatTextView {

    public TockallIconTextView(Context context) {
        super(context);
        FontCache.apply(this, FontCache.ICONS);
    }

    public TockallIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.apply(this, FontCache.ICONS);
    }

    public TockallIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this, FontCache.ICONS);
    }
}

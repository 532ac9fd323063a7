/*
 * Shows text in the Open Sans semibold asset font: each constructor lets the AppCompat base finish
 * first, then applies FontCache's shared Typeface, keeping any bold or italic style, or the
 * default font if loading fails.
 */
package com.renriza.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view in the Open Sans semibold font.
 */
public class OpenSemiboldTextView extends AppCompatTextView {

    public OpenSemiboldTextView(Context context) {
        super(context);
        FontCache.apply(this, FontCache.OPEN_SEMIBOLD);
    }

    public OpenSemiboldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.apply(this, FontCache.OPEN_SEMIBOLD);
    }

    public OpenSemiboldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this, FontCache.OPEN_SEMIBOLD);
    }
}

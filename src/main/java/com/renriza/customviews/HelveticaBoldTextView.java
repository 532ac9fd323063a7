/*
 * Shows text in the Helvetica bold asset font: each constructor lets the AppCompat base finish
 * first, then applies FontCache's shared Typeface, keeping any bold or italic style and leaving
 * the default font if loading fails.
 */
package com.renriza.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view in the Helvetica bold font.
 */
public class HelveticaBoldTextView extends AppCompatTextView {

    public HelveticaBoldTextView(Context context) {
        super(context);
        FontCache.apply(this, FontCache.HELVETICA_BOLD);
    }

    public HelveticaBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.apply(this, FontCache.HELVETICA_BOLD);
    }

    public HelveticaBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this, FontCache.HELVETICA_BOLD);
    }
}

/*
 * Passes each new text view to FontCache.apply with SOIN_ROMAN once the superclass constructor has
 * finished, whichever of the three constructors builds it.
 */
package com.renriza.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view in the Soin Sans roman font.
 */
public class SoinRomanTextView extends AppCompatTextView {

    public SoinRomanTextView(Context context) {
        super(context);
        // Every constructor makes the same call, so views created in code and views inflated from
        // layouts are treated alike.
        FontCache.apply(this, FontCache.SOIN_ROMAN);
    }

    public SoinRomanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.apply(this, FontCache.SOIN_ROMAN);
    }

    public SoinRomanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this, FontCache.SOIN_ROMAN);
    }
}

/*
 * Lets the user type in the Soin Sans light asset font: each constructor lets the AppCompat base
 * finish first, then applies FontCache's shared Typeface, keeping any bold or italic style the
 * attributes set.
 */
package com.renriza.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * A text field in the Soin Sans light font.
 */
public class SoinLightEditText extends AppCompatEditText {

    public SoinLightEditText(Context context) {
        super(context);
        FontCache.apply(this, FontCache.SOIN_LIGHT);
    }

    public SoinLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.apply(this, FontCache.SOIN_LIGHT);
    }

    public SoinLightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this, FontCache.SOIN_LIGHT);
    }
}

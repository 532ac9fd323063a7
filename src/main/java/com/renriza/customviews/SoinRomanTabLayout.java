package com.renriza.customviews;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * A tab layout whose tab titles use the Soin Sans roman font. Each tab gets the font when it is added;
 * a custom view set on a tab later keeps its own fonts.
 */
public class SoinRomanTabLayout extends TabLayout {

    public SoinRomanTabLayout(Context context) {
        super(context);
    }

    public SoinRomanTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoinRomanTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        FontCache.applyToTab(this, tab, FontCache.SOIN_ROMAN);
    }
}

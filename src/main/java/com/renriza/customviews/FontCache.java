package com.renriza.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once and hands the same Typeface to every view that asks for it.
 */
public final class FontCache {

    public static final String SOIN_ROMAN = "fonts/SoinSansNeue-Roman.ttf";
    public static final String SOIN_MEDIUM = "fonts/SoinSansNeue-Medium.ttf";
    public static final String SOIN_LIGHT = "fonts/SoinSansNeue-Light.ttf";
    public static final String OPEN_REGULAR = "fonts/OpenSans-Regular.ttf";
    public static final String OPEN_SEMIBOLD = "fonts/OpenSans-Semibold.ttf";
    public static final String HELVETICA_BOLD = "fonts/Helvetica-Bold.ttf";
    public static final String HELVETICA_CONDENSED_BOLD = "fonts/Helvetica-CondensedBold.ttf";
    public static final String ICONS = "icomoon.ttf";

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private FontCache() {
    }

    /**
     * The font at the asset path, or null if it can't be loaded (the view then keeps its
     * default font).
     */
    public static Typeface get(Context context, String assetPath) {
        synchronized (CACHE) {
            if (CACHE.containsKey(assetPath)) {
                return CACHE.get(assetPath);
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
            } catch (RuntimeException e) {
                Log.e("FontCache", "Cannot load " + assetPath, e);
            }
            CACHE.put(assetPath, typeface);
            return typeface;
        }
    }

    /**
     * Gives the text view the asset font, keeping the bold/italic style its attributes set.
     */
    public static void apply(TextView view, String assetPath) {
        if (view.isInEditMode()) return;
        Typeface typeface = get(view.getContext(), assetPath);
        if (typeface == null) return;
        Typeface current = view.getTypeface();
        view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
    }

    /**
     * Gives the text views of the tab's view in the tab layout the asset font.
     */
    public static void applyToTab(TabLayout layout, TabLayout.Tab tab, String assetPath) {
        // The first child holds one view per tab, in tab order.
        View strip = layout.getChildAt(0);
        if (!(strip instanceof ViewGroup) || tab.getPosition() < 0) return;
        View tabView = ((ViewGroup) strip).getChildAt(tab.getPosition());
        if (!(tabView instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) tabView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                apply((TextView) child, assetPath);
            }
        }
    }
}

// Stand-in for Flexbox (com.google.android.flexbox.JustifyContent): where the items of a row sit
// along it.
package com.google.android.flexbox;

public final class JustifyContent {
    private JustifyContent() {}

    /** Rows start at the left edge. */
    public static final int FLEX_START = 0;
    /** Rows are centred. */
    public static final int CENTER = 1;
}

// Stand-in for Flexbox (com.google.android.flexbox.FlexDirection): the main axis of a flex layout. The
// stand-in lays out rows only.
package com.google.android.flexbox;

public final class FlexDirection {
    private FlexDirection() {}

    /** Items go left to right and wrap onto the next row. */
    public static final int ROW = 0;
}

// Stand-in for Google's flexbox-layout (flexbox): the direction in which FlexboxLayoutManager places its items.
package com.google.android.flexbox;

public final class FlexDirection {

    /** Items one under the other. */
    public static final int COLUMN = 2;

    private FlexDirection() {
    }
}

// Stand-in for Google's flexbox-layout (flexbox): how FlexboxLayoutManager spreads its items along the direction.
package com.google.android.flexbox;

public final class JustifyContent {

    /** First item at the start, last at the end, the free space shared equally between them. */
    public static final int SPACE_BETWEEN = 3;

    private JustifyContent() {
    }
}

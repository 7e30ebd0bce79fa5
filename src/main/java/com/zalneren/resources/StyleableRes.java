/*
 * Re-exports two styleables from this package's R. Each int[] array is paired with index constants
 * that only make sense for the TypedArray that array yields.
 */
package com.zalneren.resources;

/**
 * Holder of the styleables declared in res/values/attrs.xml: the attribute id arrays passed to
 * obtainStyledAttributes and the index of each attribute in its array, from the R aapt makes.
 */
public final class StyleableRes {

    public static final int[] HorizontalDottedProgress = R.styleable.HorizontalDottedProgress;
    /**
     * For example, the colour is read at index HorizontalDottedProgress_color from a TypedArray
     * obtained with HorizontalDottedProgress.
     */
    public static final int HorizontalDottedProgress_color = R.styleable.HorizontalDottedProgress_color;
    public static final int HorizontalDottedProgress_count = R.styleable.HorizontalDottedProgress_count;
    public static final int HorizontalDottedProgress_timeout = R.styleable.HorizontalDottedProgress_timeout;

    public static final int[] TimeUnit = R.styleable.TimeUnit;
    public static final int TimeUnit_unitText = R.styleable.TimeUnit_unitText;
}

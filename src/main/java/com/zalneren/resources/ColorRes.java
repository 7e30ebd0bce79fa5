/*
 * Re-exports five colour ids from this package's R under their resource names, so callers use
 * ColorRes instead of R directly.
 */
package com.zalneren.resources;

/**
 * Holder of colour resource ids (res/values/colors.xml); they are ids, not colour values:
 * read the colour with Resources.getColor.
 */
public final class ColorRes {

    public static final int apptheme_color_accent = R.color.apptheme_color_accent;
    public static final int black = R.color.black;
    public static final int light_bg = R.color.light_bg;
    public static final int selected_bg = R.color.selected_bg;
    public static final int selected_light_bg = R.color.selected_light_bg;
}

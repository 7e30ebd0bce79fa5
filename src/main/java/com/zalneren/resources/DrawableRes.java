/*
 * Re-exports fourteen drawable ids from this package's R, each field named exactly after its
 * resource.
 */
package com.zalneren.resources;

/**
 * Holder of drawable ids, taken from the R that aapt makes from res/drawable.
 */
public final class DrawableRes {

    /**
     * Each value is read from R by name, so renaming or deleting a drawable file breaks
     * compilation here instead of failing later when the drawable is loaded.
     */
    public static final int attachments_audio = R.drawable.attachments_audio;
    public static final int attachments_image = R.drawable.attachments_image;
    public static final int attachments_video = R.drawable.attachments_video;
    public static final int contacts_selector = R.drawable.contacts_selector;
    public static final int expander_close = R.drawable.expander_close;
    public static final int expander_open = R.drawable.expander_open;
    public static final int ic_exit_white = R.drawable.ic_exit_white;
    public static final int ic_home_white = R.drawable.ic_home_white;
    public static final int ic_menu_bug_report = R.drawable.ic_menu_bug_report;
    public static final int ic_menu_feature_request = R.drawable.ic_menu_feature_request;
    public static final int ic_menu_sent_list = R.drawable.ic_menu_sent_list;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int ic_rate_star = R.drawable.ic_rate_star;
    public static final int ic_star_empty = R.drawable.ic_star_empty;
}

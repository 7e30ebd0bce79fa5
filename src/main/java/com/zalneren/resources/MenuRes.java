/*
 * Re-exports three menu ids from this package's R under their resource names; deleting a menu file
 * breaks compilation here.
 */
package com.zalneren.resources;

/**
 * Holder of menu ids (res/menu), inflated with MenuInflater in the context menus.
 */
public final class MenuRes {

    public static final int profile_menu = R.menu.profile_menu;
    public static final int profile_menu_with_default = R.menu.profile_menu_with_default;
    public static final int sent_item_menu = R.menu.sent_item_menu;
}

// Stand-in for Facebook Account Kit (account-kit-sdk): where the login screen puts its text (the stand-in's screen has one fixed layout).
package com.facebook.accountkit.ui;

/**
 * No constants here, unlike Account Kit's enum.
 */
public enum TextPosition {
}

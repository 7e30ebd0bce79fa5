// Stand-in for Facebook Account Kit (account-kit-sdk): the label choice of the login screen's button (the stand-in's screen has one fixed label).
package com.facebook.accountkit.ui;

/**
 * No constants here, unlike Account Kit's enum.
 */
public enum ButtonType {
}

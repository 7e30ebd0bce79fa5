/*
 * A screen or component that can reload what it shows when refresh is called.
 */
package com.zalneren.callsautoresponder.screen;

public interface Refreshable {
    public void refresh();
}

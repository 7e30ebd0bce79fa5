package com.zalneren.callsautoresponder.callreceiver;

/**
 * Callback that delivers a string result
 */
public interface StringCallback {
    /**
     * Called with the string result.
     */
    public void deliver(String result);
}

/*
 * Pairs a notification with the id it is shown under, so a service can pass both to
 * startForeground from one returned value.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.Notification;

public class ForegroundNotification {

    private int id;
    private Notification notification;

    public ForegroundNotification(int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }

    public int getId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }
}

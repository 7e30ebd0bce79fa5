/*
 * Handles incoming Firebase Cloud Messaging messages: the data payload is only logged, while the
 * title and body of a notification payload are shown through the NotificationHandler singleton
 * built from the application context.
 */
package com.zalneren.callsautoresponder.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.logging.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every message is logged with its sender before either payload is checked.
        Logger.info("MyFirebaseMessagingService", "Firebase Message From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.info("MyFirebaseMessagingService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            // Title and body may be null and are passed on unchanged.
            String title = remoteMessage.getNotification().getTitle();
            String text = remoteMessage.getNotification().getBody();

            Logger.info("MyFirebaseMessagingService", "Message Notification title=" + title + " body=" + text);
            showNotification(title, text);
        }
    }

    private void showNotification(String title, String text) {
        Logger.info("MyFirebaseMessagingService", "showNotification");
        NotificationHandler notificationHandler = NotificationHandler.getInstance(getApplicationContext());
        notificationHandler.showFirebaseMessageNotification(title, text);
    }


}

/*
 * Writes a message assignment to the message table for the screen's list type, then hands the
 * dismiss-and-reload step to the UI thread through AssignDoneRunnable.
 */
package com.zalneren.callsautoresponder.screen;

class AssignRunnable implements Runnable {
    final PersonalizedContactList contactList;
    final int messageId;
    final String message;

    AssignRunnable(PersonalizedContactList contactList, int messageId, String message) {
        this.contactList = contactList;
        this.messageId = messageId;
        this.message = message;
    }

    public void run() {
        this.contactList.contactDatabase.getMessageTable().assignMessage(this.messageId, this.contactList.listType, this.message);
        // The database write happens on whatever thread runs this; only the follow-up touching
        // views goes to the UI thread.
        this.contactList.runOnUiThread(new AssignDoneRunnable(this));
    }
}

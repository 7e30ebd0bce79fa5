package com.zalneren.callsautoresponder.screen;

class AssignRunnable implements Runnable {
    final PersonalizedContactList contactList;
    final int position;
    final String name;

    AssignRunnable(PersonalizedContactList contactList, int position, String name) {
        this.contactList = contactList;
        this.position = position;
        this.name = name;
    }

    /**
     * The database write runs on whichever thread runs this. The screen update is then posted to
     * the UI thread.
     */
    public void run() {
        this.contactList.contactDatabase.getMessageTable().assignMessage(this.position, this.contactList.listType, this.name);
        this.contactList.runOnUiThread(new AssignDoneRunnable(this));
    }
}

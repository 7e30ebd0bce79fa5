/*
 * Runnable that hides the contact list screen's soft keyboard, finding the window through the
 * title field's token.
 */
package com.zalneren.callsautoresponder.screen;

class HideKeyboardRunnable implements Runnable {

    final EditContactList contactList;

    HideKeyboardRunnable(EditContactList contactList) {
        this.contactList = contactList;
    }

    public void run() {
        contactList.hideKeyboard(contactList.titleEdit.getWindowToken());
    }

}

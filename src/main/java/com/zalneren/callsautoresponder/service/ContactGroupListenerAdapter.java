/*
 * Relays both callbacks to the static AddContactGroupIntentService.processListener, which is read
 * on each call, so the listener can be set or cleared at any time.
 */
package com.zalneren.callsautoresponder.service;

import java.util.ArrayList;

public class ContactGroupListenerAdapter implements ContactGroupListener {

    final AddContactGroupIntentService service;

    public ContactGroupListenerAdapter(AddContactGroupIntentService service) {
        this.service = service;
    }

    @Override
    public void onFinish(int errorCode, ArrayList<Integer> numbersToAdd, ArrayList<Integer> numbersToChange, ArrayList<Integer> numbersToRemove) {
        // With no listener set, the result is dropped rather than kept for a later listener.
        if (AddContactGroupIntentService.processListener != null) {
            AddContactGroupIntentService.processListener.onFinish(errorCode, numbersToAdd, numbersToChange, numbersToRemove);
        }
    }

    @Override
    public void onProgress(int persent) {
        if (AddContactGroupIntentService.processListener != null) {
            AddContactGroupIntentService.processListener.onProgress(persent);
        }
    }

}

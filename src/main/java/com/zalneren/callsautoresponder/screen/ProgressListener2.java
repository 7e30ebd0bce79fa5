/*
 * Progress callback for the personalized contact list screen. Progress is only logged, and
 * completion hands a dismiss-and-reload step to the UI thread through RefreshRunnable2.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.service.ProgressListener;
import com.zalneren.logging.Logger;

class ProgressListener2 implements ProgressListener {
    final PersonalizedContactList contactList;

    ProgressListener2(PersonalizedContactList contactList) {
        this.contactList = contactList;
    }

    @Override
    public void onProgress(int percent) {
        Logger.log("PersonalizedContactList", "onProgress persent=" + percent);
    }

    @Override
    public void onFinish(int resultCode, String errorMessage) {
        // Completion refreshes the screen whatever the result code or error message.
        this.contactList.runOnUiThread(new RefreshRunnable2(this));
    }
}

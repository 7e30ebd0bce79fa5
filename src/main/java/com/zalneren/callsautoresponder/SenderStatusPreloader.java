/*
 * Posted by SetSenderStatusActivity.preloadAd. It loads a full-screen ad and stores the returned
 * flag in adReady. A thrown exception is caught and, only when logging is enabled, logged under
 * the activity's TAG2.
 */
package com.zalneren.callsautoresponder;

import com.zalneren.logging.Logger;

class SenderStatusPreloader implements Runnable {
    final SetSenderStatusActivity activity;

    SenderStatusPreloader(SetSenderStatusActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        try {
            activity.adReady = activity.adManager.loadAndShowFullScreen(activity.activity);
        } catch (Exception e) {
            if (Logger.enabled)
                Logger.logException(SetSenderStatusActivity.TAG2, "preloadFullScreen exception " + e.getMessage(), e);
        }
    }
}

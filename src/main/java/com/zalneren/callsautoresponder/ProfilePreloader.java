/*
 * Posted by SetProfileActivity.preloadAd. It loads a full-screen ad for the static currentInstance
 * and stores the returned flag in adReady. Exceptions from the load are caught, and they are
 * logged only when logging is enabled.
 */
package com.zalneren.callsautoresponder;

import com.zalneren.logging.Logger;

class ProfilePreloader implements Runnable {
    final SetProfileActivity activity;

    ProfilePreloader(SetProfileActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        try {
            activity.adReady = activity.adManager.loadAndShowFullScreen(SetProfileActivity.currentInstance);
        }catch (Exception e) {
            if(Logger.enabled) Logger.logException("SetProfileActivity","preloadFullScreen exception : " + e.getMessage(), e);
        }
    }
}

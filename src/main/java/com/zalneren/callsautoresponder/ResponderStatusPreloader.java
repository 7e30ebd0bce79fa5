/*
 * Delayed task posted by SetResponderStatusActivity.preloadAd; it stores the flag returned by
 * loadAndShowFullScreen in adReady, and onResume checks that flag.
 */
package com.zalneren.callsautoresponder;

class ResponderStatusPreloader implements Runnable {
    final SetResponderStatusActivity activity;

    ResponderStatusPreloader(SetResponderStatusActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.adReady = activity.adManager.loadAndShowFullScreen(activity.activity);
    }
}

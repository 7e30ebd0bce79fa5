/*
 * Delayed task posted by SetKeywordResponderStatusActivity.preloadAd; it stores the flag returned
 * by loadAndShowFullScreen in adReady, and onResume checks that flag.
 */
package com.zalneren.callsautoresponder;

class KeywordStatusPreloader implements Runnable {
    final SetKeywordResponderStatusActivity activity;

    KeywordStatusPreloader(SetKeywordResponderStatusActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.adReady = activity.adManager.loadAndShowFullScreen(activity.activity);
    }
}

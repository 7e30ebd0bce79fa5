/*
 * Delayed task posted by SetSubscriptionMessageActivity.preloadAd; it stores the flag returned by
 * loadAndShowFullScreen in adReady, and onResume checks that flag.
 */
package com.zalneren.callsautoresponder;

class SubscriptionMessagePreloader implements Runnable {
    final SetSubscriptionMessageActivity activity;

    SubscriptionMessagePreloader(SetSubscriptionMessageActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.adReady = activity.adManager.loadAndShowFullScreen(activity.activity);
    }
}

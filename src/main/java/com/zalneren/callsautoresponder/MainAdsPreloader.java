/*
 * Posted by MainAdsActivity.preloadAd. It does nothing when no AdManager exists; otherwise it
 * loads a full-screen ad and stores the returned flag in adReady.
 */
package com.zalneren.callsautoresponder;

class MainAdsPreloader implements Runnable {
    final MainAdsActivity activity;

    MainAdsPreloader(MainAdsActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        if(activity.adManager != null){
            activity.adReady = activity.adManager.loadAndShowFullScreen(activity.thisActivity);
        }
    }
}

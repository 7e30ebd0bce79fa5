/*
 * Receives AdMob ad events for AdMobProvider and logs each one under the provider's tag. Only
 * onAdLoaded changes state: it sets the loaded flag that the provider checks before showing a
 * full-screen ad.
 */
package com.zalneren.ads.admob;

import com.google.android.gms.ads.AdListener;
import com.zalneren.ads.AdLog;

/**
 * AdMob Listener for events
 */
class AdMobListener extends AdListener {
	
	final AdMobProvider provider;
	/** flag that indicate if ad was loaded */
	boolean loaded;

	AdMobListener(AdMobProvider parent) {
		provider = parent;
	}

	@Override
	public void onAdLoaded() {
		AdLog.info("AdMobProvider", "onAdLoaded");
		// Nothing here resets the flag. The provider starts each new listener at false, so the
		// flag tracks only the latest preload request.
		loaded = true;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		AdLog.info("AdMobProvider", "AdMob onAdFailedToLoad " + errorCode);
	}

	@Override
	public void onAdOpened() {
		AdLog.info("AdMobProvider", "AdMob onAdOpened");
	}

	@Override
	public void onAdClosed() {
		AdLog.info("AdMobProvider", "AdMob onAdClosed");
	}

	@Override
	public void onAdLeftApplication() {
		AdLog.info("AdMobProvider", "AdMob onAdLeftApplication");
	}

}

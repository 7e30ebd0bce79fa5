/*
 * Sender status screen with ads. When ads are not removed, it shows a banner on create. On each
 * resume while adReady is false, it posts a SenderStatusPreloader 200 ms later. After a successful
 * save it shows a full-screen ad, and it releases the AdManager on destroy.
 */
package com.zalneren.callsautoresponder;

import android.os.Bundle;

import com.zalneren.ads.AdManager;
import com.zalneren.resources.LayoutRes;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.screen.SetSenderStatus;

public class SetSenderStatusActivity extends SetSenderStatus {

	/**
	 * Log tag that SenderStatusPreloader also uses when it logs a preload exception.
	 */
	static String TAG2 = "SetSenderStatusActivity";
	AdManager adManager;
	boolean adReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!AppConfig.isAdsRemoved(appContext)) {
			adManager = AdManager.getInstance(this);
			adManager.showBanner(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(!AppConfig.isAdsRemoved(appContext)) {
			if (!adReady) {
				preloadAd();
			}
		}
	}

	protected void preloadAd() {
		handler.postDelayed(new SenderStatusPreloader(this), 200);
	}

	@Override
	protected boolean trySaveStatus() {
		boolean saved = super.trySaveStatus();

		if (!AppConfig.isAdsRemoved(appContext)) {
			if(saved) {
				// A shown ad clears adReady so the next resume preloads again. If none is shown, a
				// fresh load-and-show is tried, and its result is not stored.
				if(adManager.showFullScreen(this)) {
					adReady = false;
				} else {
					adManager.loadAndShowFullScreen(this);
				}
			}
		}
		return saved;
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.set_sender_status_with_ad;
	}

	@Override
	protected void onDestroy() {
		if(adManager != null){
			adManager.destroy();
		}
		super.onDestroy();
	}


}

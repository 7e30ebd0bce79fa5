/*
 * Main screen with ads. When ads are not removed, it shows a banner on create, pauses and resumes
 * the banner with the activity, and releases the AdManager on destroy. On each resume while
 * adReady is false, it posts a MainAdsPreloader 200 ms later to load a full-screen ad.
 */
package com.zalneren.callsautoresponder;

import android.os.Bundle;

import com.zalneren.ads.AdManager;
import com.zalneren.resources.LayoutRes;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.screen.MainActivity;

public class MainAdsActivity extends MainActivity {

	AdManager adManager;
	boolean adReady = false;

    /**
     * Self-reference that MainAdsPreloader passes as the activity in which the ad is shown.
     */
    MainAdsActivity thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        thisActivity = this;

		if(!AppConfig.isAdsRemoved(appContext)) {
			adManager = AdManager.getInstance(this);
			adManager.showBanner(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adManager stays null when ads were removed at create time, so every banner and destroy
		// call checks for null first.
		if(adManager != null){
			adManager.resumeBanner();
		}

		if(!AppConfig.isAdsRemoved(appContext)) {
			if (!adReady) {
				try {
					preloadAd();
				} catch (Exception e) {
				}
			}
		}
	}
	@Override
	protected void onPause() {
		if(adManager != null){
			adManager.pauseBanner();
		}
		super.onPause();
	}

	protected void preloadAd() {
		// The load runs 200 ms after the resume on the handler rather than inside onResume.
		handler.postDelayed(new MainAdsPreloader(this), 200);
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.main_with_ad;
	}

	@Override
	protected void onDestroy() {
		if(adManager != null){
			adManager.destroy();
		}
		super.onDestroy();
	}

}

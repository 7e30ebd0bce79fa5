/*
 * Profile screen with ads. It manages the banner across the lifecycle and posts a ProfilePreloader
 * 200 ms after each resume while adReady is false. It shows a full-screen ad when the user
 * successfully turns a profile on. When fragments resume it refreshes the profile listeners,
 * except on the first pass after creation.
 */
package com.zalneren.callsautoresponder;

import android.os.Bundle;

import com.zalneren.ads.AdManager;
import com.zalneren.resources.LayoutRes;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.screen.SetProfile;
import com.zalneren.logging.Logger;

public class SetProfileActivity extends SetProfile {

	AdManager adManager;
	boolean adReady = false;
	/**
	 * True from onCreate until the first onResumeFragments, so that first pass skips
	 * refreshProfileListeners.
	 */
	private boolean justCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		justCreated = true;
		if(!AppConfig.isAdsRemoved(appContext)) {
			adManager = AdManager.getInstance(this);
			adManager.showBanner(this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
    	if(adManager != null){
    		adManager.resumeBanner();
    	}

		if(!AppConfig.isAdsRemoved(appContext)) {
			if (!adReady) {
				preloadAd();
			}
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Every later fragment resume refreshes the listeners, and the flag is cleared in both
		// cases.
		if(!justCreated) {
			refreshProfileListeners();
		}
		justCreated = false;
	}

	@Override
	protected void onPause() {

    	if(adManager != null){
    		adManager.pauseBanner();
    	}

		super.onPause();
	}

	protected void preloadAd() {
		handler.postDelayed(new ProfilePreloader(this), 200);
	}

	/**
	 * Shows the preloaded ad and clears adReady so the next resume preloads again; if none is
	 * shown, it falls back to loading and showing one. Exceptions are logged when logging is
	 * enabled and are not rethrown.
	 */
	protected void showFullScreenAd() {
		if(adManager == null) return;

		try {
			if(adManager.showFullScreen(this)) {
				adReady = false;
			} else {
				adManager.loadAndShowFullScreen(this);
			}
		}catch (Exception e) {
			if(Logger.enabled)Logger.logException("SetProfileActivity","showFullScreen exception : " + e.getMessage(), e);
		}
	}

	@Override
	protected boolean turnProfile(boolean status) {
		boolean changed = super.turnProfile(status);

		//show ad if user turned on profile success
		if (!AppConfig.isAdsRemoved(appContext) && status && changed) {
			showFullScreenAd();
		}

		return changed;
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.set_profile_with_ad;
	}

	@Override
	protected void onDestroy() {
    	if(adManager != null){
    		adManager.destroy();
    	}
		super.onDestroy();
	}
    
}

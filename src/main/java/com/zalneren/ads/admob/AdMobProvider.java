/*
 * Implements AdProvider with Google Mobile Ads. init starts the SDK, and showBanner adds a
 * smart-size banner to the caller's view group. Pause, resume and destroy act on that one banner
 * when it exists. A full-screen ad takes two steps: preloadAdScreen requests an interstitial and
 * attaches a new AdMobListener. showAdScreen then shows the ad only after that listener has
 * reported a load.
 */
package com.zalneren.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zalneren.ads.AdLog;
import com.zalneren.ads.AdManager;

/**
 * provide common ad mob ads
 */
public class AdMobProvider extends AdProvider {

	/** admob interstitial ( full screen ) ad */
	private InterstitialAd interstitialAd;
	/** init status */
	private boolean initialized = false;
	/** ad view */
	private AdView adView;
	/** ad mob listener */
	private AdMobListener listener;

	@Override
	public void init(Context context, String key) {
		AdLog.info("AdMobProvider", "AdMobProvider init");
		MobileAds.initialize(context, key);
		// Set once initialize has returned; isInitialized reports only this flag.
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void showBanner(AdManager manager, Activity activity,
			ViewGroup holder, String key) {
		AdLog.info("AdMobProvider", "AdMobProvider showBanner");
		// add ad mob banner view
		adView = new AdView(activity);
		adView.setAdUnitId(key);
		adView.setAdSize(AdSize.SMART_BANNER);
		holder.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("8B2FF66C200B317441E0543308078244").build();
		adView.loadAd(adRequest);
	}

	@Override
	public void preloadAdScreen(Activity activity, String key) {
		AdLog.info("AdMobProvider", "AdMobProvider preloadAdScreen");
		try {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(key);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("7257D83353DD5C4CEF984B84AEA1223D")
					.addTestDevice("459FE63A2EC5664A7706861C58DDF548")
					.addTestDevice("8B2FF66C200B317441E0543308078244").build();
			interstitialAd.loadAd(adRequest);
			// A new listener for each preload starts with loaded false, so a load from an earlier
			// request cannot make showAdScreen show this one.
			listener = new AdMobListener(this);
			listener.loaded = false;
			interstitialAd.setAdListener(listener);
		} catch (Exception e) {
			AdLog.error("AdMobProvider", "AdMobProvider preloadAdScreen exception : "
					+ e.getMessage(), e);
		}
	}

	@Override
	public void showAdScreen(Activity activity) {
		// Shows nothing until the listener has seen onAdLoaded for the current interstitial
		// request.
		AdLog.info("AdMobProvider", "AdMobProvider showAdScreen loaded " + listener.loaded);
		if (listener.loaded && interstitialAd != null) {
			interstitialAd.show();
		}
	}

	@Override
	public void destroyBanner() {
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
			// Cleared so that later pause and resume calls do nothing until showBanner creates a
			// new view.
			adView = null;
		}
	}

	@Override
	public void resumeBanner() {
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void pauseBanner() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public String getProviderName() {
		return defaultProviderName();
	}

	/**
	 * Static so callers can read the name without an instance; getProviderName returns the same
	 * value.
	 */
	public static String defaultProviderName() {
		return "admob";
	}

}

package com.zalneren.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zalneren.ads.AdManager;

/**
 * base class for all providers
 */
public abstract class AdProvider {

	/**
	 * initialize provider
	 * 
	 * @param context
	 *            for example application context
	 * @param key
	 *            key specific to provider
	 */
	public abstract void init(Context context, String key);

	/**
	 * check if provider is ready
	 * 
	 * @return true when provider is initialized
	 */
	public abstract boolean isInitialized();

	/**
	 * show banner
	 * 
	 * @param manager
	 *            ad manager
	 * @param activity
	 *            activity
	 * @param holder
	 *            view used to display ad
	 * @param key
	 *            key specific to provider
	 */
	public abstract void showBanner(AdManager manager, Activity activity,
			ViewGroup holder, String key);

	/**
	 * pause banner if possible
	 */
	public abstract void pauseBanner();

	/**
	 * destroy visible ad
	 */
	public abstract void destroyBanner();

	/**
	 * resume visible ad
	 */
	public abstract void resumeBanner();

	/**
	 * show full screen ad
	 * 
	 * @param activity
	 *            activity
	 */
	public abstract void showAdScreen(Activity activity);

	/**
	 * Starts loading a full screen ad that showAdScreen displays later. The key is specific to the
	 * provider. In AdMobProvider, showAdScreen reads state set only here, so this call has to come
	 * first.
	 */
	public abstract void preloadAdScreen(Activity activity, String key);

	/**
	 * get provider name
	 * 
	 * @return current provider name
	 */
	public abstract String getProviderName();
}

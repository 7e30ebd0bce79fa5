/*
 * Decides whether each banner or full-screen request shows an ad and which provider serves it,
 * using counters and settings kept in SettingsStore. Each showBanner or loadAndShowFullScreen call
 * raises a per-type request counter. needShow applies the after-install delay and the every-Nth
 * rule to that count, and selectProvider then picks a provider by its configured share. A
 * full-screen ad is preloaded first and displayed by a later showFullScreen call, which reuses the
 * provider kept from that preload. applyConfig and saveProviderIds must have stored fractions and
 * ids before any provider can be chosen.
 */
package com.zalneren.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;

import com.zalneren.ads.admob.AdMobProvider;
import com.zalneren.ads.admob.AdProvider;

import java.util.HashMap;

public class AdManager {

	/**
	 * Lazily created by getInstance. The first Context passed fixes the settings store and the
	 * banner size.
	 */
	private static AdManager instance;
	private AdProvider bannerProvider;
	private AdProvider fullScreenProvider;
	/**
	 * Only providers listed here can be selected or have their weights stored, and
	 * isProviderImplemented matches names against this array.
	 */
	private AdProvider[] providers = {
			new AdMobProvider()
	};
	private SettingsStore settings;

	private int bannerWidth;
	private int bannerHeight;


	private AdManager(Context context) {
		settings = SettingsStore.getInstance(context,this);
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts the 320x50 dp banner to pixels, rounding to the nearest value. For example,
		// density 1.5 gives 480 by 75.
		bannerWidth = (int) (320 * scale + 0.5f);
		bannerHeight =  (int) (50 * scale + 0.5f);
	}

    /**
     * Stores each map under its own prefix with no apply. The edits sit on the shared editor until
     * a later put with needCommit or an apply writes them.
     */
    public void saveProviderIds(Context context, HashMap<String, String> appProvidersId, HashMap<String, String> bannerProvidersId, HashMap<String, String> fullScreenProvidersId)
    {
		AdLog.info("AdHandler", "saveProviderIdsCont");
        saveProviders(settings, appProvidersId, "app_id_");
        saveProviders(settings, bannerProvidersId, "banner_id_");
        saveProviders(settings, fullScreenProvidersId, "fullscr_id_");
    }

    /**
     * Blocks on a network fetch of the config, and returns true only if the response parsed and
     * was stored.
     */
    public boolean applyConfig(Context context, String configUrl) {
		AdLog.info("AdHandler", "applayConfig");

		return settings.loadAdConfiguration(configUrl);
    }

	/**
	 * Six hours in milliseconds: 3600 × 6 × 1000 = 21,600,000.
	 */
	public int getDefaultUpdateInterval() {
		return 3600 * 6 * 1000;
	}

    /**
     * Each key is the prefix plus the provider name, for example banner_id_ followed by that name.
     */
    private static void saveProviders(SettingsStore settingsHelper, HashMap<String, String> providersData, String prefix) {
		AdLog.info("AdHandler", "saveProviderIds");
        for (String providerName : providersData.keySet()) {
            String providerId = providersData.get(providerName);
            settingsHelper.putString(prefix + providerName, providerId, false);

            AdLog.info("AdHandler", "save " + prefix + providerName + "id " + providerId);
        }
    }

	/**
	 * Scales the stored update_config value (default 7). In release it counts days, and in debug
	 * it counts ten-minute units, so 7 gives 7 days or 70 minutes.
	 */
	public long getUpdateInterval() {
		if (DebugFlags.debug)
			return 1000L * 60 * settings.getInt("update_config", 7) * 10; //Each 10 minutes
		else
			return 1000L * 60 * 60 * 24 * settings.getInt("update_config", 7);
    }

	/**
	 * Synchronized so concurrent first calls cannot create two managers.
	 */
	public synchronized static AdManager getInstance(Context context) {
		if (instance == null)
			instance = new AdManager(context);

		return instance;
	}

	/**
	 * Scans every provider without stopping early, and returns true when any name matches exactly.
	 */
	public boolean isProviderImplemented(String providerName) {
		boolean result = false;
		for (AdProvider provider : providers) {
			if (provider.getProviderName().equals(providerName))
				result = true;
		}
		AdLog.info("AdHandler", "isProviderImplemented name " + providerName + "return " + result);
		return result;
	}

	/**
	 * Clears both references even if the provider throws, so later pause, resume or showFullScreen
	 * calls do nothing.
	 */
	public void destroy() {
		if (bannerProvider != null) {
			try {
				bannerProvider.destroyBanner();
			} catch (Exception ignore) {
				/* do nothing */
			}
			bannerProvider = null;
		}

		if (fullScreenProvider != null) {
			try {
				fullScreenProvider.destroyBanner();
			} catch (Exception ignore) {
                /* do nothing */
			}
			fullScreenProvider = null;
		}
	}

	public void pauseBanner() {
		if (bannerProvider != null)
			try {
				bannerProvider.pauseBanner();
			} catch (Exception ignore) {
				/* do nothing */
			}
	}

	public void resumeBanner() {
		if (bannerProvider != null)
			try {
				bannerProvider.resumeBanner();
			} catch (Exception ignore) {
				/* do nothing */
			}
	}

	/**
	 * The activity needs a LinearLayout with id ViewIds.banner. Without it the method returns
	 * before the request counter is incremented.
	 */
	public void showBanner(Activity activity) {
		LinearLayout bannerLayout = (LinearLayout) activity.findViewById(ViewIds.banner);
		if (bannerLayout== null){
			AdLog.info("AdHandler", "No Banner layout.");
			return;
		}

		int bannerRequestCount = settings.getInt("banner_request_count", 0);
		// With no stored config, the default -1 never blocks and quantity 0 means show every time.
		// Still, no provider is chosen until fractions exist.
		int afterInstallDelay = settings.getInt("after_install_banner_delay", -1);
		int bannerDisplayQuantoty = settings.getInt("display_banner_quantoty", 0);
		AdLog.info("AdHandler", "showBanner bannerRequestCount " + bannerRequestCount +" afterInstallDelay "+afterInstallDelay+" bannerDisplayQuontity "+ bannerDisplayQuantoty);

		if (needShow("Banner", bannerRequestCount, bannerDisplayQuantoty, afterInstallDelay)) {

			int shownCount = settings.getInt("banner_shown_count", 0);
			// Shares are measured against the total number of banners shown, so each provider's
			// share tends toward its configured fraction.
			bannerProvider = selectProvider("Banner", shownCount, "banner_persent_", "banner_shown_");

			if (bannerProvider != null) {
				if (!bannerProvider.isInitialized()) {
					String providerId = settings.getString("app_id_" + bannerProvider.getProviderName(), null);
					bannerProvider.init(activity, providerId);
				}

				final String providerBannerId = settings.getString("banner_id_" + bannerProvider.getProviderName(), null);

				if (providerBannerId != null) {
					try {
						bannerProvider.showBanner(this, activity, bannerLayout, providerBannerId);
					} catch (Exception ignored) {
					}
				}

				// Counted whenever a provider was chosen, even if no banner id is stored or
				// showBanner threw.
				settings.putInt("banner_shown_count", shownCount + 1, true);
			}
		}

		// Incremented on every call that finds the layout, whether or not an ad showed. This is
		// the count needShow tests.
		settings.putInt("banner_request_count", bannerRequestCount + 1, true);
	}

	/**
	 * Walks the providers in array order and returns the first one with a positive fraction whose
	 * share providerShownCount/shownCount is at most that fraction, raising its counter. For
	 * example, fraction 0.5 with 1 of 3 shows gives 0.33, so it is picked. With zero total shows
	 * the share is 0. Returns null if none qualifies.
	 */
	private AdProvider selectProvider(String adType, int shownCount, String persentDataPrefix, String shownCountPrefix) {
		for (AdProvider nextProvider : providers) {
			final String providerName = nextProvider.getProviderName();

			String providerPersentStr = settings.getString(persentDataPrefix + providerName, "0");
			AdLog.info("AdHandler", adType + " providerPersentStr " + providerPersentStr);

			// Stored values come from String.valueOf of a double written by SettingsStore, and "0"
			// when no key exists.
			double persent = Double.parseDouble(providerPersentStr);

			int providerShownCount = settings.getInt(shownCountPrefix + providerName, 0);
			AdLog.info("AdHandler", adType + " For next provider " + providerName + "shownCount " + shownCount + "persent " + persent + "shown count " + providerShownCount);

			if (persent > 0) {
				double shownRatio;
				if (shownCount != 0) {
					shownRatio = (double) providerShownCount / (double) shownCount;
				} else {
					shownRatio = 0;
				}

				AdLog.info("AdHandler", adType + " sootn is " + shownRatio);

				if (shownRatio <= persent) {
					AdLog.info("AdHandler", adType + " next Provider is " + providerName);
					settings.putInt(shownCountPrefix + nextProvider.getProviderName(), providerShownCount + 1, true);
					return nextProvider;
				}
			}
		}
		return null;
	}

	/**
	 * Before the after-install delay nothing shows, a negative quantity disables the type, and
	 * zero shows every time. Otherwise every (quantity+1)th request from the delay onward shows.
	 * For example, delay 2 and quantity 3 show at requests 2, 6 and 10, since (6−2) % 4 = 0.
	 */
	private boolean needShow(String adType, int requestCount, int displayQuontity, int bannerAfterInstallDelay) {
		AdLog.info("AdHandler", "needShow requestCount " + requestCount + " displayQuontity " + displayQuontity + " afterInstallDelay " + bannerAfterInstallDelay);

		boolean result = false;
		if (requestCount < bannerAfterInstallDelay) {
			AdLog.info("AdHandler", "After installation dalay is more than requests : " + bannerAfterInstallDelay + ">" + requestCount + "don't show");
		} else if (displayQuontity < 0) {
			AdLog.info("AdHandler", "Show configuration < 0. Don't show banner");
		} else if (displayQuontity == 0) {
			AdLog.info("AdHandler", "Show all the time. Show it");
			result = true;
		} else {
			if (requestCount >= bannerAfterInstallDelay) {
				int remain = (requestCount - bannerAfterInstallDelay) % (displayQuontity + 1);
				AdLog.info("AdHandler", "Request count: " + requestCount + "display quontity: " + displayQuontity + "result: " + remain + "show ads.");
				if (remain ==0)
					result = true;
			}
		}
		AdLog.info("AdHandler", adType + " need Show return " + result);
		return result;
	}

	public boolean loadAndShowFullScreen(Activity activity) {
		AdLog.info("AdHandler", "PRELOAD FULL SCREEN ADS");

        // Skips API level 10 entirely, leaving all counters unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
            AdLog.info("AdHandler", "No Full screen ads for SDK 10");
            return false;
        }

        int bannerRequestCount = settings.getInt("fullscr_request_count", 0);
		int afterInstallDelay = settings.getInt("after_install_fullscr_delay", 0);
		int fullScreenDisplayQuantoty = settings.getInt("display_fullscr_quantoty", 0);
		AdLog.info("AdHandler", "show full screen RequestCount " + bannerRequestCount);

		boolean result = false;

		if (needShow("FullScreen", bannerRequestCount, fullScreenDisplayQuantoty, afterInstallDelay)) {

			// True whenever needShow passes, even if no provider or id was found, so
			// showFullScreen may still have nothing to display.
			result = true;
			int fullscreenshowncount = settings.getInt("fullscr_shown_count", 0);
			// The per-provider counter prefix here is fullscreen_shown_, and clearOldConfiguration
			// removes keys with that same prefix.
			fullScreenProvider = selectProvider("FullScreen", fullscreenshowncount, "fullscr_persent_", "fullscreen_shown_");
			if (fullScreenProvider != null) {
				if (!fullScreenProvider.isInitialized()) {
					String providerId = settings.getString("app_id_" + fullScreenProvider.getProviderName(), null );
					fullScreenProvider.init(activity, providerId);
				}

				final String providerFullScreenId = settings.getString("fullscr_id_" + fullScreenProvider.getProviderName(), null );

				if (providerFullScreenId != null) {
					// Only preloads. Display happens in a later showFullScreen call.
					fullScreenProvider.preloadAdScreen(activity, providerFullScreenId);
				}
				settings.putInt("fullscr_shown_count", fullscreenshowncount + 1, true);
		    }
		}

		settings.putInt("fullscr_request_count", bannerRequestCount + 1, true);
		return result;
	}


	/**
	 * Returns true whenever a provider is held, even if showing threw or nothing was preloaded.
	 */
	public boolean showFullScreen(Activity activity) {
 		if (fullScreenProvider != null) {
			try {
 				fullScreenProvider.showAdScreen(activity);
			} catch (Exception ignored) {
			}

			return true;
		}

 		return false;
	}

}

/*
 * Application start for the free build. It marks the build as free before the base start runs,
 * then sets up logging. Unless ads are removed, it registers the AdMob ids from string resources
 * with the shared AdManager. When the base application reports it is ready, the first ad
 * configuration load is enqueued, which starts the alarm-driven refresh cycle.
 */
package com.zalneren.callsautoresponder;

import android.content.Context;

import com.zalneren.ads.AdManager;
import com.zalneren.ads.admob.AdMobProvider;
import com.zalneren.base.StringIds;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.logging.Logger;

import java.util.HashMap;

public class CallsAutoresponderFreeApplication extends CallsAutoresponderApplication {

    @Override
    public void onCreate() {
        isFreeVersion = true; // before the start below, which stores the drawer's screens
        super.onCreate();

        Context appContext = getApplicationContext();
        // Logger is initialised before configureAdMob, which logs the ids it reads.
        Logger.init(appContext);
        if (!AppConfig.isAdsRemoved(appContext)) {
            configureAdMob(appContext);
        }

    }

    @Override
    protected void onAppReady() {
        super.onAppReady();
        // This runs even when ads are removed; the service checks that flag itself and exits
        // early.
        AdsConfigurationUpdateService.loadAdsConfiguration(context);
    }

    /**
     * Each of the three maps holds a single entry keyed by the default AdMob provider name,
     * mapping it to the app id, the mediation unit id and the interstitial id. AdManager receives
     * all three maps in one call.
     */
    private void configureAdMob(Context applicationContext) {
        String admobAppId = applicationContext.getResources().getString(StringIds.admob_app_id);
        String admobMediationUnitId = applicationContext.getResources().getString(StringIds.admob_mediation_unit_id);
        String admobMediationInterstatialAppId = applicationContext.getResources().getString(StringIds.admob_mediation_interstatial_app_id);

        Logger.log("CallsAutoresponderFreeApplication", "Load applay ads configaration " +
                "admobAppId=" + admobAppId + " admobMediationUnitId=" + admobMediationUnitId +
                " admobMediationInterstatialAppId=" + admobMediationInterstatialAppId
        );

        HashMap<String, String> providerIds = new HashMap<>();
        providerIds.put(AdMobProvider.defaultProviderName(), admobAppId);

        HashMap<String, String> providerMediationUnitIds = new HashMap<>();
        providerMediationUnitIds.put(AdMobProvider.defaultProviderName(), admobMediationUnitId);

        HashMap<String, String> providerMediationInterstatialIds = new HashMap<>();
        providerMediationInterstatialIds.put(AdMobProvider.defaultProviderName(), admobMediationInterstatialAppId);

        AdManager adManager = AdManager.getInstance(applicationContext);
        adManager.saveProviderIds(applicationContext, providerIds, providerMediationUnitIds, providerMediationInterstatialIds);
    }

}

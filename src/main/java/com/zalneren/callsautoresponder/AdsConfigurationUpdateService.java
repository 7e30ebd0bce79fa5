/*
 * Refreshes the ad configuration in the background through the JobIntentService work queue and
 * keeps the refresh recurring. loadAdsConfiguration tags an intent with the load action and
 * enqueues it, and onHandleWork then runs it off the main thread. If ads are removed, onHandleWork
 * does nothing more; otherwise the shared AdManager applies the configuration from a URL string
 * resource, and a one-shot alarm is armed whose receiver calls loadAdsConfiguration again. The
 * next delay is the loaded interval on success and the default interval on failure, so a failed
 * load still leads to another attempt.
 */
package com.zalneren.callsautoresponder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zalneren.ads.AdManager;
import com.zalneren.base.StringIds;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.files.HttpRequestHandler;
import com.zalneren.logging.Logger;

public class AdsConfigurationUpdateService extends JobIntentService {

    protected HttpRequestHandler configStore = new HttpRequestHandler();
    protected Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, which the service lifecycle runs before any work is handled, so
        // onHandleWork can rely on it.
        appContext = getApplicationContext();
    }

    public static void loadAdsConfiguration(Context context) {
        Logger.log("AdsConfigurationUpdateService", "AdsConfigurationUpdateService.loadAdsConfiguration");
        Intent updateIntent = new Intent();
        updateIntent.setAction(STATUS_LOAD_ADS_CONFIG);
        enqueueAdsUpdate(context, updateIntent);
    }

    static final String STATUS_LOAD_ADS_CONFIG = "load_ads_config";

    private static void enqueueAdsUpdate(Context context, Intent intent) {
        // Every enqueue goes through this one job id, because JobIntentService requires all work
        // for a service class to share the same id.
        JobIntentService.enqueueWork(context, AdsConfigurationUpdateService.class, 120021, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        Logger.log("AdsConfigurationUpdateService", "onHandleIntent dynamic update ads action : " + action);
        // Intents with any other action are ignored and set no alarm.
        if (STATUS_LOAD_ADS_CONFIG.equals(action)) {
            // Returning here also schedules no alarm, so the refresh cycle stops while ads stay
            // removed.
            if(AppConfig.isAdsRemoved(appContext)){
                Logger.log("AdsConfigurationUpdateService", "Ads disabled. Return.");
                return;
            }
            AdManager adManager = AdManager.getInstance(appContext);
            String url = appContext.getResources().getString(StringIds.ads_configuration_url);
            Logger.log("AdsConfigurationUpdateService", "onHandleIntent url=" + url);
            // schedule the next update with the loaded interval, or the default one if loading failed
            if (adManager.applyConfig(appContext, url)) {
                UpdateAdsReceiver.scheduleUpdateAlarm(appContext, adManager.getUpdateInterval());
            } else {
                UpdateAdsReceiver.scheduleUpdateAlarm(appContext, adManager.getDefaultUpdateInterval());
            }
        }
    }

}

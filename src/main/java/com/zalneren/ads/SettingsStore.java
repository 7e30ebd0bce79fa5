/*
 * Persists ad settings and counters in a private SharedPreferences file and turns remote JSON into
 * them. loadAdConfiguration fetches the JSON and parseConfiguration builds an AdConfig.
 * clearOldConfiguration then wipes old values, counters and fractions, and storeConfiguration
 * writes the new values with weights normalized to fractions. On Android N and later the file
 * lives in device-protected storage, and any existing file is moved there at construction. All
 * writes share one Editor, so puts made with needCommit false wait for a later apply or commit.
 */
package com.zalneren.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.os.BuildCompat;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {

    /**
     * Singleton; the first caller's context and AdManager are kept, and later arguments are
     * ignored.
     */
    protected static SettingsStore instance = null;
    protected SharedPreferences preferences = null;
    protected SharedPreferences.Editor editor = null;
    private AdManager adManager;

    private SettingsStore(Context context, AdManager adHandler) {
        // Migrates before opening, so the store reads any moved data.
        if (BuildCompat.isAtLeastN()) {
            migrateSharedPreferences(context);
        }

        String RM_SETTINGS_PREFS_NAME = "LemiAds";
        preferences = getStorageContext(context).getSharedPreferences(RM_SETTINGS_PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();

        this.adManager = adHandler;
    }

    public static void migrateSharedPreferences(Context context) {
        if (BuildCompat.isAtLeastN()) {
            Context deviceContext = context.createDeviceProtectedStorageContext();
            // A failed move is only logged, and the store then opens the device-protected file
            // anyway.
            if (!deviceContext.moveSharedPreferencesFrom(context, "LemiAds")) {
                AdLog.info("adSettingsHandler", "Failed to migrate shared preferences.");
            } else {
                AdLog.info("adSettingsHandler", "Migrate shared preferences sucessfully.");
            }
        }
    }

    private static Context getStorageContext(Context context) {
        if (BuildCompat.isAtLeastN())
            return context.createDeviceProtectedStorageContext();
        else
            return context;
    }

    public static synchronized SettingsStore getInstance(Context context, AdManager adManager){
        if (instance == null){
            instance = new SettingsStore(context, adManager);
        }
        return instance;
    }

    /**
     * Synchronized against concurrent loads. An empty response or unparsable JSON returns false
     * and leaves the old configuration untouched.
     */
    public synchronized boolean loadAdConfiguration(String configUrl) {
        AdLog.info("adSettingsHandler", "loadAdConfiguration url : " + configUrl);
        String response = new HttpRequestHandler().sendGetRequest(configUrl);

        if (!TextUtils.isEmpty(response)) {
            AdConfig config = parseConfiguration(response);

            if (config != null) {
                // Checked before clearing. If no update_config key exists, this is the first
                // configuration, so only it keeps its after-install delays and later ones store 0.
                boolean isFirst = !preferences.contains("update_config");

                // Request and shown counters are reset too, so show cadence and provider shares
                // restart with each new config.
                clearOldConfiguration();

                storeConfiguration(config, isFirst);

                return true;
            }
        }
        return false;
    }

    private void clearOldConfiguration() {
        AdLog.info("adSettingsHandler","cleanOldConfiguration");
        editor.remove("update_config");
        editor.remove("after_install_banner_delay");
        editor.remove("after_install_fullscr_delay");
        editor.remove("display_banner_quantoty");
        editor.remove("display_fullscr_quantoty");
        editor.remove("banner_request_count");
        editor.remove("fullscr_request_count");
        editor.remove("banner_shown_count");
        editor.remove("fullscr_shown_count");

        Map<String, ?> stringMap = preferences.getAll();
        // Provider names are not known here, so keys are matched by their fraction and
        // shown-counter prefixes.
        for (String key : stringMap.keySet()) {
            if (key!=null &&
                    (key.startsWith("banner_persent_") ||
                            key.startsWith("fullscr_persent_") ||
                            key.startsWith("banner_shown_") ||
                            key.startsWith("fullscreen_shown_"))) {
                editor.remove(key);
            }
        }
        // commit writes synchronously, so the removals are stored before the new values are put.
        editor.commit();
    }

    private void storeConfiguration(AdConfig configs, boolean isFirst) {

        AdLog.info("adSettingsHandler", "store isFirst: "+ isFirst +" "+configs.toString());

        int afterInstallDelayBanner = isFirst ? configs.afterInstallDelayBanner : 0;
        int afterInstallDelayFullScreen = isFirst ? configs.afterInstallDelayFullScreen : 0;

        putInt("update_config", configs.updateInterval, false);
        putInt("after_install_banner_delay", afterInstallDelayBanner, false);
        putInt("after_install_fullscr_delay", afterInstallDelayFullScreen, false);
        putInt("display_banner_quantoty", configs.showEachBanner, false);
        putInt("display_fullscr_quantoty", configs.showEachFullScreen, false);

        String bannerPersentPrefix = "banner_persent_";
        storePersentData(bannerPersentPrefix, configs.persentBanner);

        String fullscrPersentPrefix = "fullscr_persent_";
        storePersentData(fullscrPersentPrefix, configs.persentFullScreen);

        // Flushes every put above, including the fraction strings written with needCommit false.
        editor.apply();
    }

    /**
     * Keeps only weights for providers in AdManager's list and stores each as its weight divided
     * by their sum. For example, weights 30 and 10 give 0.75 and 0.25. A provider left out gets no
     * key, which selectProvider reads as 0.
     */
    private synchronized void storePersentData(String prefix, HashMap<String, Integer> persentData) {
        Set<String> persentKeys = persentData.keySet();

        HashMap<String, Integer> filtered = new HashMap<>();
        for (String key : persentKeys) {
            AdLog.info("adSettingsHandler", "next PersentData " + key + " : " + persentData.get(key));
            if (adManager.isProviderImplemented(key))
                filtered.put(key, persentData.get(key));
        }
        int persentCount = getPersentTotal(filtered);

        persentKeys = filtered.keySet();

        for (String key : persentKeys) {
            double toSave = (double) filtered.get(key) / (double) persentCount;
            String finalKey = prefix + key;
            putString(finalKey, String.valueOf(toSave), false);
            AdLog.info("adSettingsHandler", "save in settings persent data : " + finalKey + " " + toSave);
        }
    }

    /**
     * Returns 0 for an empty map.
     */
    private int getPersentTotal(HashMap<String, Integer> persentData) {
        Set<String> persentKeys = persentData.keySet();
        int result = 0;
        for (String key : persentKeys) {
            result = result + persentData.get(key);
        }
        AdLog.info("adSettingsHandler", "full percent count: " + result);
        return result;
    }

    /**
     * Requires update.days plus the after_install_delay and display_quantity arrays. A missing or
     * mistyped field throws JSONException and yields null. In each element banner is checked
     * first, so an object holding both keys sets only the banner value, and fields with no entry
     * stay 0.
     */
    public synchronized AdConfig parseConfiguration(String data) {
        try {
            AdLog.info("adSettingsHandler", "Parce JSON : " + data);
            JSONObject jsonObject = new JSONObject(data);
            AdConfig result = new AdConfig();

            JSONObject updateObject = jsonObject.getJSONObject("update");
            result.updateInterval = updateObject.getInt("days");

            //after install delay

            JSONArray afterInstallDelay = jsonObject.getJSONArray("after_install_delay");
            for (int i = 0; i < afterInstallDelay.length(); ++i) {
                JSONObject nextFromArray = afterInstallDelay.getJSONObject(i);
                if (nextFromArray.has("banner")) {
                    result.afterInstallDelayBanner = nextFromArray.getInt("banner");
                } else if (nextFromArray.has("full_screen")) {
                    result.afterInstallDelayFullScreen = nextFromArray.getInt("full_screen");
                }
            }

            //display quantity each nth

            JSONArray displayquntArray = jsonObject.getJSONArray("display_quantity");

            for (int i = 0; i < displayquntArray.length(); ++i) {
                JSONObject nextDisplayArray = displayquntArray.getJSONObject(i);
                if (nextDisplayArray.has("banner")) {
                    result.showEachBanner = nextDisplayArray.getInt("banner");
                    JSONArray persentBanner = nextDisplayArray.getJSONArray("percent");
                    fillShowDataMap(persentBanner, result.persentBanner);
                } else if (nextDisplayArray.has("full_screen")) {
                    result.showEachFullScreen = nextDisplayArray.getInt("full_screen");
                    JSONArray persentFull = nextDisplayArray.getJSONArray("percent");
                    fillShowDataMap(persentFull, result.persentFullScreen);
                }
            }

            return result;
        } catch (JSONException e) {
            AdLog.error("adSettingsHandler","JSON error : " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Each element maps provider names to integer weights. A name repeated across elements keeps
     * its last weight, so an array of {first:3} and {first:1} leaves first at 1.
     */
    private synchronized void fillShowDataMap(JSONArray persentBanner, HashMap<String, Integer> persentBannerData) throws JSONException {
        AdLog.info("adSettingsHandler", "fillShowDataMap put data in map from json " + persentBanner);
        for (int j = 0; j < persentBanner.length(); j++) {
            JSONObject bannerPersentObj = persentBanner.getJSONObject(j);
            Iterator<String> bannerPersentKeys = bannerPersentObj.keys();
            while (bannerPersentKeys.hasNext()) {
                String bannerPersentKey = bannerPersentKeys.next();

                int bannerPersentValue = bannerPersentObj.getInt(bannerPersentKey);

                persentBannerData.put(bannerPersentKey, bannerPersentValue);
            }
        }
    }

    /**
     * With needCommit true, apply also flushes any earlier pending puts made with false.
     */
    public void putInt(String name, int value, boolean needCommit) {
        editor.putInt(name, value);
        if (needCommit) editor.apply();
    }

    public void putString(String name, String value, boolean needCommit) {
        editor.putString(name, value);
        if (needCommit) editor.apply();
    }

    /**
     * Reads the in-memory preferences, so values already applied are visible at once.
     */
    public int getInt(String name, int defValue) {
        return preferences.getInt(name, defValue);
    }

    public String getString(String name, String defValue) {
        return preferences.getString(name, defValue);
    }

}

/*
 * start queues an empty intent under JOB_ID 1002. onCreate first reads the check URL from
 * StringResources.update_url. onHandleWork then fetches the remote version string with a GET,
 * compares it with the installed version name and sets the need_update setting to true when the
 * remote one is newer. The flag is only ever set here, never cleared.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.files.HttpRequestHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

public class UpdateService extends JobIntentService {

    private String TAG = "UpdateService";

    public static final int JOB_ID = 1002;

    protected Context appContext;

    private String updateUrl;

    public UpdateService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The URL is loaded once per service instance, before any work is handled, so onHandleWork
        // can use updateUrl and appContext directly.
        loadUpdateUrl();
    }

    private void loadUpdateUrl() {
        appContext = getApplicationContext();

        Resources resources = appContext.getResources();
        updateUrl = resources.getString(StringResources.update_url);
        if (Logger.DEBUG) Logger.debug(TAG, "Application check version url : " + updateUrl);
    }

    /**
     * Fetches the market version and flags the app as needing an update when it is newer.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (Logger.DEBUG) Logger.debug(TAG, "onHandleIntent check update");
        HttpRequestHandler requestHandler = new HttpRequestHandler();
        // The whole response body is used as the version; a null response gives false, and a part
        // such as "3\n" that parseInt rejects ends the check with false unless an earlier part
        // already decided it.
        String marketVersionString = requestHandler.sendGetRequest(updateUrl);
        String currentVersion = CallsAutoresponderApplication.getVersionName(appContext);
        if (isNewerVersion(currentVersion, marketVersionString)) {
            SettingsHandler settingsHandler = SettingsHandler.getInstance(appContext);
            settingsHandler.saveBoolean("need_update", true, true);
        }
    }

    /**
     * Compares dot-separated integer parts left to right and the first differing part decides:
     * current 1.9 vs market 1.10 is true (9 < 10 numerically), 1.2.1 vs 1.2 is false, and 1.2 vs
     * 1.2.1 is true through the length rule below.
     */
    private boolean isNewerVersion(String currentVersion, String marketVersion) {
        boolean hasNew = false;
        if (currentVersion == null || marketVersion == null) {
            return hasNew;
        }

        try {
            String[] currSubVersions = currentVersion.split("\\.");
            String[] marketSubVersions = marketVersion.split("\\.");
            boolean differs = false;
            for (int i = 0; i < currSubVersions.length && i < marketSubVersions.length; ++i) {
                int currSubVer = Integer.parseInt(currSubVersions[i]);
                int marketSubVer = Integer.parseInt(marketSubVersions[i]);
                if (currSubVer != marketSubVer) {
                    differs = true;
                    // A newer current part ends the loop with hasNew still false.
                    if (currSubVer > marketSubVer) {
                        break;
                    } else if (currSubVer < marketSubVer) {
                        hasNew = true;
                        break;
                    }
                }
            }

            // equal common parts: the longer market version is the newer one
            if (!differs && currSubVersions.length < marketSubVersions.length) {
                hasNew = true;
            }
        } catch (Exception e) {
            // Parse errors are logged only in debug builds and leave hasNew false, since the loop
            // breaks as soon as hasNew becomes true.
            if (Logger.DEBUG) {
                Logger.error(TAG, "Error check new version : for current version : "
                        + currentVersion + " market version " + marketVersion);
            }
        }

        if (Logger.DEBUG) Logger.debug(TAG, "hasNew currentVersion " + currentVersion
                + " marketVersion " + marketVersion + " return " + hasNew);
        return hasNew;
    }

    public static void start(Context context) {
        if (Logger.DEBUG) Logger.debug("UpdateService", "checkUpdate");
        // The intent carries no data; onHandleWork ignores its contents.
        final Intent intent = new Intent();
        enqueueCheck(context, intent);
    }

    /**
     * Starts this service to check the version. If
     * the service is already performing a task this action will be queued.
     */
    private static void enqueueCheck(Context context, Intent intent) {
        enqueueWork(context, UpdateService.class, JOB_ID, intent);
    }
}

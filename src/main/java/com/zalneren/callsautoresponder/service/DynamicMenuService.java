/*
 * Downloads the remote menu definition and stores it locally. A "load_menu" job first fetches a
 * JSON file localized to the device language, falling back to the unlocalized file when that
 * request yields nothing. The JSON is then turned into MenuData entries: "menu" entries go into
 * group 1 and "iabilling" entries into group 2, with icons and images downloaded as bytes. If
 * parsing succeeds the entries are saved through DbHandler's menu table and the next update alarm
 * is set 28 days ahead; on failure it is set one day ahead. Fields are filled once in onCreate
 * before any work is handled.
 */
package com.zalneren.callsautoresponder.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.MenuData;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.IaBillingTable;
import com.zalneren.callsautoresponder.files.HttpRequestHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicMenuService extends JobIntentService {

    protected Context appContext;
    protected HttpRequestHandler menuFetcher;
    protected SettingsHandler settingsHandler;
    protected DbHandler database;

    protected String menuFileName;
    protected String menuUrl;
    /**
     * Static list of Markers shared by all callers; start adds to it and removeListener takes
     * entries out. Access goes through the synchronized static methods, which lock the class.
     */
    private static ArrayList<Marker> listeners = new ArrayList<Marker>();

    public static synchronized void removeListener(Marker listener) {
        listeners.remove(listener);
    }

    /**
     * Null listeners are ignored, so start can be called with null.
     */
    public static synchronized void addListener(Marker listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public DynamicMenuService() {
        super();
    }

    /**
     * menuFileName depends on AppConfig.showLinks: it picks one of two string resources as the
     * base name of the remote file.
     */
    private void initFields() {
        appContext = getApplicationContext();
        menuFetcher = new HttpRequestHandler();
        settingsHandler = SettingsHandler.getInstance(appContext);
        database = DbHandler.getInstance(appContext);

        if (Logger.enabled) {
            Logger.debug("DynamicMenuService", "_context=" + appContext);
        }

        menuUrl = appContext.getResources().getString(StringResources.menu_url);
        int resMenuFile = AppConfig.showLinks(appContext) ? StringResources.menu_file_name : StringResources.menu_alt_file_name;
        menuFileName = appContext.getResources().getString(resMenuFile);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initFields();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            if (Logger.enabled) {
                Logger.debug("DynamicMenuService", "onHandleIntent NULL. return.");
            }
            return;
        }

        final String action = intent.getAction();
        if (Logger.enabled) {
            Logger.debug("DynamicMenuService", "onHandleIntent dynamic update action : " + action);
        }

        if ("load_menu".equals(action)) {
            String updateString = null;

            // Only the language part of the default locale is used (for example "de"), despite the
            // variable name.
            String country = Locale.getDefault().getLanguage();
            if (Logger.enabled) {
                Logger.debug("DynamicMenuService", "onHandleIntent country=" + country);
            }

            if (!TextUtils.isEmpty(country)) {
                // With menuUrl U, menuFileName N and language "de", the request goes to U + N +
                // "_de.json".
                String url = menuUrl + menuFileName + "_" + country + ".json";
                updateString = menuFetcher.sendGetRequest(url);
            }

            // Also covers a blank language, which skipped the first request; the fallback URL is U
            // + N + ".json".
            if (TextUtils.isEmpty(updateString)) {
                String url = menuUrl + menuFileName + ".json";
                updateString = menuFetcher.sendGetRequest(url);
            }

            ArrayList<MenuData> items = new ArrayList<MenuData>();
            // items starts empty and is filled by the parser; it is saved only when
            // parseUpdateData returns true.
            boolean success = parseUpdateData(updateString, items);

            if (!success) {
                if (Logger.enabled) {
                    Logger.error("DynamicMenuService", "Error receive dynamic menu json. Try later.");
                }

                //Try get updates later - every 24 hours
                UpdateReceiver.setUpdateAlarm(appContext, AlarmManager.INTERVAL_DAY, 1);
                return;
            }
            // Reached only after a successful parse, which can still yield an empty list if both
            // arrays are missing or every entry failed.
            DbHandler.getInstance(appContext).getMenuTable().saveMenuItems(items, true);

            //Get updates again in 28 days
            UpdateReceiver.setUpdateAlarm(appContext, AlarmManager.INTERVAL_DAY * 28, 1);
        }
    }

    /**
     * Returns false when the input is empty or the top-level JSON cannot be parsed; a bad entry is
     * logged and skipped, and the rest are kept.
     */
    private boolean parseUpdateData(String json, ArrayList<MenuData> items) {
        if (Logger.enabled) {
            Logger.debug("DynamicMenuService", "getServerUpdateData");
        }

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = toJsonObject(json);

                // Menu entries are appended before billing entries, so the list keeps that order.
                // A JSONException from either call ends the whole parse.
                parseMenuItems(items, jsonObject);

                parseBillingItems(items, jsonObject);

            } catch (JSONException e) {
                if (Logger.enabled) {
                    Logger.debug("DynamicMenuService", "JSON error : " + e.getMessage(), e);
                }
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Billing entries go into group 2. An entry whose app_feature is not known to the billing
     * table is skipped; an entry with no app_feature at all is kept.
     */
    private void parseBillingItems(ArrayList<MenuData> items, JSONObject jsonObject) throws JSONException {
        IaBillingTable billingTable2 = database.getSettingsTable();

        if (jsonObject.has("iabilling")) {
            JSONArray billingArr = jsonObject.getJSONArray("iabilling");

            if (billingArr != null) {
                if (Logger.enabled) {
                    Logger.debug("DynamicMenuService", "billingArr.length=" + billingArr.length());
                }

                // Each entry has its own try block, so a bad entry (for example a non-numeric
                // categoryid) is logged and dropped while the loop goes on.
                for (int i = 0; i < billingArr.length(); i++) {
                    try {
                        JSONObject jsonItem = billingArr.getJSONObject(i);

                        MenuData item = new MenuData();
                        item.setGroupId(2);
                        item.setStatic(false);

                        if (jsonItem.has("app_feature")) {
                            String feature = jsonItem.getString("app_feature");

                            // The feature is checked against the local billing table before the
                            // item is filled, so unsupported features are skipped before their
                            // icon is downloaded.
                            if (billingTable2.getAppConstsByFeature(feature) == null) {
                                if (Logger.enabled) {
                                    Logger.debug("DynamicMenuService", "Next billing feature=" + feature + " NOT implemented in current version. Continue...");
                                }
                                continue;
                            } else {
                                if (Logger.enabled) {
                                    Logger.debug("DynamicMenuService", "Next billing feature=" + feature + " implemented in current version.");
                                }
                                item.setAppFeature(feature);
                            }

                        }

                        if (jsonItem.has("name")) {
                            String name = jsonItem.getString("name");
                            item.setName(name);
                        }
                        if (jsonItem.has("subname")) {
                            String subname = jsonItem.getString("subname");
                            item.setSubname(subname);
                        }
                        if (jsonItem.has("categoryid")) {
                            String id = jsonItem.getString("categoryid");
                            // An empty categoryid becomes 1. Non-numeric text makes
                            // Integer.valueOf throw, which drops this entry.
                            if (TextUtils.isEmpty(id)) {
                                id = "1";
                            }
                            item.setCategoryId(Integer.valueOf(id));
                        }
                        if (jsonItem.has("icon")) {
                            String iconUrl = jsonItem.getString("icon");
                            // The icon is downloaded synchronously on the worker thread; a failed
                            // download leaves a null icon rather than dropping the entry.
                            byte[] leftIcon = downloadImageBytes(iconUrl);
                            item.setLeftIcon(leftIcon);
                        }

                        if (jsonItem.has("sku")) {
                            String sku = jsonItem.getString("sku");
                            item.setSku(sku);
                        }

                        if (Logger.enabled) {
                            Logger.debug("DynamicMenuService", "Add billing data: " + item.toString());
                        }

                        items.add(item);

                    } catch (Exception ex) {
                        if (Logger.enabled) {
                            Logger.error("DynamicMenuService", "Parse exception: " + ex.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Menu entries go into group 1. Any field missing from the JSON is simply left unset on the
     * MenuData.
     */
    private void parseMenuItems(ArrayList<MenuData> items, JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("menu")) {
            JSONArray menuArr = jsonObject.getJSONArray("menu");

            if (menuArr != null) {
                for (int i = 0; i < menuArr.length(); i++) {
                    try {
                        JSONObject jsonItem = menuArr.getJSONObject(i);

                        MenuData item = new MenuData();
                        item.setGroupId(1);

                        if (jsonItem.has("name")) {
                            String name = jsonItem.getString("name");
                            item.setName(name);
                        }
                        if (jsonItem.has("icon")) {
                            String iconUrl = jsonItem.getString("icon");
                            byte[] leftIcon = downloadImageBytes(iconUrl);
                            item.setLeftIcon(leftIcon);
                        }
                        if (jsonItem.has("image")) {
                            String imageUrl = jsonItem.getString("image");
                            // Each entry can trigger up to two blocking downloads, icon and image,
                            // one after the other.
                            byte[] image = downloadImageBytes(imageUrl);
                            item.setImage(image);
                        }
                        if (jsonItem.has("categoryid")) {
                            String id = jsonItem.getString("categoryid");
                            if (TextUtils.isEmpty(id)) {
                                id = "1";
                            }
                            item.setCategoryId(Integer.valueOf(id));
                        }
                        if (jsonItem.has("link")) {
                            String linkUrl = jsonItem.getString("link");
                            item.setLink(linkUrl);
                        }

                        item.setStatic(false);
                        items.add(item);
                    } catch (Exception ex) {
                        if (Logger.enabled) {
                            Logger.error("DynamicMenuService", "Parse menu exception: " + ex.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * If the text does not parse, one retry is made without its first character. If that also
     * fails, the JSONException reaches parseUpdateData, which returns false.
     */
    private JSONObject toJsonObject(String json) throws JSONException {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException ex) {
            //cut first incorrect character
            jsonObject = new JSONObject(json.substring(1));
        }

        return jsonObject;
    }

    /**
     * Returns the whole response body as bytes, or null on any exception (bad URL, network error,
     * missing entity).
     */
    private static byte[] downloadImageBytes(String url) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(url));
            BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
            ByteArrayOutputStream bytesOs = new ByteArrayOutputStream();

            copyStream(bis, bytesOs);

            byte imageIconBuffer[] = bytesOs.toByteArray();
            return imageIconBuffer;
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.debug("DynamicMenuService", "Error getBitmaByteArr from url " + url + " : " + e.toString(), e);
            }
        }
        return null;
    }

    /**
     * Copies in 64 KiB chunks until read returns -1 at end of stream; a read of 0 bytes keeps the
     * loop going.
     */
    private static void copyStream(BufferedInputStream is, ByteArrayOutputStream os) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = is.read(buffer)) >= 0) {
            os.write(buffer, 0, read);
        }
    }

    /**
     * The work is queued before the listener is added.
     */
    public static void start(Context context, Marker listener) {
        if (Logger.enabled) {
            Logger.debug("DynamicMenuService", "updateDynamicMenuData");
        }

        Intent intent = new Intent();
        intent.setAction("load_menu");
        enqueueIntent(context, intent);

        addListener(listener);
    }

    private static void enqueueIntent(Context context, Intent intent) {
        // Job id 1001 is fixed for this class, as JobIntentService requires one id per service
        // class.
        enqueueWork(context, DynamicMenuService.class, 1001, intent);
    }
}

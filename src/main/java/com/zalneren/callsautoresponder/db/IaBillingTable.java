/*
 * Maps feature names to comma-separated lists of app constants in the iabilling table.
 * initDefaults seeds nine name/constant pairs in one transaction. getAppConstsByFeature later
 * looks up a name and splits its stored value into an array.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.IaBillingData;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class IaBillingTable {
    /**
     * Projection with the single column that getAppConstsByFeature reads at index 0.
     */
    private static final String[] APP_CONSTS_COLUMNS =
            new String[]{"app_consts"};
    public static final String NAME_SELECTION = "name" + "=?";
    private Context context;
    private SQLiteDatabase database;

    public IaBillingTable(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Seeds all the default pairs in one transaction. An exception is logged,
     * setTransactionSuccessful is skipped, and endTransaction rolls back every insert already
     * made.
     */
    public static void initDefaults(Context context, SQLiteDatabase database) {
        ArrayList<IaBillingData> datas = createDefaultBillingEntries(context);
        try {
            database.beginTransaction();
            for (IaBillingData data : datas) {
                ContentValues contentValues = getContentValues(data);
                long id = database.insert("iabilling", null, contentValues);
                if (Logger.DEBUG) {
                    Logger.log("IaBillingTbl", "insert billing data id=" + id + " " + data.toString());
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("IaBillingTbl", "Init Default Statuses exception : " + e.toString(), e);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Each default pairs a feature name with a single constant, so looking it up yields a
     * one-element array; for example, "mms" gives {"has_mms"}.
     */
    private static ArrayList<IaBillingData> createDefaultBillingEntries(Context context) {
        ArrayList<IaBillingData> datas = new ArrayList<>();
        datas.add(new IaBillingData("mms", "has_mms"));
        datas.add(new IaBillingData("alarm", "can_set_alarm"));
        datas.add(new IaBillingData("default.status", "has_default_status"));
        datas.add(new IaBillingData("tts", "read_sms"));
        datas.add(new IaBillingData("add.group", "can_add_group"));
        datas.add(new IaBillingData("remove.ads", "remove_ads"));
        datas.add(new IaBillingData("has.sender", "is_sender"));
        datas.add(new IaBillingData("has.responder", "is_responder"));
        datas.add(new IaBillingData("sent.invite", "sent_invite"));
        return datas;
    }

    /**
     * Empty names and null constants are not put, so those columns stay unset in the inserted row.
     */
    private static ContentValues getContentValues(IaBillingData data) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(data.getName())) {
            values.put("name", data.getName());
        }
        if (data.getAppConsts() != null) {
            values.put("app_consts", data.getAppConsts());
        }
        return values;
    }

    /**
     * Returns null when no row has this name, when the stored value is null or empty, or when the
     * query throws. Otherwise it returns the first matching row's value split on commas, so "a,b"
     * yields {"a", "b"}.
     */
    public String[] getAppConstsByFeature(String feature) {
        if (Logger.DEBUG) {
            Logger.log("IaBillingTbl", "getAppConstsByIaBilling featureName=" + feature);
        }
        Cursor cursor = null;
        try {
            cursor = database.query("iabilling", APP_CONSTS_COLUMNS, NAME_SELECTION,
                    new String[]{feature}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // app consts are stored as a comma separated list
            String csv = cursor.getString(0);
            if (TextUtils.isEmpty(csv)) return null;
            // String.split drops trailing empty strings, so "a," yields {"a"}; spaces next to
            // commas are kept.
            return csv.split(",");
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("IaBillingTbl", "getAppConstsByIaBilling Exception=" + e.getMessage(), e);
            }
            return null;
        } finally {
            // The cursor is closed on every path, including the early null returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

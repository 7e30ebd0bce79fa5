/*
 * Stores subscription texts (keywords and a message per type and status) in the
 * general_subscription table. initDefaults seeds seven rows inside one transaction.
 * getSubscriptionData reads every row for a status into SubscriptionData objects.
 * saveSubscriptions and saveSubscriptionData rewrite the keywords and message of rows that already
 * exist. Rows are matched by type and status_id rather than by _id, so saving changes only rows
 * that were inserted earlier.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.callsautoresponder.data.SubscriptionData;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.util.ArrayList;

public class GeneralSubscriptionTable {
    /**
     * The message column is declared not null, so every writer below puts an empty string in place
     * of a null message.
     */
    public static final String CREATE_TABLE_SQL = "create table " + "general_subscription" + "(" + "_id" + " integer primary key, "
            + "type" + " integer, " + "status_id" + " integer, " + "keywords" + " varchar(200), " + "message" + " text not null);";
    /**
     * The column order here is the projection order that SubscriptionData(Cursor) receives in
     * getSubscriptionData.
     */
    public static final String[] COLUMNS = new String[]{"_id", "type", "status_id",
            "keywords", "message"};
    public static final String STATUS_SELECTION = "status_id" + "=?";
    /**
     * Selection used by saveSubscriptionData; its arguments must be given as type first, then
     * status_id.
     */
    public static final String TYPE_STATUS_SELECTION = "type" + "=? AND " + "status_id" + "=?";
    private SQLiteDatabase database;

    public GeneralSubscriptionTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Inserts every default subscription in a single transaction. If anything inside the try
     * throws, the exception is logged, setTransactionSuccessful is skipped, and endTransaction
     * rolls back the rows inserted so far.
     */
    public static void initDefaults(Context context, SQLiteDatabase database) {
        SubscriptionData[] subscriptions = createDefaultSubscriptions(context);
        try {
            database.beginTransaction();
            for (int i = 0; i < subscriptions.length; i++) {
                ContentValues contentValues = getContentValues(subscriptions[i], database);
                long id = database.insert("general_subscription", null, contentValues);
                if (Logger.DEBUG) {
                    Logger.log("GeneralSubscriptionTbl", "insert menu id=" + id + " " + subscriptions[i].toString());
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("GeneralSubscriptionTbl", "Init Default Statuses exception : " + e.toString(), e);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Maps a subscription to insert values. _id is left out so SQLite assigns it as the integer
     * primary key, and a null keywords or message becomes an empty string.
     */
    private static ContentValues getContentValues(SubscriptionData subscription, SQLiteDatabase database) {
        if (Logger.DEBUG) {
            Logger.log("GeneralSubscriptionTbl", "getContentValues for " + subscription.toString());
        }
        ContentValues values = new ContentValues();
        values.put("type", subscription.getType());
        values.put("status_id", subscription.getStatusId());
        values.put("keywords", subscription.getKeywords() == null ? "" : subscription.getKeywords());
        values.put("message", subscription.getMessage() == null ? "" : subscription.getMessage());
        return values;
    }

    /**
     * Builds seven defaults, all with -1 as the second constructor argument. The three-argument
     * entries pass one string resource. The four-argument entries pass two strings, a keyword
     * resource and then a message resource. The fifth entry passes an empty string, and the
     * seventh passes an empty keyword.
     */
    private static SubscriptionData[] createDefaultSubscriptions(Context context) {
        ArrayList<SubscriptionData> subscriptions = new ArrayList<>();
        SubscriptionData data = new SubscriptionData(1, -1,
                context.getString(StringResources.opt_out_default_msg));
        subscriptions.add(data);
        data = new SubscriptionData(2, -1,
                context.getString(StringResources.opt_out_replay_keyword_default),
                context.getString(StringResources.opt_out_replay_default_msg));
        subscriptions.add(data);
        data = new SubscriptionData(3, -1,
                context.getString(StringResources.opt_in_keyword_default),
                context.getString(StringResources.opt_in_default_msg));
        subscriptions.add(data);
        data = new SubscriptionData(4, -1,
                context.getString(StringResources.legal_msg_default));
        subscriptions.add(data);
        data = new SubscriptionData(5, -1, "");
        subscriptions.add(data);
        data = new SubscriptionData(6, -1,
                context.getString(StringResources.help_reply_keyword_default),
                context.getString(StringResources.help_reply_default_msg));
        subscriptions.add(data);
        data = new SubscriptionData(7, -1, "",
                context.getString(StringResources.privacy_default_msg));
        subscriptions.add(data);
        return subscriptions.toArray(new SubscriptionData[subscriptions.size()]);
    }

    /**
     * Returns every row whose status_id equals statusId. It returns an empty list when no row
     * matches and null when the cursor is null or the query throws, so callers must tell null
     * apart from empty.
     */
    public ArrayList<SubscriptionData> getSubscriptionData(int statusId) {
        if (Logger.DEBUG) {
            Logger.log("GeneralSubscriptionTbl", "getSubscriptions statusId=" + statusId);
        }
        DbHandler.printTableData(database, "general_subscription");
        Cursor cursor = null;
        try {
            cursor = database.query("general_subscription", COLUMNS, STATUS_SELECTION, new String[]{String.valueOf(statusId)},
                    null, null, null);
            if (cursor == null) {
                return null;
            }
            ArrayList<SubscriptionData> subscriptions = new ArrayList<>();
            // The cursor starts before the first row, so moveToNext visits each row exactly once;
            // the finally block closes the cursor on every path, including both null returns.
            while (cursor.moveToNext()) {
                SubscriptionData data = new SubscriptionData(cursor);
                subscriptions.add(data);
            }
            return subscriptions;
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("GeneralSubscriptionTbl", "getSubscriptions exception=" + e.getMessage(), e);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs each update inside one transaction. An exception from any element stops the loop, and
     * endTransaction rolls back the updates already made. A null list also throws inside the try
     * and is only logged.
     */
    public void saveSubscriptions(ArrayList<SubscriptionData> subscriptions) {
        if (Logger.DEBUG) {
            Logger.log("GeneralSubscriptionTbl", "saveSubscriptions");
        }
        try {
            database.beginTransaction();
            for (SubscriptionData data : subscriptions) {
                saveSubscriptionData(data);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("GeneralSubscriptionTbl", "saveSubscriptions exception=" + e.getMessage(), e);
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates keywords and message in the row whose type and status_id both match; _id is not part
     * of the match. If no row matches, nothing is inserted and rows is 0. For example, data with
     * type 3 and status 7 changes only rows stored with exactly those two values.
     */
    public void saveSubscriptionData(SubscriptionData data) {
        if (Logger.DEBUG) {
            Logger.log("GeneralSubscriptionTbl", "saveSubscriptionData for " + data.toString());
        }
        ContentValues values = new ContentValues();
        values.put("keywords", data.getKeywords() == null ? "" : data.getKeywords());
        values.put("message", data.getMessage() == null ? "" : data.getMessage());
        int rows = database.update("general_subscription", values, TYPE_STATUS_SELECTION, new String[]{String.valueOf(data.getType()), String.valueOf(data.getStatusId())});
        if (Logger.DEBUG) {
            Logger.log("GeneralSubscriptionTbl", "saveSubscriptionData for id=" + data.getId() + " rows=" + rows);
        }
    }
}

/*
 * Keeps the keywordsubscriptions table, one row per billing id, in step with purchase data and
 * joins it against keywordiabilling to work out what has been paid for. refreshExisting applies a
 * list of purchase states in one transaction, adding rows for purchased ids and removing them for
 * the rest. insertKeywordsForBilling checks for an existing row first, so repeated refreshes add
 * no duplicates. getPaidKeywordsCount and getKeywordsBillingData read the joined data, and
 * insertSeeds adds a fixed built-in subscription row through a database handed in.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class KeywordSeeds {
    /**
     * LEFT JOIN keeps subscription rows with no matching billing row; their billing columns come
     * back null.
     */
    private static final String SUBSCRIPTION_JOIN = "keywordsubscriptions" + " LEFT JOIN " + "keywordiabilling" + " ON " + "keywordsubscriptions" + "." + "billing_id" +  " = " + "keywordiabilling" + "." + BaseColumns._ID;
    /**
     * INNER JOIN drops subscriptions without a billing row, so only ids that have a billing entry
     * add to the sum.
     */
    private static final String COUNT_QUERY = "SELECT SUM(" + "keywordiabilling" + "." + "count" + ") FROM " + "keywordsubscriptions" + " INNER JOIN " + "keywordiabilling" + " ON " + "keywordsubscriptions" + "." + "billing_id" +  "=" + "keywordiabilling" + "." + BaseColumns._ID;
    public static final String[] PROJECTION_COLUMNS = new String[] { BaseColumns._ID,"billing_id" };
    private static final String WHERE_BILLING_ID = "billing_id" + "=?";

    private SQLiteDatabase database;

    public KeywordSeeds(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * True when at least one subscription row has this billing id; a query error is logged and
     * reported as false.
     */
    public boolean hasSubscription(int billingId) {
        String requestWhere = "billing_id=?";
        String[] requestWhereArgs = {String.valueOf(billingId)};

        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = database.query("keywordsubscriptions",
                    PROJECTION_COLUMNS, requestWhere, requestWhereArgs,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
                if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "isSubscriptionExist TRUE for billing_id=" + billingId);
            }
        } catch (Exception e) {
            if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "getKeywordCount Exception " + e.getMessage(), e);
            isExist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (Logger.enabled && !isExist) Logger.debug("KeywordSubscriptionsTbl", "isSubscriptionExist FALSE for billing_id=" + billingId);

        return isExist;
    }

    public void insertKeywordsForBilling(int billingId) {
        // The existence check makes repeated calls for the same id leave a single row.
        if (!isKeywordSubscriptionExist(billingId)) {
            ContentValues values = new ContentValues();
            values.put("billing_id", billingId);
            long id = database.insert("keywordsubscriptions", null, values);
            if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "addRow billingId=" + billingId + " id=" + id);
        }
    }

    public void deleteSubscription(int billingId) {
        String requestWhere = "billing_id=?";
        String[] requestWhereArgs = {String.valueOf(billingId)};
        // Removes every row with this billing id; the number removed is only logged.
        int count = database.delete("keywordsubscriptions", requestWhere, requestWhereArgs);
        if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "deleteSubscription billingId=" + billingId + " count=" + count);
    }

    public void refreshExisting(ArrayList<KeywordBillingData> purshasedDataList) {
        // Null or empty input returns before a transaction is opened, leaving the table untouched.
        if (purshasedDataList == null || purshasedDataList.size() == 0) {
            if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "refreshExisting purshasedDataList is Empty. Return.");
            return;
        }
        if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "refreshExisting size=" + purshasedDataList.size());
        try {
            database.beginTransaction();
            // Purchased entries are added and all others removed, so afterwards each listed id's
            // presence matches its isPurchased flag; ids not in the list are left as they are.
            for(KeywordBillingData pData : purshasedDataList) {
                if (pData.isPurchased())
                    insertKeywordsForBilling(pData.getBillingId());
                else
                    deleteSubscription(pData.getBillingId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception leaves the transaction unmarked, so endTransaction rolls back every add
            // and delete made in this call.
            if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "refreshExisting Exception="+e.getMessage(), e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Query to get COUNT for all PAID keywords/subscriptions
     * @return count of keywords we can create
     */
    public int getPaidKeywordsCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.rawQuery(COUNT_QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The sum is read as a long and clamped, so a total of 3000000000 becomes
                // Integer.MAX_VALUE (2147483647).
                long countLong = cursor.getLong(0);
                if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "getKeywordCount count=" + countLong);
                count = (countLong > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)countLong;
            }
        } catch (Exception e) {
            if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "getKeywordCount Exception "+e.getMessage(), e);
            // Errors give 0, the same result as having no paid keywords.
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Get Paid/Purchased Keyword Subscriptions
     * @return purchased keyword subscriptions
     */
    public ArrayList<KeywordBillingData> getKeywordsBillingData() {
        Cursor cursor = null;
        try {
            String[] projectionColumns = new String[]{ "keywordsubscriptions"+"."+"billing_id",
                    "keywordiabilling" + "." + "count", "keywordiabilling" + "." + "period",
                    "keywordiabilling" + "." + "period_description" };
            String defaultSortOrder = "keywordsubscriptions"+"."+"billing_id" +" desc";

            // The leading true makes the query DISTINCT, so identical joined rows come back once;
            // rows are ordered by billing id, highest first.
            cursor = database.query(true, SUBSCRIPTION_JOIN, projectionColumns, null, null, null,null,
                    defaultSortOrder, null, null);

            // When the cursor is empty the method falls through and returns null rather than an
            // empty list, so callers must handle null.
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<KeywordBillingData> list = new ArrayList<KeywordBillingData>();
                do {
                    KeywordBillingData sub = new KeywordBillingData();

                    sub.setBillingId(cursor.getInt(0));
                    // These billing columns are null for subscriptions without a matching
                    // keywordiabilling row, because of the LEFT JOIN.
                    sub.setCount(cursor.getInt(1));
                    sub.setPeriod(cursor.getInt(2));
                    sub.setPeriodDesc(cursor.getString(3));

                    if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "getCurrentSubscriptions next subscription " + sub.toString());
                    list.add(sub);
                } while (cursor.moveToNext());

                if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "getCurrentSubscriptions list size=" + list.size());
                return list;
            }
        } catch (Exception e) {
            if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "getCurrentSubscriptions Exception "+e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup as hasSubscription; a query error counts as not existing, so
     * insertKeywordsForBilling then goes on to insert.
     */
    private boolean isKeywordSubscriptionExist(int billingId) {
        boolean isExist = false;
        Cursor cursor = null;

        try{
            cursor = database.query("keywordsubscriptions",
                    PROJECTION_COLUMNS, WHERE_BILLING_ID, new String[]{String.valueOf(billingId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (Exception e) {
            if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "isKeywordSubscriptionExist Exception "+e.getMessage(), e);
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
        if (Logger.enabled) Logger.debug("KeywordSubscriptionsTbl", "isKeywordSubscriptionExist billingId="+billingId+" isExist="+isExist);
        return isExist;
    }

    /**
     * Adds build in subscription to the support version 2 of keyword feature
     */
    public static boolean insertSeeds(SQLiteDatabase db) {
        Logger.debug("KeywordSubscriptionsTbl","addBuildInKeywordSubscription V2");
        // The billing id is a fixed value passed straight through, and no check for an existing
        // row is made on this path.
        return insertBuildInSubscription(db, 5);
    }

    /**
     * Inserts a subscription row for the given billing id.
     * @return true if the row was inserted
     */
    private static boolean insertBuildInSubscription(SQLiteDatabase db, int billingId) {
        ContentValues values = new ContentValues();
        values.put("billing_id", billingId);
        long id = db.insert("keywordsubscriptions", null, values);
        Logger.debug("KeywordSubscriptionsTbl", "addBuildInKeywordSubscription billingId=" + billingId + " row ID=" + id);
        // SQLiteDatabase.insert returns -1 on failure, so any real row id gives true.
        return (id > -1);
    }
}

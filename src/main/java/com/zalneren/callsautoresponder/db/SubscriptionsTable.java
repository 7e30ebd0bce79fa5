/*
 * Stores subscription lists in a SQLite table and turns its rows into SubscriptionInfo2 objects,
 * using the database handle given to the constructor. A new row holds only a name, with empty
 * texts. Update later overwrites all five text columns by id. Every read goes through fromCursor,
 * which reads columns by their position in COLUMNS. Failures in update, the reads and delete are
 * caught and logged only when Logger.DEBUG is set. Reads then return null.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.callsautoresponder.data.SubscriptionInfo2;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class SubscriptionsTable {
    public static final String TABLE = "subscriptions";

    public static final String CREATE_TABLE = "create table " + TABLE + "(" +
            "_id" + " integer primary key, " +
            "name" + " varchar(50), " +
            "subscribe_offer" + " varchar(352), " +
            "subscribe_keywords" + " varchar(200), " +
            "unsubscribe_keywords" + " varchar(200), " +
            "subscribe_replay" + " varchar(550)" +
            ");";

    /**
     * The order must match the indexes fromCursor reads: 0 id, 1 name, 2 offer, 3 subscribe
     * keywords, 4 unsubscribe keywords, 5 reply.
     */
    public final static String[] COLUMNS = new String[]{
            "_id",
            "name",
            "subscribe_offer",
            "subscribe_keywords",
            "unsubscribe_keywords",
            "subscribe_replay"

    };
    /**
     * Update, lookup and delete use this selection with one bound argument, the id written as a
     * string.
     */
    public final static String WHERE_ID = "_id" + "=?";


    private SQLiteDatabase db;

    public SubscriptionsTable(SQLiteDatabase db) {
        this.db = db;
    }

    public void updateSubscription(int id, String name, String subscribeOffer, String subscribeKeywords, String unsubscribeKeywords, String subscribeReplay) {
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("subscribe_offer", subscribeOffer);
            values.put("subscribe_keywords", subscribeKeywords);
            values.put("unsubscribe_keywords", unsubscribeKeywords);
            values.put("subscribe_replay", subscribeReplay);
            // Returns the number of rows changed; 0 means no row had this id, and that is not
            // treated as an error.
            int updatedRaws = db.update(TABLE, values, WHERE_ID, new String[]{String.valueOf(id)});
            if (Logger.DEBUG)
                Logger.debug("SubscriptionsTbl", "update Subscription id " + id + " name " + name + " updated raws=" + updatedRaws);
        } catch (Exception e) {
            // The exception is swallowed, so the caller gets no sign of whether the update
            // happened.
            if (Logger.DEBUG) Logger.error("SubscriptionsTbl", "Update Message exception : " + e.toString());
        }
    }

    /**
     * Adds a subscription list under this name, its texts empty until edited. Returns the new
     * row's id, or -1 when the insert fails.
     */
    public int insertSubscription(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("subscribe_offer", "");
        values.put("subscribe_keywords", "");
        values.put("unsubscribe_keywords", "");
        values.put("subscribe_replay", "");
        long id = db.insert(TABLE, null, values);
        if (Logger.DEBUG)
            Logger.debug("SubscriptionsTbl", "insert Subscription name " + name + " id=" + id);
        // The cast narrows the long row id to int; a failed insert's -1 stays -1.
        return (int) id;
    }

    public ArrayList<SubscriptionInfo2> getSubscriptions() {
        if (Logger.DEBUG)
            Logger.debug("SubscriptionsTbl", "getSubscriptions");
        Cursor cursor = null;
        try {
            // Rows are sorted by ascending id, so the list order is stable between calls.
            cursor = db.query(TABLE, COLUMNS, null, null, null, null, "_id" + " asc");
            if (cursor != null) {
                ArrayList<SubscriptionInfo2> statuses_local = new ArrayList<SubscriptionInfo2>();
                while (cursor.moveToNext()) {
                    SubscriptionInfo2 status = fromCursor(cursor);
                    statuses_local.add(status);
                }
                return statuses_local;
            }
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.debug("SubscriptionsTbl", "Error getStatuses", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // Null is reached only when the query throws or returns no cursor; an empty table gives an
        // empty list, not null.
        return null;
    }

    /**
     * Reads by column position, not by name, so the cursor must have been queried with COLUMNS.
     */
    private SubscriptionInfo2 fromCursor(Cursor cursor) {
        SubscriptionInfo2 subscription = new SubscriptionInfo2();
        subscription.setId(cursor.getInt(0));
        subscription.setName(cursor.getString(1));

        subscription.setSubscribeKeywords(cursor.getString(3));
        subscription.setUnsubscribeKeywords(cursor.getString(4));
        subscription.setSubscribeOffer(cursor.getString(2));
        subscription.setSubscribeReplay(cursor.getString(5));

        return subscription;
    }

    public SubscriptionInfo2 getSubscriptionInfo(int id) {
        if (Logger.DEBUG)
            Logger.debug("SubscriptionsTbl", "getSubscriptionById id=" + id);
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, COLUMNS, WHERE_ID, new String[]{String.valueOf(id)}, null, null, null);
            // moveToFirst is false when no row has this id, which falls through to the same null
            // as an error.
            if (cursor != null && cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.debug("SubscriptionsTbl", "Error getSubscriptionById", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public boolean delete(int id) {
        try {
            // The count of deleted rows is ignored, so deleting an id that does not exist still
            // returns true; false comes only from an exception.
            db.delete(TABLE, WHERE_ID, new String[]{String.valueOf(id)});
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.error("SubscriptionsTbl", "Delete Subscription exception : " + e.toString());
            return false;
        }
        return true;
    }

}

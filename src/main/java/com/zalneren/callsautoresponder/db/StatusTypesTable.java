/*
 * Fills the "status_types" table with names read from a string-array resource. Its constructor
 * only keeps the database, and initDefault does the seeding.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.resources.ArrayResources;
import com.zalneren.logging.Logger;

public class StatusTypesTable {

    static final String TABLE_NAME = "status_types";

    static final String COLUMN_ID = "id";
    static final String COLUMN_NAME = "name";

    private static final String ID_SELECTION = COLUMN_ID + "=?";

    private static final String[] ID_COLUMNS = new String[]{
            COLUMN_ID
    };
    private static final String[] NAME_COLUMNS = new String[]{
            COLUMN_NAME
    };

    private static final String[] ID_NAME_COLUMNS = new String[]{
            COLUMN_ID, COLUMN_NAME
    };

    private SQLiteDatabase database;

    public StatusTypesTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Inserts every resource entry inside one transaction. Ids come from position: index 0 gets 1
     * and every later index gets 2, so a two-entry array yields ids 1 and 2. An exception skips
     * setTransactionSuccessful, so endTransaction rolls back every row inserted so far.
     */
    public static void initDefault(Context context, SQLiteDatabase database) {
        String[] statusTypes = context.getResources().getStringArray(ArrayResources.status_type);
        if (Logger.DEBUG) Logger.debug("StatusTypesTbl","initDefault");
        try {
            database.beginTransaction();
            for (int i = 0; i < statusTypes.length; i++) {
                ContentValues cv = new ContentValues();
                int id = i == 0 ? 1 : 2;
                cv.put(COLUMN_ID, id);
                cv.put(COLUMN_NAME, statusTypes[i]);
                // insert returns -1 for a row that could not be added, and that value is what gets
                // logged as item_id.
                long item_id = database.insert(TABLE_NAME, null, cv);
                if (Logger.DEBUG) Logger.debug("StatusTypesTbl", "inserted next status type : id : " + item_id + " typeName : " + statusTypes[i]);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.error("StatusTypesTbl","Init Default Statuses exception : " + e.toString());
        } finally {
            database.endTransaction();
        }
    }
}

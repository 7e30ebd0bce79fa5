/*
 * Defines the schema, column names and query selections for the "subscribers" table, which links a
 * subscription id to phone numbers and their subscribed state.
 */
package com.zalneren.callsautoresponder.db;

import android.database.sqlite.SQLiteDatabase;

public class SubscribersTable {

    public static final String TABLE_NAME = "subscribers";

    public static final String _ID = "_id";
    public static final String COLUMN_SUBSCRIPTION_ID= "subscription_id";
    public static final String COLUMN_PHONE_NUMBER = "phone";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_SUBSCRIBED = "is_subscribe";

    /**
     * is_subscribe is declared NOT NULL, so every insert must supply it; the other columns may be
     * left null.
     */
    public static final String CREATE_TABLE_SQL = new StringBuilder()
            .append("create table ")
            .append(TABLE_NAME).append("(")
            .append(_ID).append(" integer primary key, ")
            .append(COLUMN_SUBSCRIPTION_ID).append(" integer, ")
            .append(COLUMN_PHONE_NUMBER).append(" varchar(20), ")
            .append(COLUMN_DISPLAY_NAME).append(" varchar(200), ")
            .append(COLUMN_SUBSCRIBED).append(" boolean NOT NULL )")
            .append(";").toString();

    private static final String[] ID_COLUMNS = new String[]{
            _ID
    };
    /**
     * Leaves out is_subscribe, so a cursor using this projection cannot read the subscribed flag.
     */
    public static final String[] COLUMNS = new String[]{
            _ID, COLUMN_SUBSCRIPTION_ID, COLUMN_PHONE_NUMBER, COLUMN_DISPLAY_NAME
    };

    public static final String SUBSCRIPTION_ID_SELECTION = COLUMN_SUBSCRIPTION_ID + "=?";

    private static final String SUBSCRIPTION_ID_AND_PHONE_SELECTION = COLUMN_SUBSCRIPTION_ID + "=? AND " + COLUMN_PHONE_NUMBER + "=?";

    /**
     * The subscribed value 1 is written into the SQL itself; only the subscription id is bound as
     * an argument.
     */
    public static final String SUBSCRIBED_SELECTION = COLUMN_SUBSCRIBED + "=1 AND " + COLUMN_SUBSCRIPTION_ID + "=?";


    private SQLiteDatabase database;

    public SubscribersTable(SQLiteDatabase database) {
        this.database = database;
    }
}

/*
 * Records, per profile and key, the time a response was sent, in the sentToNumbers table, and
 * answers whether a key was answered recently. insertTime removes any earlier row for the same
 * profile and key before inserting. respondedWithinMinutes and containsKey both rely on
 * getTimeByKey. The delete methods clear rows per profile, per profile and key, or all at once.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneren.logging.Logger;

import java.text.SimpleDateFormat;

public class KeyToTimeTable {
    /**
     * Used only to format timestamps for log output.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy hh:mm");

    public final static String KEY_SELECTION = "key" + "=?";
    private static final String PROFILE_SELECTION = "profile_id" + "=?";
    private static final String PROFILE_KEY_SELECTION = "profile_id" + "=? AND " + "key" + "=?";
    private static final String[] TIME_COLUMNS = new String[]{"time"};
    private SQLiteDatabase database;

    public KeyToTimeTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Deleting first and then inserting keeps one row per profile and key pair; calling
     * insertTimeRow alone would add a further row.
     */
    public long insertTime(int profileId, String key, long time) {
        Logger.log("KeyToTimeTbl", "insertData profileId=" + profileId +" key=" + key + " time=" + DATE_FORMAT.format(time));
        deleteByProfileIdAndKey(profileId, key); //only one entry per profile and key
        return insertTimeRow(database, profileId, key, time);
    }

    /**
     * Static, so it can be called with a database directly. It does not remove earlier rows, and
     * it stores a null key as an empty string.
     */
    public static long insertTimeRow(SQLiteDatabase database, int profileId, String key, long time) {
        Logger.log("KeyToTimeTbl", "insertData key=" + key + " time=" + DATE_FORMAT.format(time));
        ContentValues values = new ContentValues();
        values.put("profile_id", profileId);
        values.put("key", key == null ? "" : key);
        values.put("time", time);
        long id = database.insert("sentToNumbers", null, values);
        Logger.log("KeyToTimeTbl", "insert data by id " + id);
        return id;
    }

    /**
     * Returns true only when the stored time is positive and less than minTimeDiff minutes old.
     * For example, minTimeDiff 5 gives 300000 ms, so a time stored 120000 ms ago returns true and
     * one stored 400000 ms ago returns false. A stored 0, a missing row and a failed query all
     * return false.
     */
    public boolean respondedWithinMinutes(String key, int minTimeDiff) {
        long respondedTime = getTimeByKey(key);
        Logger.log("KeyToTimeTbl", "respondedInMinTimeDiff key=" + key + " minDiff=" + minTimeDiff + " respondedTime=" + respondedTime);
        if (respondedTime < 0) {
            return false; //no entry found or the query failed
        } else if (respondedTime > 0) {
            if (Logger.DEBUG) {
                Logger.log("KeyToTimeTbl", "last responded time=" + DATE_FORMAT.format(respondedTime));
            }
            // minutes converted to milliseconds
            boolean withinTime = System.currentTimeMillis() - respondedTime < minTimeDiff * 60000;
            if (Logger.DEBUG) {
                Logger.log("KeyToTimeTbl", "respondedInMinTimeDiff respond=" + withinTime);
            }
            return withinTime;
        }
        return false;
    }

    /**
     * Matches on key alone across all profiles and returns the time from the first row the cursor
     * yields; -1 means there was no row or the query failed.
     */
    public long getTimeByKey(String key) {
        if (Logger.DEBUG) {
            Logger.log("KeyToTimeTbl", "getTimeByKey key=" + key);
        }
        Cursor cursor = null;
        try {
            cursor = database.query("sentToNumbers", TIME_COLUMNS, KEY_SELECTION, new String[]{key}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.log("KeyToTimeTbl", "Error getTimeByKey key=" + key, e);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The check is > 0, so a stored time of 0 counts as absent, the same as a missing row.
     */
    public boolean containsKey(String key) {
        if (Logger.DEBUG) {
            Logger.log("KeyToTimeTbl", "containsKey key=" + key);
        }
        return getTimeByKey(key) > 0;
    }

    /**
     * Removes every row of one profile; failures are logged and swallowed.
     */
    public void deleteByProfileId(int profileId) {
        if (Logger.DEBUG) {
            Logger.log("KeyToTimeTbl", "deleteByProfileId profileId=" + profileId);
        }
        try {
            database.delete("sentToNumbers", PROFILE_SELECTION, new String[]{String.valueOf(profileId)});
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.logError("KeyToTimeTbl", "deleteByKey exception : " + e.toString());
            }
        }
    }

    /**
     * insertTime calls this before it inserts. Failures are logged and not rethrown, so the insert
     * still runs afterwards.
     */
    public void deleteByProfileIdAndKey(int profileId, String key) {
        if (Logger.DEBUG) {
            Logger.log("KeyToTimeTbl", "deleteByProfileIdAndKey profileId=" + profileId +" key=" + key);
        }
        try {
            database.delete("sentToNumbers", PROFILE_KEY_SELECTION, new String[]{String.valueOf(profileId), key});
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.logError("KeyToTimeTbl", "deleteByKey exception : " + e.toString());
            }
        }
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void deleteAll() {
        try {
            database.delete("sentToNumbers", null, null);
            if (Logger.DEBUG) {
                Logger.log("KeyToTimeTbl", "delete all");
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Logger.logError("KeyToTimeTbl", "Delete Phone Data exception : " + e.toString());
            }
        }
    }
}

/*
 * Stores per-profile responder settings in the SQLite "settings" table, one row per profile_id,
 * and maps SettingsHandler.Data objects to and from those rows. save chooses between insert and
 * update by first calling isExist. Rows are matched by profile_id rather than the autoincrement
 * id. initDefault seeds a fallback row under profile_id -10, built from SettingsHandler's current
 * data, and hasVibrateOffSettingsForProfile reads that row for any profile that has none of its
 * own. The read and insert methods catch and log exceptions, so callers see false, null or an
 * empty list rather than an error; update does not catch.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.SettingsHandler.Data;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class SettingsTable {

    static final String TABLE_NAME = "settings";

    static final String COLUMN_ID = "id";
    static final String COLUMN_PROFILE_ID = "profile_id";
    static final String COLUMN_ONLY_ONES_REPLAY = "only_ones_replay";
    static final String COLUMN_CONTACTS_ONLY = "contacts_only";
    static final String COLUMN_NON_CONTACTS_ONLY = "non_contacts_only";

    static final String COLUMN_CALLS_ONLY = "calls_only";
    static final String COLUMN_SMS_ONLY = "sms_only";
    static final String COLUMN_SILENT = "silent";
    static final String COLUMN_VIBRATE_OFF = "vibrate_off";
    static final String COLUMN_SHORTER_DAYS = "shorter_days";
    static final String COLUMN_TEXT_TO_SPEECH = "text_to_speech";
    static final String COLUMN_ONLY_PERSONALISED = "only_personalised";
    static final String COLUMN_EVEN_ANSWERED = "even_answered";
    static final String COLUMN_NOT_REPLAY_EMERGENCE = "not_replay_emergency";

    static final String COLUMN_SILENT_KEYWORD = "silent_keyword";
    static final String COLUMN_VIBRATE_OFF_KEYWORD = "vibrate_off_keyword";
    static final String COLUMN_ONCE_IN_MIN = "once_in_min";
    static final String COLUMN_LONGER_DAYS = "longer_days";
    static final String COLUMN_SPEECH_RATE = "speech_rate";
    static final String COLUMN_DUAL_SIM_MODE_ON = "dual_sim_mode_on";
    static final String COLUMN_REPLAY_FROM_NUMBER = "replay_from_number";

    /**
     * Boolean columns hold whatever ContentValues writes for a Java boolean, which SQLite stores
     * as 1 or 0; the vibrate-off queries rely on this when they match the string "1". The
     * autoincrement id is never written by this class, so each insert gets a fresh id.
     */
    public static final String CREATE_TABLE_SQL = new StringBuffer()
            .append("create table ")
            .append(TABLE_NAME).append("(")
            .append(COLUMN_ID).append(" integer primary key autoincrement, ")
            .append(COLUMN_PROFILE_ID).append(" integer, ")
            .append(COLUMN_ONLY_ONES_REPLAY).append(" boolean, ")
            .append(COLUMN_CONTACTS_ONLY).append(" boolean, ")
            .append(COLUMN_NON_CONTACTS_ONLY).append(" boolean, ")
            .append(COLUMN_CALLS_ONLY).append(" boolean, ")
            .append(COLUMN_SMS_ONLY).append(" boolean, ")
            .append(COLUMN_SILENT).append(" boolean, ")
            .append(COLUMN_VIBRATE_OFF).append(" boolean, ")
            .append(COLUMN_SHORTER_DAYS).append(" integer, ")
            .append(COLUMN_LONGER_DAYS).append(" integer, ")
            .append(COLUMN_TEXT_TO_SPEECH).append(" boolean, ")
            .append(COLUMN_ONLY_PERSONALISED).append(" boolean, ")
            .append(COLUMN_EVEN_ANSWERED).append(" boolean, ")
            .append(COLUMN_NOT_REPLAY_EMERGENCE).append(" boolean, ")
            .append(COLUMN_SILENT_KEYWORD).append(" boolean, ")
            .append(COLUMN_VIBRATE_OFF_KEYWORD).append(" boolean, ")
            .append(COLUMN_ONCE_IN_MIN).append(" integer, ")
            .append(COLUMN_SPEECH_RATE).append(" float, ")
            .append(COLUMN_DUAL_SIM_MODE_ON).append(" boolean, ")
            .append(COLUMN_REPLAY_FROM_NUMBER).append(" varchar(22) )")
            .toString();

    /**
     * Same order as the create statement, so the column indexes in cursors from getData and
     * getAllData follow this list.
     */
    public static final String[] COLUMNS = new String[]{
            COLUMN_ID, COLUMN_PROFILE_ID, COLUMN_ONLY_ONES_REPLAY, COLUMN_CONTACTS_ONLY,
            COLUMN_NON_CONTACTS_ONLY, COLUMN_CALLS_ONLY, COLUMN_SMS_ONLY, COLUMN_SILENT,
            COLUMN_VIBRATE_OFF, COLUMN_SHORTER_DAYS, COLUMN_LONGER_DAYS,
            COLUMN_TEXT_TO_SPEECH, COLUMN_ONLY_PERSONALISED, COLUMN_EVEN_ANSWERED,
            COLUMN_NOT_REPLAY_EMERGENCE,
            COLUMN_SILENT_KEYWORD, COLUMN_VIBRATE_OFF_KEYWORD,
            COLUMN_ONCE_IN_MIN, COLUMN_SPEECH_RATE, COLUMN_DUAL_SIM_MODE_ON,
            COLUMN_REPLAY_FROM_NUMBER
    };

    /**
     * A one-column projection for the existence checks, where only whether a row comes back
     * matters, not its contents.
     */
    public static final String[] PROFILE_ID_COLUMNS = new String[]{
            COLUMN_PROFILE_ID
    };

    public static final String ID_SELECTION = COLUMN_ID + "=?";
    public static final String PROFILE_ID_SELECTION = COLUMN_PROFILE_ID + "=?";
    public static final String VIBRATE_OFF_SELECTION = COLUMN_VIBRATE_OFF+ "=?";
    /**
     * Takes two arguments in order: the profile id, then the vibrate-off value.
     */
    public static final String PROFILE_ID_AND_VIBRATE_OFF_SELECTION = COLUMN_PROFILE_ID + "=? AND "
            + COLUMN_VIBRATE_OFF +"=?";

    private SQLiteDatabase database;

    public SettingsTable(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Upsert by profile id: for example, saving profile 3 twice inserts a row the first time and
     * updates it the second. If isExist's query throws, it reports false, so save falls through to
     * insert.
     */
    public void save(int profileId, Data data) {
        if (Logger.DEBUG) Logger.debug("MenuTbl", "save profile_id=" + profileId + " " + data.toString());
        boolean exist = isExist(profileId);
        if (exist) {
            update(profileId, data);
        } else {
            insert(profileId, data);
        }
    }

    /**
     * True when at least one row has this profile_id; a query error is logged and treated as "not
     * found".
     */
    public boolean isExist(int profileId) {
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, PROFILE_ID_COLUMNS, PROFILE_ID_SELECTION, new String[] {String.valueOf(profileId)}, null, null, null);
            // The cursor can be null or empty; moveToFirst returning false means no matching row.
            if (cursor != null && cursor.moveToFirst()) {
                if (Logger.DEBUG) Logger.debug("MenuTbl", "Exist settings for profile_id=" + profileId);
                return true;
            }
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.debug("MenuTbl", "Error isExist: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (Logger.DEBUG) Logger.debug("MenuTbl", "Not exist settings for profile_id=" + profileId);
        return false;
    }

    /**
     * Returns a Data built from the first row that matches profileId, or null when no row matches
     * or the query fails. The cursor is closed in finally, before the caller receives the result.
     */
    public Data getData(long profileId) {
        if (Logger.DEBUG) Logger.debug("MenuTbl", "getData profile_id=" + profileId);
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, COLUMNS, PROFILE_ID_SELECTION, new String[]{String.valueOf(profileId)}, null, null, null);
            // Only the first matching row is used if more than one row shares the profile id.
            if (cursor != null && cursor.moveToFirst()) {
                return new Data(cursor);
            }
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.debug("MenuTbl", "Error isExist: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (Logger.DEBUG) Logger.debug("MenuTbl", "Not found custom settings for profile_id=" + profileId);
        return null;
    }

    /**
     * True if any row, including the -10 default row, has vibrate-off set, whatever its profile.
     */
    public boolean hasVibrateOffSettings(){
        Cursor cursor = null;
        try {
            // The selection argument "1" matches rows where the boolean was stored as true.
            cursor = database.query(TABLE_NAME, PROFILE_ID_COLUMNS, VIBRATE_OFF_SELECTION, new String[] {String.valueOf(1)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.debug("MenuTbl", "Error isExist: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The query binds the profile id first, then "1" for vibrate-off set. A profile without a row
     * of its own is checked against the default row instead. So a profile with its own row that
     * has vibrate-off false returns false even if the default row has it true.
     */
    public boolean hasVibrateOffSettingsForProfile(int profileId){
        DbHandler.printTableData(database, TABLE_NAME);
        // Without own settings the profile uses the default settings row
        if (!isExist(profileId)) profileId = -10;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, PROFILE_ID_COLUMNS, PROFILE_ID_AND_VIBRATE_OFF_SELECTION,
                    new String[] {String.valueOf(profileId), String.valueOf(1)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.debug("MenuTbl", "Error isExist: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads every row, default row included, into a new list. On a query error it returns whatever
     * was collected before the failure, which may be an empty list; it never returns null.
     */
    public ArrayList<Data> getAllData() {
        if (Logger.DEBUG) Logger.debug("MenuTbl", "getAllData");
        Cursor cursor = null;
        ArrayList<Data> allData = new ArrayList<>();
        try {
            cursor = database.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
            // moveToNext starts before the first row, so the loop visits every row exactly once.
            while (cursor != null && cursor.moveToNext()) {
                allData.add(new Data(cursor));
            }
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.debug("MenuTbl", "getAllData Exception : " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allData;
    }

    /**
     * Writes a new row tagged with profileId, without checking for an existing one. Any exception
     * is logged and swallowed, so a failed insert is silent to the caller.
     */
    public void insert(int profileId, Data data) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_PROFILE_ID, profileId);
            cv.put(COLUMN_ONLY_ONES_REPLAY, data.onlyOnce);
            cv.put(COLUMN_CONTACTS_ONLY, data.onlyContacts);
            cv.put(COLUMN_NON_CONTACTS_ONLY, data.onlyNonContacts);

            cv.put(COLUMN_CALLS_ONLY, data.callsOnly);
            cv.put(COLUMN_SMS_ONLY, data.smsOnly);
            cv.put(COLUMN_SILENT, data.needSilent);
            cv.put(COLUMN_VIBRATE_OFF, data.needVibrateOff);
            cv.put(COLUMN_SHORTER_DAYS, data.shorterDigits);


            cv.put(COLUMN_LONGER_DAYS, data.longerDigits);
            cv.put(COLUMN_TEXT_TO_SPEECH, data.needTextToSpeech);
            cv.put(COLUMN_ONLY_PERSONALISED, data.onlyPersonalized);
            cv.put(COLUMN_EVEN_ANSWERED, data.evenAnswered);
            cv.put(COLUMN_NOT_REPLAY_EMERGENCE, data.notReplayEmergency);

            cv.put(COLUMN_SILENT_KEYWORD, data.needSilentKeyword);
            cv.put(COLUMN_ONCE_IN_MIN, data.maxDigits);
            cv.put(COLUMN_SPEECH_RATE, data.speechRate);
            cv.put(COLUMN_DUAL_SIM_MODE_ON, data.dualSimModeOn);
            cv.put(COLUMN_REPLAY_FROM_NUMBER, data.replayFromNumber);

            // SQLiteDatabase.insert returns -1 when the row could not be inserted, and that value
            // is what gets logged.
            long id = database.insert(TABLE_NAME, null, cv);
            if (Logger.DEBUG) Logger.debug("MenuTbl", "add new settins data for profile_id=" + profileId + " id=" + id);
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.error("MenuTbl", "Add New Settings exception : " + e.toString());
        }
    }

    /**
     * Each row is inserted under the profileId held inside its Data, not a caller-supplied id, so
     * a list from getAllData can be written back with the same profile ids.
     */
    public void insertAll(ArrayList<Data> allData) {
        for (Data data : allData) {
            insert(data.profileId, data);
        }
    }

    /**
     * Overwrites the settings columns of every row with this profile_id; profile_id itself is
     * kept, because toContentValues does not include it. An exception from the database is not
     * caught here and reaches the caller. The logged row count is 0 when no row matched.
     */
    public void update(int profileId, Data data) {
        ContentValues cv = toContentValues(data);
        int rows = database.update(TABLE_NAME, cv, PROFILE_ID_SELECTION, new String[]{String.valueOf(profileId)});
        if (Logger.DEBUG) Logger.debug("MenuTbl", "edit settings for profile_id=" + profileId + " rows=" + rows);
    }

    @NonNull
    private ContentValues toContentValues(Data data) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ONLY_ONES_REPLAY, data.onlyOnce);
        cv.put(COLUMN_CONTACTS_ONLY, data.onlyContacts);
        cv.put(COLUMN_NON_CONTACTS_ONLY, data.onlyNonContacts);
        cv.put(COLUMN_CALLS_ONLY, data.callsOnly);
        cv.put(COLUMN_SMS_ONLY, data.smsOnly);

        cv.put(COLUMN_SILENT, data.needSilent);
        cv.put(COLUMN_VIBRATE_OFF, data.needVibrateOff);
        cv.put(COLUMN_SHORTER_DAYS, data.shorterDigits);
        cv.put(COLUMN_LONGER_DAYS, data.longerDigits);
        cv.put(COLUMN_TEXT_TO_SPEECH, data.needTextToSpeech);


        cv.put(COLUMN_ONLY_PERSONALISED, data.onlyPersonalized);
        cv.put(COLUMN_EVEN_ANSWERED, data.evenAnswered);
        cv.put(COLUMN_NOT_REPLAY_EMERGENCE, data.notReplayEmergency);
        cv.put(COLUMN_SILENT_KEYWORD, data.needSilentKeyword);
        cv.put(COLUMN_ONCE_IN_MIN, data.maxDigits);

        cv.put(COLUMN_SPEECH_RATE, data.speechRate);
        cv.put(COLUMN_DUAL_SIM_MODE_ON, data.dualSimModeOn);
        cv.put(COLUMN_REPLAY_FROM_NUMBER, data.replayFromNumber);
        return cv;
    }

    /**
     * Removes every row with this profile_id. Errors are logged and not rethrown.
     */
    public void deleteByProfileId(int profileId) {
        if (Logger.DEBUG) Logger.debug("MenuTbl", "delete settings by profileId=" + profileId);
        try {
            int rows;
            rows = database.delete(TABLE_NAME, PROFILE_ID_SELECTION, new String[]{String.valueOf(profileId)});
            if (Logger.DEBUG) Logger.debug("MenuTbl", "deleteByProfileId rows=" + rows);
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.error("MenuTbl", "Delete settings exception : " + e.toString());
        }
    }

    /**
     * Inserts the default row inside a transaction. If insert throws, setTransactionSuccessful is
     * skipped, so endTransaction in finally rolls the insert back.
     */
    public static void initDefault(Context context, SQLiteDatabase database) {
        try {
            database.beginTransaction();
            database.insert(TABLE_NAME, null, defaultValues(context));
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.DEBUG) Logger.debug("MenuTbl", "Init Default Statuses exception : " + e.toString(), e);
        } finally {
            // Must run on every path so the transaction begun above is always closed.
            database.endTransaction();
        }
    }

    /**
     * Copies the current values from SettingsHandler into a row for the default profile id.
     */
    private static ContentValues defaultValues(Context context) {
        ContentValues cv = new ContentValues();
        com.zalneren.callsautoresponder.data.SettingsHandler.Data settingsData = SettingsHandler.getInstance(context).getSettingsData();
        // -10 marks the default row that hasVibrateOffSettingsForProfile falls back to.
        cv.put(COLUMN_PROFILE_ID, -10);
        cv.put(COLUMN_ONLY_ONES_REPLAY, settingsData.onlyOnce);
        cv.put(COLUMN_CONTACTS_ONLY, settingsData.onlyContacts);
        cv.put(COLUMN_NON_CONTACTS_ONLY, settingsData.onlyNonContacts);
        cv.put(COLUMN_CALLS_ONLY, settingsData.callsOnly);
        cv.put(COLUMN_SMS_ONLY, settingsData.smsOnly);

        cv.put(COLUMN_SILENT, settingsData.needSilent);
        cv.put(COLUMN_VIBRATE_OFF, settingsData.needVibrateOff);
        cv.put(COLUMN_SHORTER_DAYS, settingsData.shorterDigits);
        cv.put(COLUMN_LONGER_DAYS, settingsData.longerDigits);
        cv.put(COLUMN_TEXT_TO_SPEECH, settingsData.needTextToSpeech);

        cv.put(COLUMN_ONLY_PERSONALISED, settingsData.onlyPersonalized);
        cv.put(COLUMN_EVEN_ANSWERED, settingsData.evenAnswered);
        cv.put(COLUMN_NOT_REPLAY_EMERGENCE, settingsData.notReplayEmergency);
        // These two are fixed rather than taken from settingsData: once_in_min starts at 5 and
        // speech_rate at 1.0.
        cv.put(COLUMN_ONCE_IN_MIN, 5L);
        cv.put(COLUMN_SPEECH_RATE, 1F);
        return cv;
    }

}

/*
 * Creates and migrates the app's SQLite schema through Android's SQLiteOpenHelper, at schema
 * version 29. On a fresh install onCreate builds every table in its current shape, seeds default
 * rows through initDefaultData, starts DynamicMenuService and schedules the update alarm. On an
 * older install onUpgrade runs the upgradeToN steps in ascending order, each guarded by oldVersion
 * < N, so later steps rely on tables and columns that earlier ones made. Most steps catch and log
 * their own exceptions, so the chain goes on to the next step. The private helpers copy, reshape
 * or backfill rows for a single step, and some read values kept by SettingsHandler.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.AlarmRestartReceiver;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.callsautoresponder.service.DynamicMenuService;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.io.File;
import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade only when a database is first obtained from this
 * helper, and wraps that call in its own transaction. Every beginTransaction below is therefore
 * nested. Its work is committed only when that outer transaction commits, and a nested transaction
 * that ends without setTransactionSuccessful makes the whole enclosing transaction roll back when
 * it ends.
 */
public class AutoresponderDbHelper extends SQLiteOpenHelper {

	/**
	 * Kept for the life of the helper. It supplies resources, settings and service starts to
	 * onCreate, to the default seeding and to many of the upgrade steps.
	 */
	private Context context;

	/**
	 * Registers the file autoresponses.db at schema version 29. A missing file leads to onCreate,
	 * and a stored version below 29 leads to onUpgrade with that stored version as oldVersion.
	 */
	public AutoresponderDbHelper(Context context) {
		super(context, "autoresponses.db", null, 29);
		this.context = context;
                // Loaded at construction, which is before onCreate or any upgrade step can run,
                // because those only run once a database is opened. onCreate, initDefaultData and
                // upgradeTo24 all branch on AppConfig checks.
                AppConfig.loadProperties(this.context);
	}

	/**
	 * Method is called during creation of the database
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each table is created in its final shape, so a fresh install never runs an upgrade step.
		// A column added here reaches existing installs only through a matching upgradeToN step.
		database.execSQL("create table messages(_id integer primary key autoincrement, _type integer, _message text not null, _statusId integer );");
		database.execSQL("create table status_types(id integer primary key, name text not null);");
		database.execSQL(StatusesTable.createTableSql);
		database.execSQL(ProfileTable.createTableSql);
		database.execSQL(ContactListTable.CREATE_TABLE_SQL);
		database.execSQL(BlockListTable.createTableSql);
		database.execSQL("create table menu(id integer primary key autoincrement, name text, subname text, icon blob, left_image integer, image blob, open_screen varchar(100), link varchar(500), category_id integer NOT NULL, static boolean NOT NULL, type integer, iabilling_sku varchar(300),iabilling_feature varchar(50),visible boolean NOT NULL default 1 );");
		database.execSQL("create table dynamic_menu(id integer primary key autoincrement, name text, show boolean);");
                database.execSQL("create table attachments(id integer primary key autoincrement, message_id integer, type integer, file_name varchar(80), url varchar(300));");
                database.execSQL("create table sending_mms_v2(_id integer primary key autoincrement, profile_id integer, lookup text default '', phone_number varchar(30), send_type integer, message integer, retry_index integer, due_time long, error_type integer, status integer, multipart_sent varchar(30), run_id long default 0, sending_time long,status_name text, status_type integer, is_test_message boolean NOT NULL default 0, keywords varchar(202) );");
                database.execSQL(SettingsTable.CREATE_TABLE_SQL);
                database.execSQL("create table iabilling(id integer primary key autoincrement, name varchar(50), app_consts varchar(200) );");
                database.execSQL(GeneralSubscriptionTable.CREATE_TABLE_SQL);
                database.execSQL(SubscriptionsTable.CREATE_TABLE);
                database.execSQL(SubscribersTable.CREATE_TABLE_SQL);
                // The two keyword tables exist only when AppConfig.hasKeywords is true.
                // initDefaultData seeds them under the same check, so both conditions have to
                // agree or the seeding would write to an absent table.
                if(AppConfig.hasKeywords(context)) {
                    database.execSQL("create table keywordiabilling(_id integer primary key autoincrement, google_sku varchar(50), period integer, count integer, price varchar(16), active boolean,title varchar(30),price_description varchar(30),show_order integer, period_description varchar(30) );");
                    database.execSQL("create table keywordsubscriptions(_id integer primary key autoincrement, billing_id integer );");
                }
                database.execSQL("create table logs(date long, logs text );");
                database.execSQL("create table sentToNumbers(_id integer primary key autoincrement, profile_id integer,key varchar(250), time long );");
                if(Logger.enabled) Logger.debug("DbOpenHelper", "End creating DB. Default data initializing...");
                // Seeding runs only after every CREATE above, so each default row finds its table.
                // A throw escaping from here leaves onCreate unfinished, and the helper's
                // transaction then rolls back the whole new schema.
                initDefaultData(database);
                if(Logger.enabled) Logger.debug("DbOpenHelper", "End DB initializing.");

                // Started after the menu defaults have been seeded. upgradeTo13 starts the service
                // in the same order, after it re-seeds the menu.
                DynamicMenuService.start(context, null);
                // the update check, every 28 days from here on (UpdateReceiver type 2)
                com.zalneren.callsautoresponder.callreceiver.UpdateReceiver.setUpdateAlarm(context.getApplicationContext(), 4 * android.app.AlarmManager.INTERVAL_DAY * 7, 2);
	}

        /**
         * Fills a freshly created schema with default rows, using the same context for every table
         * class. It is public, but in this class it is only called from onCreate, inside the
         * helper's transaction.
         */
        public void initDefaultData(SQLiteDatabase database) {
            DbHandler.initDefaults(context, database);
            CategoryTable.initDefaults(context, database);
            MenuTable.insertDefaultMenu(context, database);
            SettingsTable.initDefault(context, database);
            ProfileTable.insertDefaultProfile(database, 1L);
            IaBillingTable.initDefaults(context, database);
            GeneralSubscriptionTable.initDefaults(context, database);
            // This repeats onCreate's check, because KeywordBillingTable and KeywordSeeds write
            // into tables that exist only when keywords are enabled.
            if(AppConfig.hasKeywords(context)) {
                KeywordBillingTable.insertDefaultBillings(context, database);
                KeywordSeeds.insertSeeds(database);
                // Both keys store the current clock time. Each System.currentTimeMillis call is a
                // separate reading, so the two stored values and the logged one can differ by a
                // few milliseconds.
                SettingsHandler.getInstance(context).saveLong("build_in_keywords_start_time", System.currentTimeMillis(), true);
                SettingsHandler.getInstance(context).saveLong("build_in_keywords_start_time_v2", System.currentTimeMillis(), true);
                if(Logger.enabled)
                    Logger.debug("DbOpenHelper", "save BUILD_IN_KEYWORDS_START_TIME=" + System.currentTimeMillis());
            }
        }

	/**
	 * Method is called during an upgrade of the database
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// newVersion is only logged. The plain if checks, which are not else-if, make every step
		// above oldVersion run in ascending order. For example, from oldVersion 26 the steps
		// upgradeTo27, upgradeTo28 and upgradeTo29 run: they add the visible column, insert the
		// diagnostic status and message, and then relink them.
		if (Logger.enabled)
			Logger.debug("DbOpenHelper", "onUpgrade oldVersion "+oldVersion
					+" newVersion "+newVersion);
		// Steps 2 to 5 build tables that later steps alter. sending_mms appears in step 3 and is
		// replaced in step 15, profilers appears in step 4, and settings appears in step 5 and is
		// altered from step 7 on.
		if (oldVersion < 2)
			upgradeTo2(database);
		if (oldVersion < 3)
			upgradeTo3(database);
		if (oldVersion < 4)
			upgradeTo4(database);
		if (oldVersion < 5)
			upgradeTo5(database);
                if (oldVersion < 6)
                    upgradeTo6(database);
                if (oldVersion < 7)
                    upgradeTo7(database);
                if (oldVersion < 8)
                    upgradeTo8(database);
                // From oldVersion 8 or 9 the first step that runs is upgradeTo10, because the next
                // check in the chain is oldVersion < 10.
                if (oldVersion < 10)
                    upgradeTo10(database);
                if (oldVersion < 11)
                    upgradeTo11(database);
                if (oldVersion < 12)
                    upgradeTo12(database);
                if (oldVersion < 13)
                    upgradeTo13(database);
                if (oldVersion < 14)
                    upgradeTo14(database);
                if (oldVersion < 15)
                    upgradeTo15(database);
                if (oldVersion < 16)
                    upgradeTo16(database);
                if (oldVersion < 17)
                    upgradeTo17(database);
                if (oldVersion < 18)
                    upgradeTo18(database);
                if (oldVersion < 19)
                    upgradeTo19(database);
                if (oldVersion < 20)
                    upgradeTo20(database);
                if (oldVersion < 21)
                    upgradeTo21(database);
                if (oldVersion < 22)
                    upgradeTo22(database);
                if (oldVersion < 23)
                    upgradeTo23(database);
                if (oldVersion < 24)
                    upgradeTo24(database);
                if (oldVersion < 25)
                    upgradeTo25(database);
                if (oldVersion < 26)
                    upgradeTo26(database);
                if (oldVersion < 27)
                    upgradeTo27(database);
                if (oldVersion < 28)
                    upgradeTo28(database);
                if (oldVersion < 29)
                    upgradeTo29(database);
                if (Logger.enabled)
			Logger.debug("DbOpenHelper", "onUpgrade done.");
                // Sent once, after the last step has returned, whatever errors the individual
                // steps caught and logged.
                AlarmRestartReceiver.sendUpgradeEvent(context);
	}

    /** Upgrade from version 28 to 29 release */
    private void upgradeTo29(SQLiteDatabase database) {
        // Both names come from resources in the current locale. The lookups by name below
        // therefore find only rows whose stored names equal this text.
        Logger.debug("DbOpenHelper", "DB upgrade to version 29 start.");
        try {
            String nameStatus = context.getResources().getString(StringResources.diagnostic_hidden_status_name);
            String nameMessage = context.getResources().getString(StringResources.diagnostic_test_message);
            ContentValues values = new ContentValues();
            values.put("visible", 1);
            // Sets visible to 1 on the statuses selected by StatusesTable.whereNameNot, with the
            // diagnostic status name as its argument, and logs the number of rows changed.
            int count = database.update("statuses", values, StatusesTable.whereNameNot, new String[]{nameStatus});
            Logger.debug("DbOpenHelper", "Update visibilty for all visible statuses. count=" + count);
            // The status and the message are found again by name rather than by id, and then
            // StatusesTable.assignMessageToStatus links them. Any exception in this step is caught
            // below, logged, and ends the step.
            long statusId = StatusesTable.findStatusIdByName(database, nameStatus);
            long messageId = MessageTable.getMessageIdByName(database, nameMessage);
            Logger.debug("DbOpenHelper", "Update messageId=" + nameMessage + " for diagnostic status statusId=" + statusId);
            StatusesTable.assignMessageToStatus(database, statusId, messageId);
        } catch (Exception e) {
            Logger.error("DbOpenHelper", "Error upgrade DB to version 29 : " + e.getMessage());
        }
        Logger.debug("DbOpenHelper", "DB upgrade to version 29 end.");
    }

    /** Upgrade from version 27 to 28 release */
    private void upgradeTo28(SQLiteDatabase database) {
        Logger.debug("DbOpenHelper", "DB upgrade to version 28 start.");
        try {
            // Builds "UPDATE statuses set visible=1" with no WHERE clause, so every existing
            // status becomes visible before the hidden diagnostic status is added.
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ");
            sql.append("statuses");
            sql.append(" set ");
            sql.append("visible");
            sql.append("=1");
            database.execSQL(sql.toString());
            Logger.debug("DbOpenHelper", "Set all old statuses visibility to true. StatusTbl sql:" + sql.toString());

            String name = context.getResources().getString(StringResources.diagnostic_hidden_status_name);
            String msgName = context.getResources().getString(StringResources.diagnostic_test_message);
            // Both flags are passed as false. The new status row id is cast to int and becomes the
            // status id of the type-1 message inserted next; upgradeTo29 later finds both rows
            // again by name.
            long statusId = StatusesTable.insertStatusWithFlags(database, name, false, false);
            long messageId = MessageTable.insertMessage(database, 1, msgName, (int) statusId);
            Logger.debug("DbOpenHelper", "insert diagnostic hidden status statusId=" + statusId + " messageId=" + messageId);
        } catch (Exception e) {
            Logger.error("DbOpenHelper", "Error upgrade DB to version 28 : " + e.getMessage());
        }
        Logger.debug("DbOpenHelper", "DB upgrade to version 28 end.");
    }

    /** Upgrade from version 26 to 27 release */
    private void upgradeTo27(SQLiteDatabase database) {
        Logger.debug("DbOpenHelper", "DB upgrade to version 27 start.");
        try {
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given. With
            // default 1, every existing status reads as visible.
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("visible");
            sql.append(" boolean NOT NULL default 1");
            database.execSQL(sql.toString());
            Logger.debug("DbOpenHelper", "upgrade StatusTbl sql:" + sql.toString());
        } catch (Exception e) {
            Logger.error("DbOpenHelper", "Error upgrade DB to version 27 : " + e.getMessage());
        }
        Logger.debug("DbOpenHelper", "DB upgrade to version 27 end.");
    }

    /** Upgrade from version 25 to 26 release*/
    private void upgradeTo26(SQLiteDatabase database) {
        Logger.debug("DbOpenHelper", "DB upgrade to version 26 start.");
        try {
            // Empties menu and re-seeds it from MenuTable.insertDefaultMenu, so menu rows stored
            // before the upgrade are not kept. upgradeTo16 and upgradeTo22 do the same, so an
            // install that is far behind re-seeds the menu several times, and each pass replaces
            // the one before it.
            database.execSQL("delete from menu");
            MenuTable.insertDefaultMenu(context, database);
        } catch (Exception e) {
            Logger.error("DbOpenHelper", "Error upgrade DB to version 26 : " + e.getMessage());
        }
        Logger.debug("DbOpenHelper", "DB upgrade to version 26 end.");
    }

    /** Upgrade from version 24 to 25 release*/
    private void upgradeTo25(SQLiteDatabase database) {
        Logger.debug("DbOpenHelper", "DB upgrade to version 25 start.");
        try {
            // The drop and re-create replace every row in keywordiabilling with
            // KeywordBillingTable's defaults. Unlike onCreate, this step does not check
            // AppConfig.hasKeywords. When the table is absent, DROP TABLE throws, the catch logs
            // it, and nothing more is done in this step.
            database.execSQL("DROP TABLE keywordiabilling");
            database.execSQL("create table keywordiabilling(_id integer primary key autoincrement, google_sku varchar(50), period integer, count integer, price varchar(16), active boolean,title varchar(30),price_description varchar(30),show_order integer, period_description varchar(30) );");
            KeywordBillingTable.insertDefaultBillings(context, database);
        } catch (Exception e) {
            Logger.error("DbOpenHelper", "Error upgrade DB to version 25 : " + e.getMessage());
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 25 finish.");

    }

    /** Upgrade from version 23 to 24 release*/
    private void upgradeTo24(SQLiteDatabase database) {
        Logger.debug("DbOpenHelper", "DB upgrade to version 24 start.");

        // Creates sentToNumbers and then restores sent-response records from settings strings of
        // "key|time" pairs through KeyToTimeTable.insertTimeRow.
        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
        try {
            // The CREATE and both restores share this nested transaction. An exception skips
            // setTransactionSuccessful, so endTransaction in finally leaves none of this step's
            // work to be committed.
            database.beginTransaction();
            database.execSQL("create table sentToNumbers(_id integer primary key autoincrement, profile_id integer,key varchar(250), time long );");
            // Only responder builds restore phone numbers, and only when a stored current profile
            // id exists (the default is -1). Every restored number is attached to that single
            // profile.
            if(AppConfig.isResponder(context)) {
                int profilerId = settingsHandler.getInt("current_profile_id", -1);
                if(profilerId > -1) {
                    String numbers = settingsHandler.getString("sent_resp_numbers", "");
                    insertSentNumbers(database, profilerId, numbers);
                }
            }
            // Keyword builds restore keyword keys. Each key is attached to whichever working
            // profile findKeywordProfile picks for it.
            if(AppConfig.hasKeywords(context)) {
                String numbersWithTimesKeywoeds = SettingsHandler.getInstance(context).getString("sent_keywords_resp_numbers", "");
                insertSentKeywordNumbers(database, numbersWithTimesKeywoeds);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 24 : " + e.getMessage());
        } finally {
            database.endTransaction();
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 24 finish.");

    }

    /**
     * Restores keyword keys with their send times. The working profiles are read once and reused
     * for every key, and each pair is handled on its own, so one bad entry does not stop the rest.
     */
    private void insertSentKeywordNumbers(SQLiteDatabase database, String numbersWithTimesKeyword) {
        Logger.info("DbOpenHelper", "insertKeywoedKeyTimeToTbl keys="+numbersWithTimesKeyword);
        ArrayList<Profile> listKeywordProfiles = ProfileTable.getWorkingProfiles(database);
        // The stored string is a ";"-separated list of "key|time" pairs. For example,
        // "abcSTOP|42;x|7" yields the key "abcSTOP" with time 42 and the key "x" with time 7.
        String[] keysTimeArr = numbersWithTimesKeyword.split(";");
        for(String keyAndTime : keysTimeArr) {
            int index = keyAndTime.indexOf("|");
            // index > 0 skips entries that have no "|" (index -1) or that start with "|" (index
            // 0). An empty settings string splits into one empty entry and inserts nothing.
            if(index > 0) {
                try {
                    String key = keyAndTime.substring(0, index);
                    // An empty or non-numeric time after "|" makes Long.valueOf throw. The catch
                    // below logs it and only that entry is skipped.
                    Long time = Long.valueOf(keyAndTime.substring(index + 1));

                    Profile profile = findKeywordProfile(listKeywordProfiles, key);
                    // A key that no working profile's keywords match is dropped without a row.
                    if (profile != null) {
                        KeyToTimeTable.insertTimeRow(database, profile.getProfileId(), key, time);
                    }
                } catch (Exception e) {
                    Logger.debug("DbOpenHelper", "Restore sent numbers error: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Walks the profiles in list order and returns the first whose status keywords form a suffix
     * of the key, or null if none does. For example, the key "abcSTOP" matches a status with the
     * keywords "STOP". A status whose keywords are the empty string matches every key, because
     * endsWith("") is true. Profiles without a status are passed over.
     */
    private Profile findKeywordProfile(ArrayList<Profile> listKeywordProfiles, String key) {
        for( Profile profile : listKeywordProfiles){
            Status status = profile.getStatus();
            if(status != null && key.endsWith(status.getKeyWords())) {
                Logger.info("DbOpenHelper", "getWorkingKeywordProfile " + profile.getProfileId() + " key=" + key);
                return profile;
            }
        }
        return null;
    }

    /**
     * Uses the same "key|time;key|time" parsing and skip rules as insertSentKeywordNumbers, but
     * does no keyword matching. Every parsed phone number is stored under the one profilerId.
     */
    private void insertSentNumbers(SQLiteDatabase database, int profilerId, String numbers) {
        Logger.info("DbOpenHelper", "insertSentPhoneNumbersToTbl profileId="+profilerId+" numbers="+numbers);

        String[] numbersTimesArr = numbers.split(";");
        for(String numWithTime : numbersTimesArr) {
            int index = numWithTime.indexOf("|");
            if(index > 0) {
                try {
                    String phoneNumber = numWithTime.substring(0, index);
                    Long time = Long.valueOf(numWithTime.substring(index + 1));

                    KeyToTimeTable.insertTimeRow(database, profilerId, phoneNumber, time);
                } catch (Exception e) {
                    if (Logger.enabled)
                        Logger.debug("DbOpenHelper", "Restore sent numbers error: " + e.getMessage(), e);
                }
            }
        }
    }

    /** Upgrade from version 22 to 23 release*/
    private void upgradeTo23(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 23 start.");
        // Adds is_keyword_part_of_sentence as NOT NULL with default 0, so every existing status
        // reads 0, or false, after this step.
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("is_keyword_part_of_sentence");
            sql.append(" boolean NOT NULL default 0");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "upgradeToDB23 Exception : "+e.getMessage(), e);
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 23 finish.");

    }

    /** Upgrade from version 21 to 22 release*/
    private void upgradeTo22(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 22 start.");
        try {
            // Same menu reset as upgradeTo16 and upgradeTo26: all menu rows are deleted and the
            // defaults are inserted again.
            database.execSQL("delete from menu");
            MenuTable.insertDefaultMenu(context, database);
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "upgradeToDB22 Exception : "+e.getMessage(), e);
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 22 finish.");

    }

    /** Upgrade from version 20 to 21 release*/
    private void upgradeTo21(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 21 start.");
        try {
            // The same DDL that onCreate uses. If a logs table already exists, the CREATE throws
            // and the catch only logs it.
            database.execSQL("create table logs(date long, logs text );");
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "upgradeToDB21 Exception : "+e.getMessage(), e);
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 21 finish.");

    }

    /** Upgrade from version 19 to 20 release*/
    private void upgradeTo20(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 20 start.");
        // All three ALTERs and the block-list pass share one try block. If one statement throws,
        // for example because its column already exists, the statements after it in this step are
        // skipped.
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("replay_from_number");
            sql.append(" varchar(22)");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("dual_sim_mode_on");
            sql.append(" boolean");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("menu");
            sql.append(" ADD ");
            sql.append("subname");
            sql.append(" text");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            updateBlockListPhones(database);
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "upgradeToDB20 Exception : "+e.getMessage(), e);
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 20 finish.");
    }

    /** Update blocked numbers in the List */
    private void updateBlockListPhones(SQLiteDatabase database) {
        // select all data
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "updateListsPhoneToInternationalFormat");
        // Rewrites every block_lists row by its id. Columns are read by position from
        // BlockListTable.blockListColumns: index 0 is the id, 2 is the phone, 3 is start_range and
        // 4 is end_range. That array has to keep this order.
        Cursor cursor = null;
        try {
            cursor = database.query("block_lists", BlockListTable.blockListColumns,
                    null, null, null,
                    null, null);
            // With a null cursor the method returns without updating anything. The finally block
            // below still runs on every path that opened a cursor.
            if (cursor == null) {
                return;
            }

            if (Logger.enabled)
                Logger.debug("DbOpenHelper", "updateBlackListPhonesToInternationalFormat found " +
                        cursor.getCount() + " rows for update.");
            int id;
            String phone;
            String startRange;
            String endRange;

           while (cursor.moveToNext()) {
                id = cursor.getInt(0);
                phone = cursor.getString(2);
                startRange = cursor.getString(3);
                endRange = cursor.getString(4);
               if(Logger.enabled)
                Logger.debug("DbOpenHelper", "next id=" + id + " phone=" + phone + " startRange=" + startRange + " endRange=" + endRange);
                // Only non-empty values are put, so a null or empty phone or range field is left
                // out of the update rather than being written.
                ContentValues values = new ContentValues();
                if(!TextUtils.isEmpty(phone)) {
                    values.put("phone", phone);
                }
                if(!TextUtils.isEmpty(startRange)) {
                    values.put("start_range", startRange);
                }
                if(!TextUtils.isEmpty(endRange)) {
                    values.put("end_range", endRange);
                }

                database.update("block_lists", values,  BlockListTable.idSelection, new String[]{String.valueOf(id)});
            }
        }  catch (Exception e) {
            // An exception on any row ends the loop. Rows updated before it keep their changes,
            // subject to the enclosing transaction.
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "updateBlackListPhonesToInternationalFormat exception:"+e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Upgrade from version 18 to 19 release*/
    private void upgradeTo19(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 19 start.");
        // This step adds three sending_mms_v2 columns, is_temporary on profilers and two settings
        // columns, then backfills working_now and sender_type. All of it sits in one try block, so
        // a failing ALTER also skips the backfills.
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("sending_mms_v2");
            sql.append(" ADD ");
            sql.append("status_type");
            sql.append(" integer");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("sending_mms_v2");
            sql.append(" ADD ");
            sql.append("is_test_message");
            sql.append(" boolean NOT NULL default 0");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("sending_mms_v2");
            sql.append(" ADD ");
            sql.append("keywords");
            sql.append(" varchar(202)");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            //profilers
            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            sql.append("is_temporary");
            // is_temporary is NOT NULL with default 0, so every existing profile starts out as not
            // temporary.
            sql.append(" boolean NOT NULL default 0");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("once_in_min");
            sql.append(" integer");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("speech_rate");
            sql.append(" integer");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            // Only NULL working_now values become 0. Profiles that already hold a working_now
            // value keep it.
            ContentValues values = new ContentValues();
            values.put("working_now", 0);
            database.update("profilers", values, "working_now IS NULL",  null);

            // Writes profilers.sender_type, the column that upgradeTo18 adds. Step 18 always runs
            // before this step for any install that was below 18.
            insertSenderTypes(database);
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "upgradeToDB19 Exception : "+e.getMessage(), e);
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 19 finish.");
    }

    /** Upgrade from version 17 to 18 release*/
    private void upgradeTo18(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 18 start.");
        // The three columns are nullable and have no default, so existing rows read NULL.
        // insertSenderTypes in upgradeTo19 later fills sender_type for the profiles it selects.
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("silent_keyword");
            sql.append(" boolean");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("vibrate_off_keyword");
            sql.append(" boolean");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            sql.append("sender_type");
            sql.append(" integer");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "upgradeToDB17 Exception : "+e.getMessage(), e);
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 18 finish.");
    }

    /** update Sender Types for existing Profilers */
    private void insertSenderTypes(SQLiteDatabase database) {
        // select all data
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "insertSenderTypeForexistingProfilers");
        // Selects profilers through ProfileTable.whereTypeNotDefaultNotTemporary bound to "1". A
        // profile with a non-empty end date gets sender_type 1, and one whose end date is null or
        // empty gets 2. Rows outside the selection keep whatever sender_type they had.
        Cursor cursor = null;
        try {
            cursor = database.query("profilers", ProfileTable.allColumns,
                    ProfileTable.whereTypeNotDefaultNotTemporary, new String[]{String.valueOf(1)}, null,
                    null, null);
            if (cursor == null) {
                return;
            }

            if (Logger.enabled)
                Logger.debug("DbOpenHelper", "insertSenderTypeForexistingProfilers found " +
                        cursor.getCount() + " profilers for update.");
            while (cursor.moveToNext()) {
                // Each row is turned into a Profile, and the update goes back by that profile's id
                // through ProfileTable.whereId.
                Profile profile = ProfileTable.readProfile(cursor);
                int senderType;
                if(!TextUtils.isEmpty(profile.getEndDate())) {
                    senderType = 1;
                } else {
                    senderType = 2;
                }
                if (Logger.enabled)
                    Logger.debug("DbOpenHelper", "set senderType=" + senderType + " for profile id=" + profile.getProfileId());

                ContentValues values = new ContentValues();
                values.put("sender_type", senderType);
                database.update("profilers", values,
                        ProfileTable.whereId,
                        new String[]{String.valueOf(profile.getProfileId())});
            }
        }  catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "insertSenderTypeForexistingProfilers exception:"+e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Upgrade from version 16 to 17 release*/
    private void upgradeTo17(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 17 start.");
        // subscription_id is added as a nullable int with no default, so existing statuses read
        // NULL.
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("subscription_id");
            sql.append(" int");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "upgradeToDB17 Exception : "+e.getMessage(), e);
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 17 finish.");
    }

    /** Upgrade from version 15 to 16 release*/
    private void upgradeTo16(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 16 start.");
        // One try block covers this whole step. Its order matters: iabilling is re-seeded, the
        // subscription tables are created, the profilers columns are added and backfilled, the
        // statuses columns are added, and the menu is reset. A throw at any point skips everything
        // after it in this step.
        try {
            // Clear iabilling data and insert the defaults again
            database.execSQL("delete from iabilling");
            IaBillingTable.initDefaults(context, database);
            // Creates the same three subscription tables that onCreate makes.
            // GeneralSubscriptionTable is seeded only after its table exists.
            database.execSQL(SubscriptionsTable.CREATE_TABLE);
            database.execSQL(SubscribersTable.CREATE_TABLE_SQL);
            database.execSQL(GeneralSubscriptionTable.CREATE_TABLE_SQL);
            GeneralSubscriptionTable.initDefaults(context, database);

            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            sql.append("status_type");
            sql.append(" int");
            database.execSQL(sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            sql.append("working_now");
            sql.append(" boolean");
            database.execSQL(sql.toString());

            // These two calls have to follow the ALTERs above them. copyStatusTypesToProfilers
            // writes status_type and resetWorkingNow writes working_now, so both columns must
            // already exist.
            copyStatusTypesToProfilers(database);
            resetWorkingNow(database);

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("keywords");
            sql.append(" varchar(202)");
            database.execSQL(sql.toString());

            // The four flag columns are NOT NULL with default FALSE, so every existing status
            // reads false for each of them.
            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("send_opt_in");
            sql.append(" boolean NOT NULL default FALSE");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("add_legal_text");
            sql.append(" boolean NOT NULL default FALSE");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("add_privacy_policy");
            sql.append(" boolean NOT NULL default FALSE");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("add_signature");
            sql.append(" boolean NOT NULL default FALSE");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("statuses");
            sql.append(" ADD ");
            sql.append("add_opt_out");
            sql.append(" boolean NOT NULL default FALSE");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            // Upgrade Menu options
            database.execSQL("delete from menu");
            MenuTable.insertDefaultMenu(context, database);
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "upgradeToDB16 Exception : "+e.getMessage(), e);
        }
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 16 finish.");
    }

    // copies the type of every status to the profilers using it
    private void copyStatusTypesToProfilers(SQLiteDatabase database) {
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "updateStatusesNames");

        // For each status row, the id and then the type are read by position from
        // StatusesTable.idTypeColumns. Every profiler matched by ProfileTable.whereStatusId for
        // that id gets that type. For example, status 4 of type 2 sets status_type 2 on each
        // profiler matched for 4. Profilers whose status no longer exists keep NULL.
        Cursor cursor = null;
        try {
            cursor = database.query("statuses", StatusesTable.idTypeColumns,
                    null, null, null,
                    null, null);
            if (cursor == null) {
                return;
            }

            int statusId;
            int statusType;

            while (cursor.moveToNext()) {
                statusId = cursor.getInt(0);
                statusType = cursor.getInt(1);
                ContentValues values = new ContentValues();
                values.put("status_type", statusType);
                database.update("profilers", values, ProfileTable.whereStatusId, new String[]{String.valueOf(statusId)});
            }
        } catch (Exception e) {
            if (Logger.enabled)
                Logger.debug("DbOpenHelper", "updateStatusesNames exception:"+e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sets working_now to false on every profiler row, since no WHERE clause is given. The log
     * reports the number of rows changed.
     */
    private void resetWorkingNow(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("working_now", false);
        int count = database.update("profilers", values, null, null);

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "Update HAS_KEYWORDS and WORKING_NOW in rows count="+count);
    }

    /** Upgrade from version 14 to 15 release*/
    private void upgradeTo15(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 15 start.");
        // The whole step runs in one nested transaction, so the copy, the drop, the name backfill
        // and the ALTERs are committed together or not at all.
        try {
            database.beginTransaction();

            // create new sending messages table and copy the old rows into it
            database.execSQL("create table sending_mms_v2(_id integer primary key autoincrement, profile_id integer, lookup text default '', phone_number varchar(30), send_type integer, message integer, retry_index integer, due_time long, error_type integer, status integer, multipart_sent varchar(30), run_id long default 0, sending_time long,status_name text, status_type integer, is_test_message boolean NOT NULL default 0, keywords varchar(202) );");

            // Copies the matching columns from sending_mms. The old id is not copied, so _id is
            // renumbered. sending_time takes each row's due_time, run_id gets its default of 0,
            // and status_name stays NULL until updateSendingStatusNames fills it.
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ");
            sql.append("sending_mms_v2");
            sql.append("(");
            sql.append(" profile_id, lookup, phone_number, send_type, message, retry_index, due_time, error_type, status, multipart_sent");
            sql.append(",sending_time )");
            sql.append(" SELECT ");
            sql.append(" profile_id, lookup, phone_number, send_type, message, retry_index, due_time, error_type, status, multipart_sent");
            sql.append(", due_time FROM ");
            sql.append("sending_mms");
            sql.toString();
            String instertSql = sql.toString();
            database.execSQL(instertSql);
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+instertSql);

            // drop the old table
            String dropSql = "DROP TABLE sending_mms";
            // sending_mms is dropped only after the INSERT ... SELECT has succeeded, because a
            // throw in the copy jumps to the catch first.
            database.execSQL(dropSql);

            // update status names assigned to the sending messages
            updateSendingStatusNames(database);

            //profilers
            sql.delete(0, sql.length());
            // last_run_id defaults to 0, so existing profiles start from 0.
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            sql.append("last_run_id");
            sql.append("  integer default 0");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            //settings
            sql.delete(0, sql.length());
            // The three settings columns are nullable booleans with no default, so existing
            // settings rows read NULL for each of them.
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("only_personalised");
            sql.append(" boolean ");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("even_answered");
            sql.append(" boolean ");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            sql.append("not_replay_emergency");
            sql.append(" boolean ");
            database.execSQL(sql.toString());
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "Run sql:"+sql.toString());

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "upgradeToDB15 Exception : "+e.getMessage());
        } finally {
            database.endTransaction();
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "DB upgrade to version 15 finish.");
        }
    }

    /**
     * Puts correct displayed status names for any sending message
     * @param db the database object should be already opened
     */
    private void updateSendingStatusNames(SQLiteDatabase db) {
        // For each sending_mms_v2 row, this looks up the row's profile, then that profile's status
        // id through ProfileTable, then the status name through StatusesTable, and writes the name
        // back by the row's id.
        if(Logger.enabled) Logger.debug("DbOpenHelper", "updateStatusesNames");
        Cursor cursor = null;
        try {
            cursor = db.query("sending_mms_v2", SendingMessagesTable.ID_PROFILE_COLUMNS,
                    null, null, null,
                    null, null);
            if (cursor == null) {
                return;
            }
            long id;
            long profileId;
            int statusId;
            String statusName;

            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
                profileId = cursor.getLong(1);
                statusId = ProfileTable.getStatusIdByProfileId(db, profileId);
                statusName = StatusesTable.getStatusNameById(db, statusId);
                if(Logger.enabled) Logger.debug("DbOpenHelper", "updateStatusesNames next send id=" + id + " statusId=" + statusId + " statusName=" + statusName);
                // A null or empty name is replaced by the localized status_was_deleted text. Every
                // row reached in the loop therefore ends up with a non-empty status_name.
                if(TextUtils.isEmpty(statusName)) {
                    statusName = context.getString(StringResources.status_was_deleted);
                }
                ContentValues values = new ContentValues();
                values.put("status_name", statusName);
                db.update("sending_mms_v2", values, SendingMessagesTable.ID_SELECTION, new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            if (Logger.enabled)
                Logger.debug("DbOpenHelper", "updateStatusesNames exception:" + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Upgrade from version 13 to 14 release*/
    private void upgradeTo14(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 14 start.");

        Cursor cursor = null;
        // Column 0 (id) is selected but never copied. The copy reads columns 1 to 5 by position,
        // so contact_lists_2 assigns fresh ids.
        String[] columns = new String[] {"id" ,
                "status_id", "type", "lookup", "display_name", "message_id"};
        try {
            database.beginTransaction();
            // create new table for contact lists and copy the old rows into it
            database.execSQL(ContactListTable.CREATE_TABLE_SQL);
            // A null cursor skips the copy, but contact_lists is still dropped below.
            cursor = database.query("contact_lists", columns,
                    null, null,
                    null, null, null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("status_id", cursor.getInt(1));
                    values.put("type", cursor.getInt(2));
                    values.put("lookup", cursor.getString(3));
                    values.put("display_name", cursor.getString(4));
                    values.put("message_id", cursor.getInt(5));

                    long id = database.insert("contact_lists_2", null, values);
                    if(Logger.enabled)
                        Logger.debug("DbOpenHelper", "Copy contact data newId=" + id);
                }
            }

            // The old table is dropped only after every row has been inserted. A throw during the
            // copy goes to the catch before this statement runs.
            String drop = "DROP TABLE contact_lists";
            database.execSQL(drop);

            //profilers
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            sql.append("repeat_monthly");
            sql.append(" boolean");
            // repeat_monthly and repeat_yearly are nullable booleans with no default, so existing
            // profiles read NULL for both.
            database.execSQL(sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            sql.append("repeat_yearly");
            sql.append(" boolean");
            database.execSQL(sql.toString());

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "upgradeToDB14 Exception : "+e.getMessage());
        } finally {
            // The cursor is closed before endTransaction, on both the success path and the failure
            // path.
            if(cursor != null) {
                cursor.close();
            }
            database.endTransaction();
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "DB upgrade to version 14 finish.");
        }
    }

    /** Upgrade from version 12 to 13 release*/
    private void upgradeTo13(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 13 start.");

        try {
            database.beginTransaction();

            // dynamic_menu is dropped here and created again, empty, below. menu is emptied before
            // its four new columns are added, and it is refilled only after the transaction ends.
            database.execSQL("DROP TABLE dynamic_menu");
            database.execSQL("delete from menu");

            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("menu");
            sql.append(" ADD ");
            sql.append("type");
            sql.append(" integer");
            database.execSQL(sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("menu");
            sql.append(" ADD ");
            sql.append("iabilling_sku");
            sql.append(" varchar(300)");
            database.execSQL(sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("menu");
            sql.append(" ADD ");
            sql.append("iabilling_feature");
            sql.append(" varchar(50)");
            database.execSQL(sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("menu");
            sql.append(" ADD ");
            sql.append("visible");
            // visible is NOT NULL with default 1, so every row added to menu afterwards is visible
            // unless it sets otherwise.
            sql.append(" boolean NOT NULL default 1");
            database.execSQL(sql.toString());

            database.execSQL("create table dynamic_menu(id integer primary key autoincrement, name text, show boolean);");
            database.execSQL("create table iabilling(id integer primary key autoincrement, name varchar(50), app_consts varchar(200) );");

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 13 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }
        // These seeds run after endTransaction and outside any try, whether or not the block above
        // succeeded. A throw from them is not caught in this step and leaves onUpgrade.
        CategoryTable.initDefaults(context, database);
        MenuTable.insertDefaultMenu(context, database);
        IaBillingTable.initDefaults(context, database);

        // Started only after menu, categories and iabilling have been re-seeded. onCreate uses the
        // same order.
        DynamicMenuService.start(context, null);

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 13 finish.");
    }

    /** Upgrade from version 11 to 12 release*/
    private void upgradeTo12(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 12 start.");

        // This step changes no table. It moves the app's folder on external storage, and it does
        // so only when the current app dir name differs from "CallsAutoresponderFreeApplication/".
        String curDirName = CallsAutoresponderApplication.getAppDirName(CallsAutoresponderApplication.getAppContext());
        if(!curDirName.equals("CallsAutoresponderFreeApplication/")) {
            if (Logger.enabled)
                Logger.debug("DbOpenHelper", "Change app dir="+curDirName);

            // move the old app directory to the current storage dir
            try {
                File sdDir = Environment.getExternalStorageDirectory();
                File beforeDir =  new File(sdDir, "CallsAutoresponderFreeApplication/");
                File newDir = FileUtils.getStorageDir("", -1);

                if (Logger.enabled)
                    Logger.debug("DbOpenHelper", "Change app dir from "+beforeDir.getName()+" to "+newDir.getName());
                // File.renameTo signals failure by returning false, not by throwing. The catch
                // covers exceptions from the storage lookups and from the rename itself.
                beforeDir.renameTo(newDir);
            } catch (Exception e) {
                if(Logger.enabled)
                    Logger.error("DbOpenHelper", "Change app dir error="+e.getMessage());
            }

            if (Logger.enabled)
                Logger.debug("DbOpenHelper", "Change app dir DONE.");
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 12 finish.");
    }

    /** Upgrade from version 10 to 11 release*/
    private void upgradeTo11(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 11 start.");

        try {
            database.beginTransaction();
            // is_default is added without a default in upgradeTo10. Here, NULL or empty-string
            // values become 0 and every other value stays as it is.
            ContentValues initialValues = new ContentValues();
            initialValues.put("is_default", 0);
            database.update("profilers",
                    initialValues, "is_default IS NULL OR is_default = ?",  new String[]{""});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 11 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 11 finish.");
    }

    /** Upgrade from version 9 to 10 release*/
    private void upgradeTo10(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade table to version 10 start.");

        try {
            // This step uses two separate nested transactions. The default profile below is
            // created even when these ALTERs failed.
            database.beginTransaction();
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            // need_alarm and is_default are nullable booleans with no default, so existing
            // profiles read NULL until upgradeTo11 normalizes is_default.
            sql.append("need_alarm");
            sql.append(" boolean");
            database.execSQL(sql.toString());

            sql.delete(0, sql.length());
            sql.append("ALTER TABLE ");
            sql.append("profilers");
            sql.append(" ADD ");
            sql.append("is_default");
            sql.append(" boolean");
            database.execSQL(sql.toString());

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade table DB to version 10 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB create default profile for version 10 start.");

        try {
            database.beginTransaction();
            // DbHandler.initDefaultProfile returns the id of the new profile, which is only logged
            // here.
            long profileId = DbHandler.initDefaultProfile(context, database);
            if(Logger.enabled)
                Logger.debug("DbOpenHelper", "DB create default profile id="+profileId);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error create default profile for version 10 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 10 finish.");
    }

    /** Upgrade from version 7 to 8 release; nothing to change */
    private void upgradeTo8(SQLiteDatabase database) {
    }

    /** Upgrade from version 6 to 7 release  */
    private void upgradeTo7(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 7 start.");

        try {
            database.beginTransaction();
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("settings");
            sql.append(" ADD ");
            // text_to_speech is nullable with no default, so existing settings rows read NULL.
            sql.append("text_to_speech");
            sql.append(" boolean");
            String alterSql = sql.toString();
            database.execSQL(alterSql);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 7 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 7 finish.");
    }

    /**
     * Re-creates the Profilers Table and updates the end dates of the existing profilers
     * @param database the database object should be already opened
     */
    private void upgradeTo6(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 6 start.");

        try {
            // Both helpers share one nested transaction. The end dates are recalculated on the
            // rebuilt table, and they are committed only together with the rebuild.
            database.beginTransaction();
            recreateProfilersTable(database);
            updateWorkingProfileDates(database);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 6 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 6 finish.");
    }

    /**
     * Re-creates Profilers Table to update default columns values
     * @param database the database object should be already opened
     */
    private void recreateProfilersTable(SQLiteDatabase database) {
        // The 15 columns are _id followed by 14 schedule properties: status_id, is_active, the
        // four start and end fields, is_repeat and repeat_0 to repeat_6. The old table's id column
        // is stored in the backup under _id.
        String props = "status_id, is_active, start_time, end_time, start_date, end_date, is_repeat, "
                + "repeat_0, repeat_1, repeat_2, repeat_3, repeat_4, repeat_5, repeat_6";
        String columnList = "id, " + props;
        String columnListPrefixed = "_id, " + props;

        String srcTable = "profilers";
        String tableBackup = "backup_store";
        // backup_store is a TEMPORARY table, seen only on this connection. recreateStatusesTable
        // uses the same name, which works because each of them drops the table before returning.
        String sql1 = "CREATE TEMPORARY TABLE " + tableBackup + " " + ProfileTable.columnsSql;
        String sql2 = "INSERT INTO " + tableBackup + " (" + columnListPrefixed + ") SELECT " + columnList + " FROM " + srcTable;
        // The restore names no target columns, so its 15 selected values go into the new profilers
        // table by position.
        String sql4 = "INSERT INTO " + srcTable + " SELECT " + columnListPrefixed + " FROM " + tableBackup;

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "EXEC " + sql1);
        database.execSQL(sql1); // create
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "EXEC " + sql2);
        database.execSQL(sql2); // backup
        // drop old table and create it again
        database.execSQL("DROP TABLE profilers");
        database.execSQL(ProfileTable.createTableSql);
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "EXEC " + sql4);
        database.execSQL(sql4);  // restore
        // delete backup table
        database.execSQL("DROP TABLE " + tableBackup + ";");
    }

    /**
     * Update start and end dates for working profilers
     * @param database the database object should be already opened
     */
    private void updateWorkingProfileDates(SQLiteDatabase database) {
        if(Logger.enabled) Logger.debug("DbOpenHelper", "update start and end dates for working profilers.");

        Cursor cursor = null;
        ContentValues values;
        try {
            // select all data
            cursor = database.query("profilers", ProfileTable.allColumns,
                    null, null, null,
                    null, null);
            if(cursor == null)
                return;

            Profile profile;

            while (cursor.moveToNext()) {
                profile = ProfileTable.readProfile(cursor);

                if(Logger.enabled) Logger.debug("DbOpenHelper", "next profile for update "+profile.describeProfile());
                // For each profile, inputTime comes from the stored start time and start date
                // strings, and currStartTime is inputTime with the start time of day applied. The
                // end defaults to currStartTime. When hasRepeat is false and hasRepeatByDays is
                // true, it is replaced by getCorrectEndStatusDay. When hasRepeat is true, it is
                // set to 0.
                int[] startParts = profile.getStartTimeParts();
                long inputTime = ScheduleUtils.getTimeMillisFromStrings(profile.getStartTime(), profile.getStartDate());
                long currStartTime = ScheduleUtils.setTimeOfDayMillis(startParts, inputTime);
                long endDate = currStartTime;
                if(!profile.hasRepeat()) {
                    if(profile.hasRepeatByDays()) {
                        endDate = ScheduleUtils.getCorrectEndStatusDay(profile, inputTime, currStartTime);
                    }
                } else {
                    endDate = 0;
                }
                // ScheduleUtils.setEndDay stores the chosen value on the profile. Only the
                // resulting end_date string is written back, by profile id.
                ScheduleUtils.setEndDay(profile, endDate);

                values = new ContentValues();
                values.put("end_date", profile.getEndDate());

                database.update("profilers", values, ProfileTable.whereId, new String[]{String.valueOf(profile.getProfileId())});

                if(Logger.enabled) Logger.debug("DbOpenHelper", "next profile ufter update "+profile.describeProfile());
            }
        } catch (Exception e) {
            // An exception on any profile ends the loop. Profiles updated before it keep their new
            // end dates within the enclosing transaction.
            if(Logger.enabled) Logger.debug("DbOpenHelper", "upgrade default values MessagesTbl exception: "+e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /** Upgrade from version 4 to 5 release */
    private void upgradeTo5(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 5 start.");

        try {
            database.beginTransaction();
            // The settings table is created and its default row is inserted in one nested
            // transaction. Steps 7, 15, 18, 19 and 20 later add columns to this table.
            database.execSQL(SettingsTable.CREATE_TABLE_SQL);
            // Insert default settings
            SettingsTable.initDefault(context, database);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 5 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 5 finish.");
    }

    /** Upgrade from version 3 to 4 release */
    private void upgradeTo4(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 4 start.");

        // The order inside this transaction matters. profilers has to exist before
        // recreateStatusesTable, because that method copies the active schedules into profilers
        // before rebuilding statuses. Only after that does sending_mms get its profile_id column.
        try {
            database.beginTransaction();
            // Create profilers table
            database.execSQL(ProfileTable.createTableSql);
            // Update the set status menu item
            updateSetStatusMenu(database);

            // Re-create statuses table without fields which are going to move to the profilers table
            recreateStatusesTable(database);

            // Add profile id column to sending messages table
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append("sending_mms");
            sql.append(" ADD ");
            sql.append("profile_id");
            sql.append(" integer");
            // profile_id is nullable, so messages queued before this step read NULL.
            database.execSQL(sql.toString());

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 4 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 4 finish.");
    }

    /**
     * Copies from old statuses Table current active statuses data and inserts into the new creating Profilers Table
     * @param database the database object should be already opened
     */
    private void copyTimeDatesToProfilers(SQLiteDatabase database) {
        // This runs while statuses still has its schedule columns, between the backup and the DROP
        // in recreateStatusesTable.
        String[] columns = new String[] { "id",
                "start_time", "start_date",
                "end_time", "end_date"};
        // One clock reading is used for every row, so all statuses are compared against the same
        // moment.
        long currentTime = System.currentTimeMillis();

        Cursor cursor = null;
        ContentValues values;
        try {
            // select all data
            cursor = database.query("statuses", columns,
                    StatusesTable.whereActive, null, null,
                    null, null);
            if(cursor == null)
                return;

            if(Logger.enabled) Logger.debug("DbOpenHelper", "copyTimeDateColumnsToProfilersDb ..");

            values = new ContentValues();
            while (cursor.moveToNext()) {
                // current_status_id is read from settings again for every row, with -1 as the
                // default when nothing is stored.
                int currentStatusId = SettingsHandler.getInstance(context).getInt("current_status_id", -1);
                Profile profile = new Profile();
                profile.setStatusId(cursor.getInt(0));
                profile.setStartTime(cursor.getString(1));
                profile.setStartDate(cursor.getString(2));
                profile.setEndTime(cursor.getString(3));
                profile.setEndDate(cursor.getString(4));
                boolean needStartProfiler = false;
                // The status that matches current_status_id keeps its stored dates. Any other
                // active status gets new days: getCorrectStartAndEndDays is first computed from
                // now to pick a start day, and then computed again from that start to set both
                // days on the profile.
                if(profile.getStatusId() == currentStatusId) {
                    needStartProfiler = true;
                    if(Logger.enabled) Logger.debug("DbOpenHelper", "use for this profile data from old status table.");
                } else {
                    long startDate = ScheduleUtils.getCorrectStartAndEndDays(profile, currentTime)[0];
                    ScheduleUtils.setStartEndDaysToProfile(profile, ScheduleUtils.getCorrectStartAndEndDays(profile, startDate));
                }
                long endTimeMs = ScheduleUtils.getTimeMillisFromStrings(profile.getEndTime(), profile.getEndDate());
                // isActive requires an end time that is strictly later than now, and
                // ScheduleUtils.isSameMinute must return false for the end time and now.
                boolean isActive = endTimeMs > currentTime && !ScheduleUtils.isSameMinute(endTimeMs, currentTime);

                values.put("status_id", profile.getStatusId());
                values.put("is_active", isActive);
                values.put("start_time", profile.getStartTime());
                values.put("start_date", profile.getStartDate());
                values.put("end_time", profile.getEndTime());
                values.put("end_date", profile.getEndDate());
                // All seven repeat flags and is_repeat are set to false, so each migrated profile
                // is a one-off schedule.
                values.put("repeat_0", false);
                values.put("repeat_1", false);
                values.put("repeat_2", false);
                values.put("repeat_3", false);
                values.put("repeat_4", false);
                values.put("repeat_5", false);
                values.put("repeat_6", false);
                values.put("is_repeat", false);
                // A single ContentValues object is reused for every row. It is cleared after each
                // insert so that no value carries over to the next profile.
                long newProfileId = database.insert("profilers", null, values);
                if(Logger.enabled) Logger.debug("DbOpenHelper", "create new profile id="+newProfileId
                        +" for status id="+profile.getStatusId()+" start time="+profile.getStartTime()
                        +" start date="+profile.getStartDate()
                        +" end time="+profile.getEndTime()+" end date="+profile.getEndDate());

                values.clear();
                // Only a row that matched current_status_id and is still active gets its new
                // profile activated, with the row id cast to int.
                if(needStartProfiler && isActive)
                    StatusHandlerUtils.startActivateProfile(true, context, (int) newProfileId);
            }
        } catch (Exception e) {
            if(Logger.enabled) Logger.debug("DbOpenHelper", "upgrade default values MessagesTbl exception: "+e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Re-creates statuses Table without fields which are going into the Profilers Table
     * @param database the database object should be already opened
     */
    private void recreateStatusesTable(SQLiteDatabase database) {
        // Five columns are kept. The backup and restore inserts give no target column list, so the
        // backup table and the rebuilt statuses table are filled by position with id, type, name,
        // message_id and is_default.
        String cols = "id, type, name, message_id, is_default";

        String srcTable = "statuses";
        String tableBackup = "backup_store";
        String sql1 = "CREATE TEMPORARY TABLE " + tableBackup + " " + StatusesTable.tableDefinition;
        String sql2 = "INSERT INTO " + tableBackup + " SELECT " + cols + " FROM " + srcTable;
        String sql4 = "INSERT INTO " + srcTable + " SELECT " + cols + " FROM " + tableBackup;

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "EXEC " + sql1);
        database.execSQL(sql1); // create
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "EXEC " + sql2);
        database.execSQL(sql2); // backup
        // This call has to stay between the backup and the DROP. It reads the schedule columns
        // from statuses, and the restore below does not carry those columns over.
        copyTimeDatesToProfilers(database); //copy schedules from statuses to profilers
        // create new table without schedule properties and drop old one
        database.execSQL("DROP TABLE statuses");
        database.execSQL(StatusesTable.createTableSql);
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "EXEC " + sql4);
        database.execSQL(sql4);  // restore
        // delete backup table
        database.execSQL("DROP TABLE " + tableBackup + ";");
    }

    /** Sets the name and the opened screen of the set status menu item */
    private void updateSetStatusMenu(SQLiteDatabase database) {
        // Updates the menu row that MenuTable.ID_WHERE matches with the argument 1. Its name comes
        // from menu_set_status and its open_screen from the set_first_activity_class string. If no
        // row matches, the logged count is 0 and nothing else changes.
        String menuName = context.getString(StringResources.menu_set_status);
        String setProfileClassName = context.getResources().getString(StringResources.set_first_activity_class);
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "execMenuTblUpgradeToDB4 set setProfileClassName to " + setProfileClassName);
        ContentValues values = new ContentValues();
        values.put("name", menuName);
        values.put("open_screen", setProfileClassName);
        int count = database.update("menu", values, MenuTable.ID_WHERE, new String[]{String.valueOf(1)});
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "the number of rows affected " + count);
    }

    /** Upgrade from version 2 to 3 release */
    private void upgradeTo3(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 3 start.");

        try {
            // Statuses get their new columns before statusTypeUpdateSql sets type on them.
            // Messages get _type and _statusId before those are backfilled. The old sending_mms
            // table created here is the one that later steps alter and that upgradeTo15 replaces.
            database.beginTransaction();
            // Create status types Table
            database.execSQL("create table status_types(id integer primary key, name text not null);");
            // Add columns to status table about responding
            addStatusColumns(database);
            // Add columns to message table about type
            addMessageColumns(database);
            // set all existing statuses as autoresponse type
            database.execSQL(statusTypeUpdateSql());
            // Create table for messages attachments
            database.execSQL("create table attachments(id integer primary key autoincrement, message_id integer, type integer, file_name varchar(80), url varchar(300));");
            // Create table for sending messages
            if(Logger.enabled) Logger.debug("DbOpenHelper", "Create old sending messages table sql=create table sending_mms(id integer primary key autoincrement, lookup text default '', phone_number varchar(30), send_type integer, message integer, retry_index integer, due_time long, error_type integer, status integer, multipart_sent varchar(30) );");
            database.execSQL("create table sending_mms(id integer primary key autoincrement, lookup text default '', phone_number varchar(30), send_type integer, message integer, retry_index integer, due_time long, error_type integer, status integer, multipart_sent varchar(30) );");

            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 3 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }

        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 3 finish.");
    }

    /**
     * Builds "update statuses set type=1" with no WHERE clause. Run after addStatusColumns has
     * created the type column, it gives every existing status type 1.
     */
    private String statusTypeUpdateSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("update ");
        sql.append("statuses");
        sql.append(" set ");
        sql.append("type");
        sql.append("=");
        sql.append(1);
        return sql.toString();
    }

    private void addMessageColumns(SQLiteDatabase database) {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("messages");
        sql.append(" ADD ");
        sql.append("_type");
        // _type is added with DEFAULT 1, so every existing message reads 1.
        sql.append(" integer DEFAULT ");
        sql.append(1);
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade MessagesTbl sql:"+sql.toString());
        
        sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("messages");
        sql.append(" ADD ");
        sql.append("_statusId");
        sql.append(" integer");
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade MessagesTbl sql:"+sql.toString());

        Cursor cursor = null;
        ContentValues initialValues = null;
        try {
            // select all message ids
            cursor = database.query("messages", new String[]{"_id"},
                    null, null, null,
                    null, null);
            // Backfills _statusId for each message id. The StatusesTable lookup comes first, and
            // only a negative result falls back to ContactListTable. For example, if message 7
            // gets -1 from statuses, it takes whatever ContactListTable returns for 7, and that
            // value is stored even if it is also negative.
            if(cursor != null) {
                if(Logger.enabled) Logger.debug("DbOpenHelper", "upgrade default values MessagesTbl");

                initialValues = new ContentValues();
                while (cursor.moveToNext()) {
                    int messageId = cursor.getInt(0);
                    int statusId = StatusesTable.getStatusIdByMessageId(database, messageId);
                    if(statusId < 0) {
                        statusId = ContactListTable.getStatusIdByMessageId(database, messageId);
                    }
                    initialValues.put("_statusId", statusId);
                    database.update("messages", initialValues, MessageTable.idSelection,
                            new String[]{String.valueOf(messageId)});
                    // The values are cleared after each update, so only _statusId is ever written
                    // for the next message.
                    initialValues.clear();
                }
            }
        } catch (Exception e) {
            if(Logger.enabled) Logger.debug("DbOpenHelper", "upgrade default values MessagesTbl exception: "+e.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }

        // status_types is seeded outside the try block, so this runs even when the backfill loop
        // failed.
        StatusTypesTable.initDefault(context, database);
    }

    private void addStatusColumns(SQLiteDatabase database) {
        // Adds seven nullable schedule columns to statuses and then moves the schedule of the
        // status stored in settings onto its row. is_active is NOT NULL with default FALSE, so
        // every other status starts out inactive.
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("statuses");
        sql.append(" ADD ");
        sql.append("type");
        sql.append(" integer");
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade StatusTbl sql:"+sql.toString());

        sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("statuses");
        sql.append(" ADD ");
        sql.append("responder_type");
        sql.append(" integer");
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade StatusTbl sql:"+sql.toString());

        sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("statuses");
        sql.append(" ADD ");
        sql.append("start_time");
        sql.append(" varchar(8)");
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade StatusTbl sql:"+sql.toString());

        sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("statuses");
        sql.append(" ADD ");
        sql.append("end_time");
        sql.append(" varchar(8)");
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade StatusTbl sql:"+sql.toString());

        sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("statuses");
        sql.append(" ADD ");
        sql.append("is_active");
        sql.append(" boolean NOT NULL DEFAULT FALSE");
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade StatusTbl sql:"+sql.toString());

        sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("statuses");
        sql.append(" ADD ");
        sql.append("start_date");
        sql.append(" varchar(16)");
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade StatusTbl sql:"+sql.toString());

        sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append("statuses");
        sql.append(" ADD ");
        sql.append("end_date");
        sql.append(" varchar(16)");
        database.execSQL(sql.toString());
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "next upgrade StatusTbl sql:"+sql.toString());

        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
        // alarm_status_id is read with -1 as the default. The migration below runs only for a
        // stored id of 0 or more.
        int currentStatusId = settingsHandler.getInt("alarm_status_id", -1);
        if(Logger.enabled)
            Logger.debug("DbOpenHelper", "Update Current status process for currentStatusId="+currentStatusId);
        if(currentStatusId > -1) {
            long startTime = -1;
            long endTime = -1;
            int currentStatusType = settingsHandler.getInt("current_status_type", -1);
            // Type 1 reads the from and to times in milliseconds from settings. Type 3 clears
            // current_status_id to -1 and starts removing the profile. Any other type leaves both
            // times at -1.
            switch(currentStatusType) {
                case 1:
                    startTime = settingsHandler.getLong("status_time_from", -1);
                    endTime = settingsHandler.getLong("status_time_to", -1);
                break;
                case 3:
                    settingsHandler.saveInt("current_status_id", -1, true);
                    StatusHandlerUtils.startRemoveProfile(true, context, currentStatusId);
                break;
            }
            // Only a case that set endTime to 0 or more writes the schedule, and only case 1 sets
            // it. For type 3, or any other type, no statuses row is changed.
            if(endTime > -1) {
                Time timeFrom = new Time();
                timeFrom.set(startTime);
                Time timeTo = new Time();
                timeTo.set(endTime);

                if (Logger.enabled)
                    Logger.debug("DbOpenHelper", "Update time to currently working status id="+currentStatusId+" type="+currentStatusType+" startTime="+timeFrom.hour+":"+timeFrom.minute+" endTime="+timeTo.hour+":"+timeTo.minute);

                ContentValues initialValues = new ContentValues();
                // Hour and minute are joined without padding. For example, 9:05 is stored as
                // "9:5", and 14:30 as "14:30".
                initialValues.put("start_time", timeFrom.hour + ":" + timeFrom.minute);
                initialValues.put("end_time", timeTo.hour + ":" + timeTo.minute);
                // android.text.format.Time keeps month zero-based (0 to 11), and the value is
                // passed to ScheduleUtils.formatHourMinuteSecond unchanged, together with monthDay
                // and year.
                initialValues.put("start_date", ScheduleUtils.formatHourMinuteSecond(timeFrom.monthDay, timeFrom.month, timeFrom.year));
                initialValues.put("end_date", ScheduleUtils.formatHourMinuteSecond(timeTo.monthDay, timeTo.month, timeTo.year));
                // Marking the row active makes it one of the statuses that
                // copyTimeDatesToProfilers selects through StatusesTable.whereActive in
                // upgradeTo4.
                initialValues.put("is_active", true);

                database.update("statuses",
                        initialValues, StatusesTable.whereId,  new String[]{String.valueOf(currentStatusId)});
            }
        }
    }

    /** Upgrade from version 1 to 2 release */
    private void upgradeTo2(SQLiteDatabase database) {
        if (Logger.enabled)
            Logger.debug("DbOpenHelper", "DB upgrade to version 2");

        try {
            // The block-list table is created in its own nested transaction. There is no data to
            // copy in this step.
            database.beginTransaction();
            database.execSQL(BlockListTable.createTableSql);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if(Logger.enabled)
                Logger.error("DbOpenHelper", "Error upgrade DB to version 2 : "+e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

}

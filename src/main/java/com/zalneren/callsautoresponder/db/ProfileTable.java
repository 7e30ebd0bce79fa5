/*
 * Stores and reads autoresponder profiles in the SQLite table "profilers", where each row links a
 * status (by status_id and status_type) to a schedule of times, dates and repeat days, plus the
 * is_active, working_now, is_default and is_temporary flags. Writes go through buildContentValues
 * and its two helpers, which turn a Profile into ContentValues. Reads go through readProfile,
 * which decodes a row fetched with the allColumns projection back into a Profile by column
 * position. Several list queries pass through queryProfiles, which attaches each profile's Status
 * and drops rows whose status cannot be found. Instance methods use the context and database given
 * to the constructor, while the static methods take an SQLiteDatabase so they can run without an
 * instance.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.files.KeywordUtils;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;

import java.util.ArrayList;
import java.util.Date;

/**
 * Most methods catch their own exceptions, log them only when Logger.isDebug is set, and fall back
 * to -1, null, false or the list built so far. incrementRunId, updateProfile, updateStartTime,
 * deleteProfiles and setDefaultProfileStatus have no catch of their own, so their errors reach the
 * caller.
 */
public class ProfileTable {

    /**
     * Used to read AppConfig flags and to reach DbHandler, which supplies the statuses table and
     * the settings holder.
     */
    private Context context;
    /**
     * Every instance query and update runs on this handle; the static methods ignore it and use
     * the handle they are passed.
     */
    private SQLiteDatabase database;

    /**
     * SQLite has no real boolean type, so the boolean columns hold 0 or 1; this is why the where
     * clauses below compare against =1 and =0, and why readProfile tests each value with == 1.
     * Rows inserted without last_run_id start at 0, and is_temporary is 0 unless set.
     */
    public static final String columnsSql =
            "("
            + "_id integer primary key autoincrement, "

            + "status_id integer, "
            + "status_type integer, "
            + "is_active boolean, "
            + "working_now boolean, "
            + "start_time varchar(8), "
            + "end_time varchar(8), "
            + "start_date varchar(16), "
            + "end_date varchar(16), "
            + "need_alarm boolean, "

            + "is_repeat boolean, "

            + "repeat_0 boolean,"
            + "repeat_1 boolean,"
            + "repeat_2 boolean,"
            + "repeat_3 boolean,"
            + "repeat_4 boolean,"
            + "repeat_5 boolean,"
            + "repeat_6 boolean,"

            + "repeat_monthly boolean,"
            + "repeat_yearly boolean,"

            + "is_default boolean,"

            + "last_run_id integer default 0 , "
            + "sender_type integer,"
            + "is_temporary boolean NOT NULL default 0"
            + " );";

    /**
     * The table name "profilers" is repeated as a literal in every query below, so a rename has to
     * change all of them.
     */
    public static final String createTableSql = "create table " + "profilers" + columnsSql;

    /**
     * The order here is the read order, not the table order: readProfile reads by index, so
     * is_default sits before repeat_monthly and working_now comes after last_run_id to match its
     * idx++ sequence. Adding, removing or moving a column needs the same change in readProfile, or
     * every later field is read from the wrong column.
     */
    public static final String[] allColumns = new String[]{

            "_id",
            "status_id",
            "status_type",
            "is_active",
            "start_time",
            "end_time",
            "start_date",
            "end_date",
            "need_alarm",
            "is_repeat",

            "repeat_0",
            "repeat_1",
            "repeat_2",
            "repeat_3",
            "repeat_4",
            "repeat_5",
            "repeat_6",
            "is_default",
            "repeat_monthly",
            "repeat_yearly",

            "last_run_id",
            "working_now",
            "sender_type",
            "is_temporary"
    };

    /**
     * Single-column projections for lookups that only need _id or status_id; callers read the
     * value at index 0.
     */
    private static final String[] idColumns = {"_id"};
    private static final String[] statusIdColumns = {"status_id"};

    public static final String whereId = "_id" + "=?";
    /**
     * Deliberately left open: deleteProfiles appends the comma-joined ids and the closing
     * parenthesis.
     */
    public static final String whereIdIn = "_id" + " IN (";
    public static final String whereStatusId = "status_id" + "=?";
    /**
     * The parentheses keep the status_id filter applied to both flags; without them, any default
     * row would match whatever status is bound.
     */
    public static final String whereActiveOrDefaultByStatus = "status_id" + "=? AND ("
            + "is_active" + "=1 OR " + "is_default" + "=1 )";
    public static final String whereActiveByStatus = "status_id" + "=? AND ("
            + "is_active" + "=1 )";
    public static final String whereActive = "is_active" + "=1";
    public static final String whereWorkingNow = "working_now" + "=1";
    public static final String whereDefault = "is_default" + "=1";
    /**
     * The type placeholder is filled from String.valueOf of an int, and SQLite compares it with
     * the integer column. All of these type-filtered clauses also leave out temporary rows.
     */
    public static final String whereTypeNotTemporary = "status_type" + "=? AND "
            + "is_temporary" + "=0";
    public static final String whereTypeNotWorkingNotTemporary = "status_type" + "=? AND "
            + "working_now" + "=0 AND " + "is_temporary" + "=0";
    public static final String whereTypeNotDefaultNotTemporary = "status_type" + "=? AND "
            + "is_default" + "=0 AND " + "is_temporary" + "=0";
    public static final String whereTypeNotDefaultNotWorkingNotTemporary = "status_type" + "=? AND "
            + "is_default" + "=0 AND " + "working_now" + "=0 AND " + "is_temporary" + "=0";
    public static final String whereTypeWorkingNotTemporary = "status_type" + "= ? AND "
            + "working_now" + "=1 AND " + "is_temporary" + "=0";

    /**
     * The type is written into the SQL as the literal 2, so this clause takes no bind arguments;
     * getActiveSenderProfiles passes null for them.
     */
    public static final String whereActiveNotWorkingType2 = "is_active" + "=1 AND "
            + "working_now" + "=0 AND "
            + "status_type" + "=" + 2 + " AND "
            + "is_temporary" + "=0";
    public static final String whereActiveType1 = "is_active" + "=1 AND "
            + "status_type" + "=" + 1 + " AND "
            + "is_temporary" + "=0";
    public static final String whereActiveType3 = "is_active" + "=1 AND "
            + "status_type" + "=" + 3 + " AND "
            + "is_temporary" + "=0";
    /**
     * The single placeholder binds one value, so the NOT IN list holds exactly one id and excludes
     * only that profile.
     */
    public static final String whereActiveType1ExcludingId = "is_active" + "=1 AND "
            + "status_type" + "=" + 1 + " AND "
            + "_id" + " NOT IN ( ? )" + " AND "
            + "is_temporary" + "=0";


    /**
     * The handle is kept open by the caller; nothing here opens or closes it.
     */
    public ProfileTable(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }


    /**
     * Returns the new row id, or -1 if the insert fails or throws. The statusId argument is cast
     * to int and passed as the first argument of Profile.createProfile.
     */
    public static long insertDefaultProfile(SQLiteDatabase db, long statusId) {
        long id = -1;
        try {
            Profile defaultProfile = Profile.createProfile((int) statusId, 1);

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "initDefault defaultProfile=" + defaultProfile.describeProfile());
            }

            ContentValues values = buildContentValues(defaultProfile);

            // The insert commits only if setTransactionSuccessful runs; endTransaction in the
            // finally block closes the transaction on both the normal and the exception path,
            // rolling back when success was not marked.
            db.beginTransaction();

            // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so id can
            // already be -1 here and is then returned as is.
            id = db.insert("profilers", null, values);

            db.setTransactionSuccessful();

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "init Default Profile sucessfull id=" + id);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Init Default Statuses exception : " + ex.toString(), ex);
            }
            return -1;
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Returns null when no row has this id or when the query throws. Because _id is the primary
     * key, at most one row matches, and readProfile turns it into a Profile without attaching a
     * Status.
     */
    public Profile getProfileById(long profileId) {
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "getProfileById profileId=" + profileId);
        }
        if (Logger.isDebug) {
            // Runs only when debugging and dumps the whole table to the log on every lookup.
            DbHandler.getInstance(context);
            DbHandler.printTableData(database, "profilers");
        }

        Cursor cursor = null;
        Profile profile = null;
        try {
            cursor = database.query("profilers", allColumns, whereId,
                    new String[]{String.valueOf(profileId)}, null, null, "_id asc");

            if (cursor != null && cursor.moveToFirst()) {
                profile = readProfile(cursor);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Error getStatuses", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profile;
    }


    /**
     * Static so it can be used with any open handle. Returns the status_id of the given profile,
     * or -1 when the row is missing or the query fails.
     */
    public static int getStatusIdByProfileId(SQLiteDatabase db, long id) {
        int statusId = -1;
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "getStatusIdByProfileId profileId=" + id);
        }

        Cursor cursor = null;
        try {
            cursor = db.query("profilers", statusIdColumns, whereId,
                    new String[]{String.valueOf(id)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                statusId = cursor.getInt(0);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Error getStatusIdByProfileId", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statusId;
    }

    /**
     * Active rows of type 2 that are not working now and not temporary, each with its Status
     * attached by queryProfiles.
     */
    public ArrayList<Profile> getActiveSenderProfiles() {
        return queryProfiles(whereActiveNotWorkingType2, null, null);
    }

    /**
     * An exceptId of -1 means no exclusion, and AppConfig chooses between type 3 and type 1 rows.
     * Any other value always queries type 1, whatever the config says. For example, exceptId 5
     * returns active, non-temporary type 1 profiles whose _id is not 5.
     */
    public ArrayList<Profile> getActiveProfiles(int exceptId) {
        if (exceptId == -1) {
            if (AppConfig.useType3Profiles(context)) {
                return queryProfiles(whereActiveType3, null, null);
            } else {
                return queryProfiles(whereActiveType1, null, null);
            }
        } else {
            return queryProfiles(whereActiveType1ExcludingId, new String[]{String.valueOf(exceptId)}, null);
        }
    }

    /**
     * True when at least one row of the status matches; only the _id column is fetched, and
     * moveToFirst succeeding is the whole test. Temporary rows are not filtered out here. The
     * config is read through the context argument, not the field. With statusId 7 and only an
     * inactive default row for it, the result is true only when AppConfig includes default
     * profiles.
     */
    public boolean isStatusActive(Context context, int statusId) {
        boolean isFoundActive = false;
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "hasActiveProfilersByStatus statusId=" + statusId);
        }

        String where = whereActiveByStatus;
        if (AppConfig.isDefaultProfileIncluded(context))
            where = whereActiveOrDefaultByStatus;

        Cursor cursor = null;
        try {
            cursor = database.query("profilers", idColumns, where,
                    new String[]{String.valueOf(statusId)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                isFoundActive = true;

                if (Logger.isDebug) {
                    Logger.debug("ProfilersTbl", "Found active profile with statusId=" + statusId);
                }
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Error hasActiveProfilersByStatus : " + ex.getMessage(), ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFoundActive;
    }

    /**
     * The argument is bound to the status_type placeholder of whereTypeWorkingNotTemporary, not
     * compared with status_id. The result is true when any non-temporary row of that type has
     * working_now set.
     */
    public boolean hasWorkingNow(int statusId) {
        boolean isFound = false;
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "hasWorkingNowKeywordResponder profileType=" + statusId);
        }
        Cursor cursor = null;
        try {
            cursor = database.query("profilers", idColumns, whereTypeWorkingNotTemporary,
                    new String[]{String.valueOf(statusId)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                isFound = true;
                if (Logger.isDebug) {
                    Logger.debug("ProfilersTbl", "hasWorkingNowKeywordResponder id=" + cursor.getInt(0));
                }
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Error hasWorkingNowKeywordResponder : " + ex.getMessage(), ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFound;
    }

    /**
     * Every row, including default and temporary ones, in ascending _id order; rows whose status
     * lookup returns null are left out.
     */
    public ArrayList<Profile> getAllProfilesOrdered() {
        return queryProfiles(null, null, "_id" + " asc");
    }


    /**
     * Collects rows with working_now set, ordered by status_id. It loads each row's Status and
     * keeps only those for which KeywordUtils.isKeywordStatusMatch accepts the text. Rows with no
     * Status are logged and skipped. If a step throws, the profiles matched before the failure are
     * still returned.
     */
    public ArrayList<Profile> getWorkingKeywordProfiles(String text) {
        ArrayList<Profile> profilesArr = new ArrayList<Profile>();
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "getWorkingProfilersByKeyword");
        }

        Cursor cursor = null;
        StatusesTable statusTbl = null;
        try {
            cursor = database.query("profilers", allColumns, whereWorkingNow,
                    null, null, null, "status_id" + " asc");


            // A null cursor is treated like an empty result, so an empty list is returned.
            if (cursor == null) {
                if (Logger.isDebug) {
                    Logger.debug("ProfilersTbl", "Profile not found.");
                }
            } else {
                // The statuses table is looked up once per call, but getStatus runs once per row.
                statusTbl = DbHandler.getInstance(context).getStatusTable();

                while (cursor.moveToNext()) {
                    Profile profile = readProfile(cursor);
                    Status status = statusTbl.getStatus(profile.getStatusId());

                    if (status != null) {
                        if (KeywordUtils.isKeywordStatusMatch(status, text)) {
                            profile.setStatus(status);

                            profilesArr.add(profile);

                            if (Logger.isDebug) {
                                Logger.debug("ProfilersTbl", "next : " + profile.describeProfile());
                            }
                        }
                    } else {
                        if (Logger.isDebug) {
                            Logger.debug("ProfilersTbl", "not found status for : id=" + profile.getStatusId());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Error getProfilers", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profilesArr;
    }


    /**
     * Static counterpart for callers holding only a handle. It returns every working_now row with
     * its Status attached, fetched through StatusesTable.getStatusById on the same handle. There
     * is no keyword filter and no ordering.
     */
    public static ArrayList<Profile> getWorkingProfiles(SQLiteDatabase db) {
        ArrayList<Profile> profilesArr = new ArrayList<Profile>();
        Logger.debug("ProfilersTbl", "getWorkingProfilers");

        Cursor cursor = null;

        try {
            cursor = db.query("profilers", allColumns, whereWorkingNow,
                    null, null, null, null);


            if (cursor == null) {
                Logger.debug("ProfilersTbl", "Profile not found.");
            } else {
                while (cursor.moveToNext()) {
                    Profile profile = readProfile(cursor);
                    Status status = StatusesTable.getStatusById(db, profile.getStatusId());

                    if (status != null) {
                        profile.setStatus(status);

                        profilesArr.add(profile);

                        if (Logger.isDebug) {
                            Logger.debug("ProfilersTbl", "next : " + profile.describeProfile());
                        }
                    } else {
                        if (Logger.isDebug) {
                            Logger.debug("ProfilersTbl", "not found status for : id=" + profile.getStatusId());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Error getWorkingProfiles", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profilesArr;
    }


    /**
     * Shared read path: a null where selects all rows, and args must match its placeholders in
     * order. Each row is decoded with readProfile, given its Status, and kept only if that Status
     * exists. If an exception stops the loop, the rows read before it are still returned.
     */
    private ArrayList<Profile> queryProfiles(String where, String[] args, String orderBy) {
        ArrayList<Profile> profilesArr = new ArrayList<Profile>();
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "getProfilers selection=" + where);
        }

        Cursor cursor = null;
        StatusesTable statusTbl = null;
        try {
            cursor = database.query("profilers", allColumns, where,
                    args, null, null, orderBy);


            if (cursor == null) {
                if (Logger.isDebug) {
                    Logger.debug("ProfilersTbl", "Profile not found.");
                }
            } else {
                statusTbl = DbHandler.getInstance(context).getStatusTable();

                while (cursor.moveToNext()) {
                    Profile profile = readProfile(cursor);
                    Status status = statusTbl.getStatus(profile.getStatusId());

                    if (status != null) {
                        profile.setStatus(status);

                        profilesArr.add(profile);

                        if (Logger.isDebug) {
                            Logger.debug("ProfilersTbl", "next : " + profile.describeProfile());
                        }
                    } else {
                        if (Logger.isDebug) {
                            Logger.debug("ProfilersTbl", "not found status for : id=" + profile.getStatusId());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Error getProfilers", ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profilesArr;
    }


    /**
     * Returns only the _id values. With repeating true, default rows of the type are included.
     * With false, they are excluded. Working and temporary rows are never included. For example,
     * typeValue 1 and repeating false give the ids of type 1 rows whose is_default, working_now
     * and is_temporary are all 0.
     */
    public ArrayList<Long> getProfileIds(int typeValue, boolean repeating) {
        ArrayList<Long> profilesIds = new ArrayList<Long>();
        String where = repeating ? whereTypeNotWorkingNotTemporary : whereTypeNotDefaultNotWorkingNotTemporary;
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "getAllProfiles where=" + where);
        }

        Cursor cursor = null;

        try {
            cursor = database.query("profilers", idColumns, where,
                    new String[]{String.valueOf(typeValue)}, null, null, null);

            // No cursor gives an empty list; the finally block still runs before the return.
            if (cursor == null) {
                return profilesIds;
            }

            while (cursor.moveToNext()) {
                long nextId = cursor.getLong(0);
                if (Logger.isDebug) {
                    Logger.debug("ProfilersTbl", "nextId=" + nextId);
                }

                profilesIds.add(nextId);
            }
        } catch (Exception e) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Error getProfilers", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return profilesIds;
    }


    /**
     * The cursor must be positioned on a row fetched with the allColumns projection, because
     * values are read by index in exactly that order rather than by column name. Integer flags
     * become booleans only when they equal 1, so any other stored value reads as false.
     */
    public static Profile readProfile(Cursor cursor) {
        int idx = 0;
        int profileId = cursor.getInt(idx++);
        int statusId = cursor.getInt(idx++);
        int statusType = cursor.getInt(idx++);

        int isActive = cursor.getInt(idx++);

        String startTime = cursor.getString(idx++);
        String endTime = cursor.getString(idx++);
        String startDate = cursor.getString(idx++);
        String endDate = cursor.getString(idx++);

        int needAlarm = cursor.getInt(idx++);
        int isRepeat = cursor.getInt(idx++);

        int repeat0 = cursor.getInt(idx++);
        int repeat1 = cursor.getInt(idx++);
        int repeat2 = cursor.getInt(idx++);
        int repeat3 = cursor.getInt(idx++);
        int repeat4 = cursor.getInt(idx++);
        int repeat5 = cursor.getInt(idx++);
        int repeat6 = cursor.getInt(idx++);

        int isDefault = cursor.getInt(idx++);
        int repeatMonthly = cursor.getInt(idx++);
        int repeatYearly = cursor.getInt(idx++);

        int lastRunId = cursor.getInt(idx++);
        int workingNow = cursor.getInt(idx++);
        int senderType = cursor.getInt(idx++);
        // Decoded inline because, unlike the other flags, it is passed to a setter as a boolean at
        // once.
        boolean isTemporary = (cursor.getInt(idx++) == 1);


        // The constructor takes the core schedule and flags; repeat days, run id, working state,
        // sender type and temporary flag are applied afterwards through setters.
        Profile profile = new Profile(profileId, statusId, statusType, startTime,
                endTime, startDate, endDate,
                isActive == 1, needAlarm == 1, isRepeat == 1, isDefault == 1);

        // Argument order follows repeat_0 through repeat_6, which putRepeatValues writes from
        // isRepeatDay(0) to isRepeatDay(6).
        profile.setRepeatDays(
                repeat0 == 1,
                repeat1 == 1,
                repeat2 == 1,
                repeat3 == 1,
                repeat4 == 1,
                repeat5 == 1,
                repeat6 == 1);
        profile.setRepeatMonthly(repeatMonthly == 1);
        profile.setRepeatYearly(repeatYearly == 1);
        profile.setRunId(lastRunId);
        profile.setWorkingNow(workingNow == 1);
        profile.setSenderType(senderType);
        profile.setTemporary(isTemporary);
        return profile;
    }

    /**
     * Clears both flags on every row, including default and temporary ones; onDataRestored
     * performs the same update.
     */
    public void setAllNotActive() {
        try {
            ContentValues values = new ContentValues();
            values.put("is_active", false);
            values.put("working_now", false);
            int rows = database.update("profilers", values,
                    null, null);

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "setAllNotActive count=" + rows);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "setAllNotActive exception : " + ex.toString());
            }
        }
    }


    /**
     * Changes only is_active; working_now keeps its value. An id with no row updates nothing and
     * raises no error.
     */
    public void setProfileActive(int profileId, boolean active) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_active", active);
            database.update("profilers", values, whereId,
                    new String[]{String.valueOf(profileId)});

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "update profile id " + profileId + " active state to " + active);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "Set active profile exception : " + ex.toString());
            }
        }
    }

    /**
     * Sets is_active and working_now to 0 on every row with no where clause; the rows themselves
     * are kept.
     */
    public void onDataRestored() {
        try {
            ContentValues values = new ContentValues();
            values.put("is_active", false);
            values.put("working_now", false);
            int rows = database.update("profilers", values,
                    null, null);

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "turnOffAllProfiles count=" + rows);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "Set active profile exception : " + ex.toString());
            }
        }
    }


    /**
     * Changes only working_now on the given row and leaves is_active as it is.
     */
    public void setWorkingNow(int profileId, boolean workingNow) {
        try {
            ContentValues values = new ContentValues();
            values.put("working_now", workingNow);
            database.update("profilers", values, whereId,
                    new String[]{String.valueOf(profileId)});

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "update profile id " + profileId + " workingNow=" + workingNow);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "Set active profile exception : " + ex.toString());
            }
        }
    }


    /**
     * Turns off (is_active and working_now 0) every profile of this status type, default and
     * temporary ones too, when the feature of that type is switched off. The rows stay.
     */
    public void disableProfilesByType(int statusType) {
        try {
            ContentValues values = new ContentValues();
            values.put("is_active", false);
            values.put("working_now", false);
            int rows = database.update("profilers", values, "status_type" + "=?",
                    new String[]{String.valueOf(statusType)});

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "disableProfilesByType statusType=" + statusType + " rows=" + rows);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "disableProfilesByType exception : " + ex.toString());
            }
        }
    }

    /**
     * Deletes profiles through the statuses table: a row goes when its status_id belongs to a
     * status whose type is statusType. It does not check the profile's own status_type column. The
     * int is written into the SQL text, so no bind arguments are passed.
     */
    public void deleteProfilesByStatusType(int statusType) {
        String where = "status_id" + " IN ( SELECT id from " + "statuses"
                + " where type = " + statusType + " )";
        try {
            int r = database.delete("profilers", where, null);

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "update profile where=" + where + " raws=" + r);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "Set active profile exception : " + ex.toString());
            }
        }
    }

    /**
     * The increment happens inside one UPDATE statement, so no separate read is needed, and a row
     * that has never run goes from its default 0 to 1. There is no try/catch here, so an SQL error
     * reaches the caller.
     */
    public void incrementRunId(long profileId) {

        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "incrementRunId profileId=" + profileId);
        }

        String sql = "UPDATE " + "profilers" + " SET "
                + "last_run_id" + "=" + "last_run_id" + "+1" + " WHERE "
                + "_id" + "=?";

        database.execSQL(sql, new String[]{String.valueOf(profileId)});
    }


    /**
     * An id of -1 marks an unsaved profile, which is inserted with createProfile. Any other id
     * rewrites the schedule, flags, status and sender type of that row. working_now, is_temporary
     * and last_run_id are not written on this path, so they keep their stored values.
     */
    public void updateProfile(Context context, Profile profile) {
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "saveSendTimeAndActivate : " + profile.describeProfile());
        }

        if (profile.getProfileId() == -1) {
            createProfile(profile);

        } else {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "update existing profile");
            }

            ContentValues values = new ContentValues();

            values.put("status_id", profile.getStatusId());
            values.put("status_type", profile.getStatusType());
            values.put("is_active", profile.isActive());
            values.put("need_alarm", profile.hasAlarm());
            putRepeatValues(values, profile);
            putTimeValues(values, profile);
            values.put("repeat_monthly", profile.isRepeatMonthly());
            values.put("repeat_yearly", profile.isRepeatYearly());
            values.put("is_default", profile.isDefault());
            values.put("sender_type", profile.getSenderType());

            database.update("profilers", values, whereId,
                    new String[]{String.valueOf(profile.getProfileId())});
        }
    }

    /**
     * When a default row exists, every row with is_default set is pointed at statusId. Otherwise a
     * new default is inserted. For example, with no default row and statusId 4,
     * insertDefaultProfile adds a row built by Profile.createProfile(4, 1).
     */
    public void setDefaultProfileStatus(int statusId) {
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "setDefaultProfileStatus statusId=" + statusId);
        }

        long defaultProfileId = getDefaultProfileId();
        if (defaultProfileId > -1) {
            ContentValues values = new ContentValues();
            values.put("status_id", statusId);
            database.update("profilers", values, whereDefault, null);

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "update current defailt profile to statusId=" + statusId);
            }
        } else {
            // create new
            insertDefaultProfile(database, statusId);
        }
    }


    /**
     * Returns the new _id, or -1 when insert reports failure or an exception is caught. Any id
     * already set on the profile is not written, because buildContentValues leaves out _id.
     */
    public long createProfile(Profile profile) {
        long newProfileId = -1;


        try {
            ContentValues values = buildContentValues(profile);

            newProfileId = database.insert("profilers", null, values);
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "create profile id=" + newProfileId);
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "Create New Profile exception : " + ex.toString());
            }
        }

        return newProfileId;
    }

    /**
     * Writes every column except _id and last_run_id, so inserted rows get an autoincremented id
     * and the schema default of 0 for last_run_id. Booleans are put as Boolean values and stored
     * by SQLite as 1 or 0.
     */
    private static ContentValues buildContentValues(Profile profile) {
        ContentValues values = new ContentValues();

        values.put("status_id", profile.getStatusId());
        values.put("status_type", profile.getStatusType());
        values.put("is_active", profile.isActive());
        values.put("need_alarm", profile.hasAlarm());
        values.put("repeat_monthly", profile.isRepeatMonthly());
        values.put("repeat_yearly", profile.isRepeatYearly());
        putRepeatValues(values, profile);
        putTimeValues(values, profile);
        values.put("is_default", profile.isDefault());

        values.put("sender_type", profile.getSenderType());
        values.put("is_temporary", profile.isTemporary());
        values.put("working_now", profile.isWorkingNow());
        return values;
    }

    /**
     * Day index n maps to column repeat_n for n from 0 to 6, the same order readProfile passes to
     * setRepeatDays. is_repeat comes from isRepeatWeekly.
     */
    private static void putRepeatValues(ContentValues values, Profile profile) {
        values.put("repeat_0", profile.isRepeatDay(0));
        values.put("repeat_1", profile.isRepeatDay(1));
        values.put("repeat_2", profile.isRepeatDay(2));
        values.put("repeat_3", profile.isRepeatDay(3));
        values.put("repeat_4", profile.isRepeatDay(4));
        values.put("repeat_5", profile.isRepeatDay(5));
        values.put("repeat_6", profile.isRepeatDay(6));
        values.put("is_repeat", profile.isRepeatWeekly());
    }

    /**
     * Time and date strings are stored as given; the schema declares varchar(8) for times and
     * varchar(16) for dates.
     */
    private static void putTimeValues(ContentValues values, Profile profile) {
        values.put("start_time", profile.getStartTime());
        values.put("start_date", profile.getStartDate());
        values.put("end_time", profile.getEndTime());
        values.put("end_date", profile.getEndDate());
    }

    /**
     * Removes the profile row, then asks the settings holder to delete entries for the same id,
     * using the context argument rather than the field. If the row delete throws, the settings
     * step is skipped, because both sit in the same try block.
     */
    public void deleteProfile(Context context, int id) {
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "deleteProfile id=" + id);
        }

        try {
            int rows = database.delete("profilers", whereId,
                    new String[]{String.valueOf(id)});

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "deleteProfile rows=" + rows);
            }
            DbHandler.getInstance(context).getSettingsHolder().deleteByProfileId(id);
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "Delete Profile exception : " + ex.toString());
            }
        }
    }

    public void deleteProfiles(ArrayList<Long> profileIds) {
        if (profileIds == null || profileIds.size() == 0) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "deleteProfilesArr : no profilers ids for delete. Return.");
            }
        }

        // The ids are joined into the SQL text instead of being bound as arguments. There is no
        // try/catch here, so a failing delete reaches the caller.
        String where = whereIdIn + DbHandler.joinIds(profileIds) + ")";

        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "deleteProfilesArr where=" + where);
        }

        int rows = database.delete("profilers", where, null);

        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "deleteProfilesArr : the number of rows affected=" + rows);
        }
    }

    /**
     * Removes every row with this status_id, default and temporary rows included.
     */
    public void deleteProfilesByStatus(int statusId) {
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "deleteProfilersByStatus statusId=" + statusId);
        }

        try {

            int rows = database.delete("profilers", whereStatusId,
                    new String[]{String.valueOf(statusId)});

            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "Deleted " + rows + " rows");
            }
        } catch (Exception ex) {
            if (Logger.isDebug) {
                Logger.error("ProfilersTbl", "Delete Profile exception : " + ex.toString());
            }
        }
    }


    /**
     * The millisecond value is split into calendar fields in the device's default time zone.
     * Time.month counts from 0, so March is 2. The day, month and year are formatted by
     * ScheduleUtils and written to start_date; start_time is not changed.
     */
    public void updateStartTime(int profileId, long time) {
        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "saveStartTime id=" + profileId + " timeMillis=" + (new Date(time).toString()));
        }

        Time senderTime = new Time();
        senderTime.set(time);

        ContentValues values = new ContentValues();
        values.put("start_date",
                ScheduleUtils.formatHourMinuteSecond(senderTime.monthDay, senderTime.month, senderTime.year));

        database.update("profilers", values, whereId,
                new String[]{String.valueOf(profileId)});

        if (Logger.isDebug) {
            Logger.debug("ProfilersTbl", "saveSendTimeAndActivate : profile id " + profileId
                    + " senderTime " + senderTime.format2445());
        }
    }

    /**
     * Returns the _id of the first row with is_default set, or -1 when there is none or the query
     * fails; setDefaultProfileStatus relies on this -1 to choose between update and insert.
     */
    public int getDefaultProfileId() {
        Cursor cursor = null;
        int id = -1;
        try {
            cursor = database.query("profilers", idColumns, whereDefault,
                    null, null, null, null);


            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
                if (Logger.isDebug) {
                    Logger.debug("ProfilersTbl", "DefaultProfileId id=" + id);
                }
            }
        } catch (Exception e) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "getDefaultProfileId exception : " + e.toString(), e);
            }
            id = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Same lookup as getDefaultProfileId, but returns the status_id of the first default row, or
     * -1.
     */
    public int getDefaultProfileStatusId() {
        Cursor cursor = null;
        int id = -1;
        try {
            cursor = database.query("profilers", statusIdColumns, whereDefault,
                    null, null, null, null);


            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
                if (Logger.isDebug) {
                    Logger.debug("ProfilersTbl", "DefaultProfileStatusId id=" + id);
                }
            }
        } catch (Exception e) {
            if (Logger.isDebug) {
                Logger.debug("ProfilersTbl", "DefaultProfileStatusId exception : " + e.toString(), e);
            }
            id = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }
}

/*
 * Stores timestamped log lines in the logs table and can dump them to a text file on storage. The
 * constructor counts rows once and addLog keeps that count up to date in memory. Once the count
 * reaches 20000, addLog trims the oldest entries before inserting, so the table stays bounded.
 * flashDbToFile writes every row as a date and text line and reports the outcome through
 * About.notifyAboutUi.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.callsautoresponder.screen.About;
import com.zalneren.resources.StringResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTable {
    public static final String[] COLUMNS = new String[] { "date", "logs" };
    private SQLiteDatabase database;
    /**
     * In-memory row count; the constructor, addLog and trimOldLogs update it.
     */
    private int recordCount;
    private static final int MIN_RECORD_COUNT = 20000;
    /**
     * Number of oldest dates removed per trim; at 20000 rows a trim leaves about 19950 before the
     * new row goes in.
     */
    private static final int RECORDS_TO_DELETE_COUNT = 50;

    /**
     * Constructor of this class
     *
     * @param database we work with
     */
    public LogTable(SQLiteDatabase database) {
        this.database = database;
        this.recordCount = countRows();

    }

    /**
     * Save Log into table together with the current time.
     */
    public void addLog(String data) {
        // check size; if number of records too high, delete some
        if (recordCount>=MIN_RECORD_COUNT) {
             // Runs before the insert, so the check uses rows written so far; the trim also
             // recounts from the table.
             trimOldLogs();
        }
        insertLog(data);
        recordCount++;
    }

    public Cursor queryLogs() {
        return database.query("logs", COLUMNS, null, null, null, null, null);
    }

    public boolean flashDbToFile() {
        Cursor cursor = null;
        OutputStreamWriter out = null;
        try {
            File directory = FileUtils.getStorageDir("logs", -1);
            if (directory == null) {
                // Fallback path used when the storage helper gives no directory.
                directory = new File("/mnt/sdcard");
            }
            File file = new File(directory, "LemiLogs.txt");
            if (file.exists()) {
                file.delete();
            }
            // Any previous file was deleted above, so each dump replaces the old content rather
            // than appending to it.
            if (!file.createNewFile()) {
                About.notifyAboutUi(StringResources.flash_log_error);
                return false;
            }
            out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

            cursor = database.query("logs", COLUMNS, null,
                    null, null, null, null);
            if (cursor != null) {
                StringBuilder builder = new StringBuilder();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd MMM yy");
                long dateMs;
                while (cursor.moveToNext()) {
                    dateMs = cursor.getLong(0);
                    // The date is written with Date.toString, in the device's default zone and
                    // format.
                    builder.append(new Date(dateMs).toString())
                             .append(" ")
                             .append(cursor.getString(1))
                             .append(AppConfig.newline);
                    // Each row is written as soon as it is built and the builder cleared, so
                    // memory use does not grow with the table.
                    out.write(builder.toString());
                    builder.delete(0, builder.length());
                }
            }
            About.notifyAboutUi(StringResources.flash_log_sucess);
        } catch (Exception e) {
            Log.e("LemiLogs", "flashDbToFile exception=" + e.getMessage());
            About.notifyAboutUi(StringResources.flash_log_error);

            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (out != null) {
                try {
                    out.close();
                }catch (IOException e) { }
            }

        }

        return true;
    }

    /**
     *  Count HOW MANY rows there are.
     */
    private int countRows()
    {
        Cursor cursor = null;
        int total = 0;
        try {
            // Loads all rows only to read getCount; errors leave the total at 0.
            String sql = "SELECT  * FROM " + "logs";
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                total = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e("LemiLogs", "isDbSizeExidedMax Exception=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

    private void insertLog(String data) {
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("logs", data);
        database.insert("logs", null, values);
    }

    private void trimOldLogs() {
        String deleteQuery =
            "DELETE FROM "+ "logs" +
                    " WHERE " + "date" +
                    " IN (SELECT "+"date" +" FROM "+ "logs" +" ORDER BY "+"date"+" LIMIT "+RECORDS_TO_DELETE_COUNT+");";
        try {
            database.execSQL(deleteQuery);
        } catch (Exception e) {
            Log.e("LemiLogs", "deleteLogs Exception=" + e.getMessage());
        }

        // Recounted from the table rather than subtracted, since the delete may remove more than
        // 50 rows or fail.
        recordCount = countRows();
    }

    public void deleteAll() {
        Log.i("LemiLogs", "deleteAll");
        try {
            String sql = "DELETE FROM " + "logs";
            // recordCount is not reset here, so it keeps its old value until the next trim
            // recounts.
            database.execSQL(sql);
        } catch (Exception e) {
            Log.e("LemiLogs", "deleteAll Exception=" + e.getMessage());
        }
    }
}

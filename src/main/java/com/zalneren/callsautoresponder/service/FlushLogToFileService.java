/*
 * Writes the database log table out to a file through DbHandler whenever a job is queued with
 * enqueueFlushLog.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zalneren.callsautoresponder.db.DbHandler;

public class FlushLogToFileService extends JobIntentService {

    protected DbHandler database;

    public FlushLogToFileService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        database = DbHandler.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The intent's contents are ignored; every queued job causes one flush.
        database.getLogTable().flashDbToFile();
    }

    public static void enqueueFlushLog(Context context) {
        Intent intent = new Intent();
        // Sends an empty intent under fixed job id 1008, since the handler needs no parameters.
        enqueueWork(context, FlushLogToFileService.class, 1008, intent);
    }

}

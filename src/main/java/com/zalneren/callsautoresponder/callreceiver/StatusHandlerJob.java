/*
 * Runs the same StatusHandlerUtils processing as StatusHandler, but as queued JobIntentService
 * work without a foreground notification; callers add work through enqueue.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zalneren.logging.Logger;

public class StatusHandlerJob extends JobIntentService {

    private StatusHandlerUtils statusProcessor;

    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("StatusHandlerJob", "onCreate");

        appContext = getApplicationContext();
        // Created once per service instance and reused for all the work that instance handles.
        statusProcessor = new StatusHandlerUtils(appContext);

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Logger.debug("StatusHandlerJob", "onHandleWork");

        statusProcessor.handleIntent(intent);
    }

    /**
     * JobIntentService requires one fixed job id per service class, and every enqueue call uses
     * this value.
     */
    private static final int JOB_ID = 1004;

    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, StatusHandlerJob.class, JOB_ID, intent);
    }

}

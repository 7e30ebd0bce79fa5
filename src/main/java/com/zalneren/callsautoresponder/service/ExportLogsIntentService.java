/*
 * Exports sent-message logs to a file on a JobIntentService worker. enqueueExportLogs packs the
 * file name, detail flag, profile id and run id into an "export_log" intent, and onHandleWork
 * hands them to the sending-messages table. The static inProgress flag stays true while an export
 * runs, and the static progressListener receives progress through sendProgressBroadcast until
 * onDestroy clears it.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ExportLogsIntentService extends JobIntentService {

    /**
     * Static so isInProgress can be asked without a service instance; it is reset to false after
     * every handled intent.
     */
    private static boolean inProgress;

    static ProgressListener progressListener;

    private Context context;

    public ExportLogsIntentService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (Logger.enabled) {
            Logger.debug("ExportLogsIntentService", "onHandleIntent action=" + action);
        }

        if ("export_log".equals(action)) {
            inProgress = true;

            final String fileName = intent.getStringExtra("fileName");
            final boolean isDetails = intent.getBooleanExtra("isDetailLog", false);
            // profileId and runId default to -1 when absent, and that value is passed on to
            // exportSentLogs unchanged.
            final long paramProfileId = intent.getLongExtra("profileId", -1);
            final int paramRunId = intent.getIntExtra("runId", -1);

            if (Logger.enabled) {
                Logger.debug("ExportLogsIntentService", "exportSentLogs fileName=" + fileName + " isDetails=" + isDetails + " profileId=" + paramProfileId + " runId=" + paramRunId);
            }

            // Blocks until the export returns; progress is reported through an
            // ExportProgressListener built around this service.
            DbHandler.getInstance(context).getSendingMessagesTable().exportSentLogs(fileName, isDetails, paramProfileId, paramRunId, new ExportProgressListener(this));

            if (Logger.enabled) {
                Logger.debug("ExportLogsIntentService", "exportSentLogs finished.");
            }
        }
        inProgress = false;
    }

    public static boolean isInProgress() {
        if (Logger.enabled) {
            Logger.debug("ExportLogsIntentService", "inProgress=" + inProgress);
        }

        return inProgress;
    }

    public static void setProgressListener(ProgressListener listener) {
        if (Logger.enabled) {
            Logger.debug("ExportLogsIntentService", "addUiProgressListener listener=" + listener);
        }
        ExportLogsIntentService.progressListener = listener;
    }

    public static void clearProgressListener() {
        if (Logger.enabled) {
            Logger.debug("ExportLogsIntentService", "removeUiProgressListener");
        }
        ExportLogsIntentService.progressListener = null;
    }

    /**
     * A no-op when no listener is registered.
     */
    void sendProgressBroadcast(int progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    /**
     * The keys written here ("fileName", "isDetailLog", "profileId", "runId") must match those
     * read in onHandleWork.
     */
    public static void enqueueExportLogs(Context context, String fileName, boolean isDetails, long profileId, int runId) {
        if (Logger.enabled) {
            Logger.debug("ExportLogsIntentService", "exportGeneralLogs");
        }

        Intent intent = new Intent();
        intent.putExtra("fileName", fileName);
        intent.putExtra("isDetailLog", isDetails);
        intent.putExtra("profileId", profileId);
        intent.putExtra("runId", runId);
        intent.setAction("export_log");
        enqueueIntent(context, intent);
    }

    private static void enqueueIntent(Context context, Intent intent) {
        // Job id 1009 is fixed for this class.
        enqueueWork(context, ExportLogsIntentService.class, 1009, intent);
    }

    @Override
    public void onDestroy() {
        context = null;
        progressListener = null;

        super.onDestroy();
    }
}

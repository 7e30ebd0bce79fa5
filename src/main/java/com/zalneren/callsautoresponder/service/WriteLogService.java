/*
 * writeLog puts a string in the log_string extra and starts this IntentService, as a foreground
 * service from Android O on. onCreate fetches the DbHandler and NotificationHandler singletons and
 * calls startForeground when showDebugNotification returns a notification. onHandleIntent then
 * appends each string to the log table on the worker thread, one intent at a time.
 */
package com.zalneren.callsautoresponder.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalneren.callsautoresponder.callreceiver.ForegroundNotification;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.db.DbHandler;

public class WriteLogService extends IntentService {

    private Context appContext;

    protected DbHandler dbHandler;

    protected NotificationHandler notificationHandler;

    public WriteLogService() {
        super("WriteLogService");
    }

    /**
     * Lets subclasses choose the worker thread name; they inherit the protected handlers set in
     * onCreate.
     */
    public WriteLogService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        dbHandler = DbHandler.getInstance(appContext);
        notificationHandler = NotificationHandler.getInstance(appContext);

        ForegroundNotification foregroundNotification = notificationHandler.showDebugNotification();
        if (foregroundNotification != null) {
            startForeground(foregroundNotification.getId(), foregroundNotification.getNotification());
        }

    }

    /**
     * Starts this service to store the given string in the log table.
     *
     * @see IntentService
     */
    public static void writeLog(Context context, String str) {
        // A null context returns without starting anything, so that log string is lost.
        if(context==null) {
            return;
        }
        final Intent intent = new Intent(context, WriteLogService.class);
        intent.putExtra("log_string", str);
        startLogService(context, intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String str = intent.getStringExtra("log_string");

        dbHandler.getLogTable().addLog(str);
    }


    public static void startLogService(Context context, Intent intent) {
        // startForegroundService exists only from API 26, so older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}

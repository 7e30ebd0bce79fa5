/*
 * Handles status intents in an IntentService, passing each one on its worker thread to a
 * StatusHandlerUtils built from the application context. The service posts the refresh
 * notification and enters the foreground in onCreate, before any intent is handled. A
 * background-priority HandlerThread is started in onCreate and quit in onDestroy, so its lifetime
 * matches the service's.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Process;

import com.zalneren.logging.Logger;

public class StatusHandler extends IntentService {

    private StatusHandlerUtils statusProcessor;
    private HandlerThread thread;

    public StatusHandler() {
        super("StatusHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Logger.DEBUG)   Logger.debug("StatusHandler", "onCreate");
        thread = new HandlerThread("StatusHandler", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Context appContext = getApplicationContext();

        statusProcessor = new StatusHandlerUtils(appContext);

        ForegroundNotification foregroundNotification = NotificationHandler.getInstance(appContext).showRefreshNotification();
        if (foregroundNotification != null) {
            startForeground(foregroundNotification.getId(), foregroundNotification.getNotification());
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug("StatusHandler", "onHandleIntent");
        // Intents are delivered one at a time, so the processor never sees two at once from this
        // service.
        statusProcessor.handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        Logger.debug("StatusHandler", "onDestroy");
        thread.quit();
        super.onDestroy();
    }

}

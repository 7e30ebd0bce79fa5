/*
 * Routes all logging through write. write prints to android.util.Log and, when storing is on,
 * hands the same text with its tag prefixed to WriteLogService. init must run first: until then
 * storeLogs and every public flag are false, so output goes only to Logcat. The log, debug,
 * verbose, info, warn and error overloads differ only in priority and in whether a Throwable's
 * stack trace is appended.
 */
package com.zalneren.logging;

import android.content.Context;
import android.util.Log;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.service.WriteLogService;

/**
 * The app's one logger. Every line goes to android.util.Log; while debug mode is on
 * ("send_server_log") the flags below are set, and with "db_server_log" the line is also stored
 * in the log table through WriteLogService, which the flush, export and upload read.
 */
public final class Logger {

    /** Each caller reads one of these names; all follow the debug state. */
    public static boolean enabled, DEBUG, isDebug, IS_DEBUG, LOG, debugEnabled, log, debug;

    /**
     * Holds the application context, so WriteLogService can be called from any caller without
     * keeping an Activity alive.
     */
    private static Context context;
    private static boolean storeLogs;

    private Logger() {
    }

    /** Reads the debug state from the settings; called at start and when debug mode changes. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        boolean on = AppConfig.sendServerLogEnabled(context);
        // One chained assignment keeps all eight flags equal; setting one alone elsewhere would
        // make callers that read different names disagree.
        enabled = DEBUG = isDebug = IS_DEBUG = LOG = debugEnabled = log = debug = on;
        // Storing needs both switches: debug mode on and db_server_log true. Turning debug mode
        // off and calling init again stops storing.
        storeLogs = on && SettingsHandler.getInstance(context).getBoolean("db_server_log", false);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable e) {
        write(Log.DEBUG, tag, msg, e);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable e) {
        write(Log.DEBUG, tag, msg, e);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable e) {
        write(Log.ERROR, tag, msg, e);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void logException(String tag, String msg, Throwable e) {
        write(Log.ERROR, tag, msg, e);
    }

    private static void write(int priority, String tag, String msg, Throwable e) {
        // The trace follows the message after a newline, so both Logcat and the stored line carry
        // it.
        String text = e == null ? msg : msg + '\n' + Log.getStackTraceString(e);
        Log.println(priority, tag, text);
        if (storeLogs) {
            WriteLogService.writeLog(context, tag + ": " + text);
        }
    }
}

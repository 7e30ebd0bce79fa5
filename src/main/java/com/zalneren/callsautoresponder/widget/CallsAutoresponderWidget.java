/*
 * Builds one RemoteViews for the widget from the database and StatusHandlerUtils, and pushes it
 * either when the system calls onUpdate or when updateWidget is called. getCurrentStatusName
 * decides the content: null gives the no-status text and hides the count, while a name gives the
 * formatted status and the reply count. OneStatusWidget reuses update, getCurrentStatusName and
 * openShortStatus.
 */
package com.zalneren.callsautoresponder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.zalneren.callsautoresponder.R;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.screen.ShortStatus;
import com.zalneren.resources.StringResources;

/**
 * Home-screen widget with the current responder status and the number of replies sent while it
 * runs. StatusHandlerUtils calls updateWidget when a responder starts or stops and after each
 * counted reply. A tap opens ShortStatus.
 */
public class CallsAutoresponderWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every instance gets the same views, since nothing in them depends on the widget id.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    public static void updateWidget(Context context) {
        // Unlike onUpdate, this finds the placed instances itself through update, so it can be
        // called from outside the widget with only a Context.
        update(context, CallsAutoresponderWidget.class, buildViews(context));
    }

    private static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_calls_autoresponder);
        String statusName = getCurrentStatusName(context);
        if (statusName == null) {
            views.setTextViewText(R.id.widget_status_text, context.getString(R.string.widget_no_status));
            views.setViewVisibility(R.id.widget_count_text, View.GONE);
        } else {
            // The placeholder is swapped with String.replace, not String.format, so every literal
            // "%s" is replaced and any other format signs stay as they are.
            views.setTextViewText(R.id.widget_status_text,
                    context.getString(StringResources.widget_status).replace("%s", statusName));
            String count = String.valueOf(StatusHandlerUtils.getRespondCounter(context));
            views.setTextViewText(R.id.widget_count_text,
                    context.getString(StringResources.sent_messages_count_txt).replace("%s", count));
            views.setViewVisibility(R.id.widget_count_text, View.VISIBLE);
        }
        // The tap target is set in both branches, so the widget opens ShortStatus even when no
        // status is shown.
        views.setOnClickPendingIntent(R.id.widget_root, openShortStatus(context));
        return views;
    }

    /**
     * Pushes the views to every placed instance of the given widget class; nothing happens when
     * none is placed.
     */
    static void update(Context context, Class<?> widgetClass, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return;
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, widgetClass));
        if (ids != null && ids.length > 0) {
            manager.updateAppWidget(ids, views);
        }
    }

    /**
     * Name of the running responder's status, or null when no responder profile is current.
     */
    static String getCurrentStatusName(Context context) {
        int profileId = StatusHandlerUtils.getCurrentProfileId(context);
        // An id of -1 means no responder profile is current, which leads to the null result.
        if (profileId == -1) return null;
        Profile profile = DbHandler.getInstance(context).getProfile(profileId, false);
        // A profile the database does not return, or one without a status, is shown the same way
        // as no profile.
        if (profile == null || profile.getStatus() == null) return null;
        return profile.getStatus().getName();
    }

    static PendingIntent openShortStatus(Context context) {
        Intent intent = new Intent(context, ShortStatus.class);
        // NEW_TASK is required because the activity is started from a widget, outside any
        // Activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, so older systems get just
            // FLAG_UPDATE_CURRENT.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with the same Intent gives both widgets one shared PendingIntent, which
        // FLAG_UPDATE_CURRENT keeps in step with this Intent.
        return PendingIntent.getActivity(context, 0, intent, flags);
    }
}

/*
 * Works like CallsAutoresponderWidget with a smaller layout. onUpdate or updateWidget builds views
 * that hold only the status name and the ShortStatus tap target. The status lookup, the push to
 * placed instances and the PendingIntent are all borrowed from that class.
 */
package com.zalneren.callsautoresponder.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.zalneren.callsautoresponder.R;

/**
 * Small home-screen widget with only the current responder status. StatusHandlerUtils calls
 * updateWidget when a responder starts or stops. A tap opens ShortStatus.
 */
public class OneStatusWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    public static void updateWidget(Context context) {
        // Looks up only this class's placed instances, so when only the larger widget is placed
        // this does nothing.
        CallsAutoresponderWidget.update(context, OneStatusWidget.class, buildViews(context));
    }

    private static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_one_status);
        String statusName = CallsAutoresponderWidget.getCurrentStatusName(context);
        // The bare name is shown, not passed through the widget_status text, and no reply count is
        // read.
        views.setTextViewText(R.id.widget_status_text,
                statusName != null ? statusName : context.getString(R.string.widget_no_status));
        views.setOnClickPendingIntent(R.id.widget_root, CallsAutoresponderWidget.openShortStatus(context));
        return views;
    }
}

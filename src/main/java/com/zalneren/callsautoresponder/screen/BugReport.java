/*
 * Request screen that sends requests as type 2 and fills the shared header with the bug-report
 * text and icon.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;

public class BugReport extends Request {

    @Override
    protected void initRequestType() {
        requestType = 2;
    }

    @Override
    protected void bindHeader(TextView headerView, ImageView icon, Integer statusViewId) {
        statusViewId = StringResources.bug_report_title;
        headerView.setText(StringResources.bug_report_text);
        icon.setImageResource(DrawableRes.ic_menu_bug_report);
    }
}

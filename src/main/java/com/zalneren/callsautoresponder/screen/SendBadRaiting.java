package com.zalneren.callsautoresponder.screen;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;

/**
 * Uses requestType 3, which Request.sendRequest maps to "bug", and fills the header with the
 * bad-rating text and the bug-report image.
 */
public class SendBadRaiting extends Request {

    @Override
    protected void initRequestType() {
        requestType = 3;
    }

    @Override
    protected void bindHeader(TextView header, ImageView image, Integer iconRes) {
        iconRes = StringResources.bad_rating_title;
        header.setText(StringResources.bad_rating_text);
        image.setImageResource(DrawableRes.ic_menu_bug_report);
    }
}

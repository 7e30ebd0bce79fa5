/*
 * Specializes the Request screen with request type 1 and a header that shows the feature-request
 * text and icon.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;

public class FeatureRequest extends Request {

	@Override
	protected void initRequestType() {
		// Request type 1 is the value the Request base class reads from requestType for this
		// screen.
		requestType = 1;
	}

	@Override
	protected void bindHeader(TextView titleText, ImageView titleIcon, Integer titleId) {
		titleId = StringResources.request_feature_title;
		titleText.setText(StringResources.request_feature_text);
		titleIcon.setImageResource(DrawableRes.ic_menu_feature_request);
	}
}

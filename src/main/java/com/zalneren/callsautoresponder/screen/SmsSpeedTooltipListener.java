/*
 * Shows the SMS speed limits tooltip on each click, passing the sendSmsTooltip view to
 * Settings.showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class SmsSpeedTooltipListener implements View.OnClickListener {
	
	final Settings settings;
	
	SmsSpeedTooltipListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.showTooltip(settings.sendSmsTooltip, StringResources.sms_speed_limits_tooltip);
	}
}

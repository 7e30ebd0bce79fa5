/*
 * Shows the ignore description tooltip on every click, passing the ignoreTooltip view to
 * Settings.showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class IgnoreTooltipListener implements View.OnClickListener {
	
	final Settings settings;
	
	IgnoreTooltipListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.showTooltip(settings.ignoreTooltip, StringResources.ignore_desc);
	}
}

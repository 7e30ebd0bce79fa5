/*
 * Shows the status-dependent description tooltip on every click, passing the statusTooltip view to
 * Settings.showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class StatusTooltipListener implements View.OnClickListener {
	
	final Settings settings;
	
	StatusTooltipListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.showTooltip(settings.statusTooltip, StringResources.status_dependent_desc);
	}
}

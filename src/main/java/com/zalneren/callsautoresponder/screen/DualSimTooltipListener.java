/*
 * Shows the dual SIM description as a tooltip on each click, passing the dualSimTooltip view to
 * Settings.showTooltip.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class DualSimTooltipListener implements View.OnClickListener {
	
	final Settings settings;
	
	DualSimTooltipListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.showTooltip(settings.dualSimTooltip, StringResources.dual_sim_desc);
	}
}

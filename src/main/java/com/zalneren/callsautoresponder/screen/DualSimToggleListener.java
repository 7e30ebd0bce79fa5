/*
 * Shows or hides the dual SIM number view to match the checkbox on each click, and copies the
 * checkbox state into dualSimMode.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class DualSimToggleListener implements View.OnClickListener {
	
	final Settings settings;
	
	DualSimToggleListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		settings.dualSimNumberView.setVisibility(settings.dualSimCheck.isChecked() ? View.VISIBLE : View.GONE);
		settings.dualSimMode = settings.dualSimCheck.isChecked();
		
		// Only switching the mode on shows the warning dialog; switching it off just hides the
		// number view.
		if (settings.dualSimMode) {
			MessageDialog msgDialog = MessageDialog.newInstanceWithTwoButtons(84, 
					StringResources.warning_title, StringResources.dual_sim_warning_description, StringResources.btn_ok, 0);
			msgDialog.show(settings.getSupportFragmentManager(), "dual_sim_settins_dialog");
		}
	}
}

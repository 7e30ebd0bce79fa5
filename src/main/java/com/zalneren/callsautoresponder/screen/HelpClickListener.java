/*
 * Handles the help button: offers the helper submenu titled with the help menu string, and opens
 * the Help screen only if no submenu was shown.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

import com.zalneren.resources.StringResources;

class HelpClickListener implements View.OnClickListener {

	final MainActivity activity;

	HelpClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		String menuTitle = activity.getResources().getString(StringResources.menu_help);
		// The boolean result decides the route: false falls through to starting Help.
		boolean showSubmenu = activity.showHelperSubmenu(menuTitle);
		if (!showSubmenu) {
			activity.startActivity(new Intent(activity.appContext, Help.class));
		}
	}
}

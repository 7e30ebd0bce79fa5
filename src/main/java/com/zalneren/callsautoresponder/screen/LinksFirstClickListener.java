package com.zalneren.callsautoresponder.screen;

import android.view.View;

/**
 * one of two listeners to handle click on page
 */
class LinksFirstClickListener implements View.OnClickListener {

	final Links links;

	LinksFirstClickListener(Links activity) {
		this.links = activity;
	}

	public void onClick(View v) {
		// Each click starts the Firebase UI sign-in flow on the owning screen.
		links.onVisitWebClick();
	}
}

package com.zalneren.callsautoresponder.screen;

import android.view.View;

/**
 * one of two listeners to handle click on page
 */
class LinksSecondClickListener
		implements View.OnClickListener {

	final Links links;

	LinksSecondClickListener(Links activity) {
		this.links = activity;
	}

	public void onClick(View v) {
		// Each click calls the login-success handler directly, with no sign-in step first.
		links.onCloseClick();
	}
}

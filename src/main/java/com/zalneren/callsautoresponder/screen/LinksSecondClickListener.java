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
		// Each click runs the owning screen's close handler.
		links.onCloseClick();
	}
}

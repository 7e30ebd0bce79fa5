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
		// Each click hands over to the owning screen's onVisitWebClick.
		links.onVisitWebClick();
	}
}

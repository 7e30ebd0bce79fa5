/*
 * Runnable that scrolls the Settings scrollView to its top through fullScroll with FOCUS_UP.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.ScrollView;

class ScrollToTopTask implements Runnable {

	final Settings settings;
	
	ScrollToTopTask(Settings settings) {
		this.settings = settings;
	}
	
	@Override
	public void run() {
		settings.scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
}

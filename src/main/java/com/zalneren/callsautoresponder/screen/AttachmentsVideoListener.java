package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class AttachmentsVideoListener implements View.OnClickListener {
	final AttachmentsChooser chooser;
	
	AttachmentsVideoListener(AttachmentsChooser chooser) {
		this.chooser = chooser;
	}
	
	@Override
	public void onClick(View v) {
		// The third argument marks the media kind: 1 is video, 2 image, 3 audio.
		chooser.openChooser("video/*", chooser.getString(StringResources.select_video), 1);
	}
}

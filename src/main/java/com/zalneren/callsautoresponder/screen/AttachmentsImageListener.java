package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class AttachmentsImageListener implements View.OnClickListener {
	final AttachmentsChooser chooser;
	
	AttachmentsImageListener(AttachmentsChooser chooser) {
		this.chooser = chooser;
	}
	
	@Override
	public void onClick(View v) {
		// The third argument marks the media kind: 2 is image, 1 video, 3 audio.
		chooser.openChooser("image/*", chooser.getString(StringResources.select_picture), 2);
	}
}

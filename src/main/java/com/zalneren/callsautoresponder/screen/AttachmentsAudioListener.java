package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;

class AttachmentsAudioListener implements View.OnClickListener {
	final AttachmentsChooser chooser;
	
	AttachmentsAudioListener(AttachmentsChooser chooser) {
		this.chooser = chooser;
	}
	
	@Override
	public void onClick(View v) {
		// The third argument marks the media kind: 3 is audio, 1 video, 2 image.
		chooser.openChooser("audio/*", chooser.getString(StringResources.select_audio), 3);
	}
}

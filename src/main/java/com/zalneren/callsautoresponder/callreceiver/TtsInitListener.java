/*
 * Waits for the text-to-speech engine in TextToSpeachService to finish setting up. On success, and
 * only if the service still holds an engine, it attaches a TtsProgressListener and asks the
 * service to speak its text, passing the start id this listener was built with. On failure it only
 * logs. TtsProgressListener later treats each utterance id as a service start id.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.speech.tts.TextToSpeech;

import com.zalneren.logging.Logger;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final TextToSpeachService service;

    private int startId;

    TtsInitListener(TextToSpeachService service, int startId) {
	this.service = service;
	this.startId = startId;
    }

    @Override
    public void onInit(int status) {
	if (Logger.DEBUG) {
	    Logger.log(TextToSpeachService.class.getSimpleName(), "onInit status=" + status);
	}

	if (status == TextToSpeech.SUCCESS) {
	    if (Logger.DEBUG) {
		Logger.log(TextToSpeachService.class.getSimpleName(), "Initilization SUCCESS tts=" + service.tts);
	    }
	    // With no engine on the service, no progress listener is attached and nothing is spoken.
	    if (service.tts == null) {
		return;
	    }
	    int setListenerResult = service.tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
	    if (Logger.DEBUG) {
		Logger.error(TextToSpeachService.class.getSimpleName(), "setListenerResult=" + setListenerResult);
	    }
	    service.speakOut(service.text, startId);
	} else {
	    if (Logger.DEBUG) {
		Logger.error(TextToSpeachService.class.getSimpleName(), "Initilization Failed!");
	    }
	}
    }
}

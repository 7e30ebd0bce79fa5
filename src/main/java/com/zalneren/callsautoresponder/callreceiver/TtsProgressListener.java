/*
 * Stops the owning text-to-speech service when an utterance ends, whether it finished or failed; a
 * start is only logged. Each utterance id is parsed as an integer and passed to stopSelfResult.
 * The service therefore stops only if that id matches its most recent start id.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.speech.tts.UtteranceProgressListener;

import com.zalneren.logging.Logger;

class TtsProgressListener extends UtteranceProgressListener {

    final TtsInitListener owner;

    TtsProgressListener(TtsInitListener owner) {
	super();
	this.owner = owner;
    }

    @Override
    public void onStart(String utteranceId) {
	if (Logger.DEBUG) {
	    Logger.log(TextToSpeachService.class.getSimpleName(), "UtteranceProgressListener onStart utteranceId=" + utteranceId);
	}
    }

    @Override
    public void onError(String utteranceId) {
	if (Logger.DEBUG) {
	    Logger.log(TextToSpeachService.class.getSimpleName(), "UtteranceProgressListener onError utteranceId=" + utteranceId);
	}
	// A non-numeric utterance id makes parseInt throw NumberFormatException here, and the service
	// is not stopped.
	owner.service.stopSelfResult(Integer.parseInt(utteranceId));
    }

    @Override
    public void onDone(String utteranceId) {
	if (Logger.DEBUG) {
	    Logger.log(TextToSpeachService.class.getSimpleName(), "UtteranceProgressListener onDone utteranceId=" + utteranceId);
	}
	owner.service.stopSelfResult(Integer.parseInt(utteranceId));
    }
}

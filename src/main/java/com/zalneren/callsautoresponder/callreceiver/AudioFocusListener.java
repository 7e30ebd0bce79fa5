/*
 * Responds to audio-focus changes while RingerVolumeControl plays a notification sound. Focus gain
 * and duck-able losses are only logged. A full or transient loss checks the shared static player
 * RingerVolumeControl.mp, and if it is playing, requests full focus on the music stream again with
 * this same listener. A null player is only logged. Every exception in the loss branch is caught
 * and logged under debug, so none reaches the caller.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.media.AudioManager;

import com.zalneren.logging.Logger;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final RingerVolumeControl ringerControl;

    AudioFocusListener(RingerVolumeControl ringerControl) {
	this.ringerControl = ringerControl;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
	if (Logger.DEBUG) {
	    Logger.log("RingerVolumeControl", "---- AudioFocusChange : " + focusChange);
	}
	switch (focusChange) {
	case AudioManager.AUDIOFOCUS_GAIN:
	    if (Logger.DEBUG) {
		Logger.log("RingerVolumeControl", "---- AudioFocusChange : AUDIOFOCUS_GAIN");
	    }
	    break;

	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	    if (Logger.DEBUG) {
		Logger.log("RingerVolumeControl", "AudioFocusChange : AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
	    }
	    break;

	case AudioManager.AUDIOFOCUS_LOSS:
	    if (Logger.DEBUG) {
		Logger.log("RingerVolumeControl", "AudioFocusChange : AUDIOFOCUS_LOSS");
	    }
	    // falls through
	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	    try {
		if (Logger.DEBUG) {
		    Logger.log("RingerVolumeControl", "AudioFocusChange : AUDIOFOCUS_LOSS_TRANSIENT");
		}
		if (RingerVolumeControl.mp == null) {
		    if (Logger.DEBUG) {
			Logger.log("RingerVolumeControl", "AUDIOFOCUS mediaPlayer == null");
		    }
		} else {
		    try {
			if (RingerVolumeControl.mp.isPlaying()) {
			    // The result of this request is not checked. Because the listener is this same
			    // object, any later loss comes back here and asks for focus again.
			    RingerVolumeControl.am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		    } catch (IllegalStateException e) {
			if (Logger.DEBUG) {
			    Logger.error("RingerVolumeControl", "AUDIOFOCUS_LOSS_TRANSIENT IllegalStateException=" + e.getMessage());
			}
		    }
		}
	    } catch (Exception e) {
		if (Logger.DEBUG) {
		    Logger.log("RingerVolumeControl", "AUDIOFOCUS_LOSS_TRANSIENT Exception: " + e.getMessage());
		}
	    }
	    break;
	}
    }
}

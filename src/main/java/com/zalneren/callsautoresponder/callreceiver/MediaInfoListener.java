/*
 * Logs each info event from the notification player and returns false, which reports the event as
 * not handled. It changes no state.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.media.MediaPlayer;

import com.zalneren.logging.Logger;

class MediaInfoListener implements MediaPlayer.OnInfoListener {
    final RingerVolumeControl ringerControl;

    MediaInfoListener(RingerVolumeControl ringerControl) {
	this.ringerControl = ringerControl;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
	Logger.log("RingerVolumeControl", "-- mediaPlayer onInfo what=" + what + " extra=" + extra);
	return false;
    }
}

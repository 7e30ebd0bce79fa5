/*
 * Starts playback once asynchronous preparation finishes. It starts the shared static player
 * rather than the one passed in, and does nothing if that reference has been cleared in the
 * meantime.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.media.MediaPlayer;

import com.zalneren.logging.Logger;

class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final RingerVolumeControl ringerControl;

    MediaPreparedListener(RingerVolumeControl ringerControl) {
	this.ringerControl = ringerControl;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
	Logger.log("RingerVolumeControl", "-- mediaPlayer onPrepared");
	if (RingerVolumeControl.mp != null) {
	    RingerVolumeControl.mp.start();
	}
    }
}

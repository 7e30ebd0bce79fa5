/*
 * Handles a playback error with the same cleanup as completion. It releases the shared static
 * player and undoes the music-stream volume and ringer-mode changes when that stream was used. It
 * then tells MediaService the player is done and clears the static reference.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalneren.logging.Logger;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
    final Context context;

    final boolean useMusikStream;

    final RingerVolumeControl ringerControl;

    MediaErrorListener(RingerVolumeControl ringerControl, boolean useMusikStream, Context context) {
	this.ringerControl = ringerControl;
	this.useMusikStream = useMusikStream;
	this.context = context;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
	Logger.log("RingerVolumeControl", "-- mediaPlayer onError : what " + what + " extra " + extra);
	if (RingerVolumeControl.mp != null) {
	    RingerVolumeControl.mp.release();
	}
	if (useMusikStream) {
	    ringerControl.returnFromTmpVolumeAndRingerMode(context);
	}
	MediaService.finishMediaPlayer(context);
	RingerVolumeControl.mp = null;
	// Returning false marks the error as not handled. MediaPlayer then also calls the completion
	// listener, if one is set.
	return false;
    }
}

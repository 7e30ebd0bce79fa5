/*
 * Cleans up after notification playback ends. It releases the shared static player, not the one
 * passed in. It restores the music volume and ringer mode only when the sound was played on the
 * music stream. It then tells MediaService that playback is finished and clears the static
 * reference.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalneren.logging.Logger;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    final Context context;

    final boolean returnFromTmp;

    final RingerVolumeControl ringerControl;

    MediaCompletionListener(RingerVolumeControl ringerControl, boolean returnFromTmp, Context context) {
	this.ringerControl = ringerControl;
	this.returnFromTmp = returnFromTmp;
	this.context = context;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
	Logger.log("RingerVolumeControl", "-- mediaPlayer onCompletion. Return STREAM_MUSIC volume. Return RingerMode.");
	if (RingerVolumeControl.mp != null) {
	    RingerVolumeControl.mp.release();
	}
	if (returnFromTmp) {
	    ringerControl.returnFromTmpVolumeAndRingerMode(context);
	}
	MediaService.finishMediaPlayer(context);
	// The reference is cleared last, so isPlaying and stopNotification see no player from now on.
	RingerVolumeControl.mp = null;
    }
}

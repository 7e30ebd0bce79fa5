/*
 * Controls stream volumes and plays the default alarm, ringtone or notification sound. One lazily
 * created instance keeps the AudioManager, the settings and the shared MediaPlayer in static
 * fields, which the media and focus listeners also use. Ring and notification levels are kept
 * under settings keys, where -1 means nothing is saved. getVolumeAndSave records the device level,
 * setSilenceVolume sets a stream to zero, and restoreVolume puts the saved level back and clears
 * it. For music-stream playback, initMediaPlayer stores the ringer mode and music volume under tmp
 * keys and scales the level to the music range. returnFromTmpVolumeAndRingerMode undoes this after
 * playback.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.logging.Logger;

public class RingerVolumeControl {

    /**
     * This is the only notification player. initMediaPlayer sets it, and the stop, completion and
     * error paths release it and set it to null, so null means no player exists.
     */
    static MediaPlayer mp;

    /**
     * It stays null if getSystemService threw in the constructor. getVolume looks it up again when
     * it is null.
     */
    static AudioManager am;

    /**
     * Holds the context from the first getInstance call. notifyAlarm and stopNotification play and
     * restore with this one, not with a context passed later.
     */
    private static Context context;

    private static SettingsHandler settings;

    private static RingerVolumeControl instance;

    /**
     * Synchronized on the class, so concurrent first calls create a single instance.
     */
    public static synchronized RingerVolumeControl getInstance(Context context) {
	if (instance == null) {
	    instance = new RingerVolumeControl(context);
	}
	return instance;
    }

    private RingerVolumeControl(Context context) {
	RingerVolumeControl.context = context;
	settings = SettingsHandler.getInstance(RingerVolumeControl.context);
	try {
	    am = (AudioManager) RingerVolumeControl.context.getSystemService(Context.AUDIO_SERVICE);
	} catch (Exception e) {
	    Logger.warn(RingerVolumeControl.class.getSimpleName(), "Exception get audio service=" + e.getMessage());
	}
    }

    private synchronized int getVolume(Context context, int streamType, boolean detectVolumeFromSystem) {
	if (am == null) {
	    am = (AudioManager) RingerVolumeControl.context.getSystemService(Context.AUDIO_SERVICE);
	}
	// 7 is the fallback for both the current and the maximum level when no AudioManager is
	// available.
	int currentVolume = 7;
	if (am != null) {
	    currentVolume = am.getStreamVolume(streamType);
	}
	int maxVolume = 7;
	if (am != null) {
	    maxVolume = am.getStreamMaxVolume(streamType);
	}

	// With detection on and nothing saved, the device level is stored and returned. Otherwise the
	// saved value is returned, or -1 if none. Example: ring at 5 with nothing saved stores 5 and
	// returns 5, and the next call returns that 5 even if the device level has changed.
	if (detectVolumeFromSystem && !hasSavedVolume(context, streamType)) {
	    saveVolume(context, streamType, currentVolume);
	    if (Logger.DEBUG) {
		Logger.log(getClass().getSimpleName(), "---- getVolume from device " + currentVolume + " maxVolume=" + maxVolume + " for type "
		        + streamType);
	    }
	    return currentVolume;
	}

	int savedVolume = getSavedVolume(context, streamType);

	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- getVolume saved " + savedVolume + " maxVolume=" + maxVolume + " for type " + streamType);
	}

	return savedVolume;
    }

    private boolean hasSavedVolume(Context context, int streamType) {
	String volumeKey = getVolumeKey(streamType);
	int volume = settings.getInt(volumeKey, -1);
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- hasSavedVolume volume=" + volume + " for type " + streamType);
	}
	// restoreVolume writes -1, so -1 and anything below it count as no saved level.
	boolean hasVolume = volume > -1;
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- hasSavedVolume=" + hasVolume + " for type " + streamType);
	}
	return hasVolume;
    }

    public synchronized void saveVolume(Context context, int streamType, int streamVolume) {
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- saveVolume : " + streamVolume + " for type " + streamType);
	}
	String volumeKey = getVolumeKey(streamType);
	// Only ring and notification streams have a key, so levels for any other stream are never
	// stored.
	if (!TextUtils.isEmpty(volumeKey)) {
	    settings.saveInt(volumeKey, streamVolume, true);
	}
    }

    private int getTmpSavedRingerMode(Context context) {
	try {
	    // -1 means no mode is stored. Real ringer modes run from 0 (silent) to 2 (normal).
	    int ringerMode = settings.getInt("tmp_ringer_mode", -1);
	    Logger.log(getClass().getSimpleName(), "---- getTmpSavedRingerMode ringerMode=" + ringerMode);
	    return ringerMode;
	} catch (Exception e) {
	    Logger.log(getClass().getSimpleName(), "getTmpSavedRingerMode exception=" + e.getMessage());
	}
	return -1;
    }

    private void saveTmpRingerMode(Context context, int ringerMode) {
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- saveTmpRingerMode ringerMode=" + ringerMode);
	}
	settings.saveInt("tmp_ringer_mode", ringerMode, true);
    }

    private int getTmpSavedMusicVolume(Context context) {
	int volume = settings.getInt("tmp_music_volume", -1);
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- getTmpSavedMusicVolume musicVolume=" + volume);
	}
	return volume;
    }

    private void saveTmpMusicVolume(Context context, int streamVolume) {
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- saveTmpMusicVolume musicVolume=" + streamVolume);
	}
	settings.saveInt("tmp_music_volume", streamVolume, true);
    }

    public synchronized int getSavedVolume(Context context, int streamType) {
	String volumeKey = getVolumeKey(streamType);
	// Returns -1 for streams without a key, and for keys that were never saved or that
	// restoreVolume has cleared.
	if (!TextUtils.isEmpty(volumeKey)) {
	    int volume = settings.getInt(volumeKey, -1);
	    if (Logger.DEBUG) {
		Logger.log(getClass().getSimpleName(), "---- getSavedVolume : " + volume + " for type " + streamType);
	    }
	    return volume;
	}
	return -1;
    }

    public synchronized int getVolumeAndSave(Context context, int streamType) {
	// Detection is on, so the first call for a stream records the device level. Later calls return
	// that record until restoreVolume clears it.
	int streamVolume = getVolume(context, streamType, true);
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- getVolumeAndSave streamType=" + streamType + " streamVolume=" + streamVolume);
	}
	return streamVolume;
    }

    synchronized void setSilenceVolume(Context context, int streamType, int streamVolume) {
	Logger.log(getClass().getSimpleName(), "---- setSilenceVolume for type " + streamType + " old streamVolume=" + streamVolume);
	// Acts only when the caller's old level is above 0. A stream already at 0 is left as it is.
	if (streamVolume > 0) {
	    try {
		// On API level 12 the level is stepped down one unit at a time instead of being set
		// directly. Flags 0 show no volume UI and play no sound.
		if (CallsAutoresponderApplication.getApiLevel() == Build.VERSION_CODES.HONEYCOMB_MR1) {
		    stepStreamVolume(streamType, 0);
		} else {
		    am.setStreamVolume(streamType, 0, 0);
		}
	    } catch (Exception e) {
		Logger.log(getClass().getSimpleName(), "setSilenceVolume Exception=" + e.getMessage(), e);
	    }
	}
    }

    synchronized void restoreVolume(Context context, int streamType) {
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- restoreVolume for type " + streamType);
	}
	int streamVolume = getSavedVolume(context, streamType);
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- restoreVolume for type " + streamType + " to Volume " + streamVolume);
	}
	// Nothing happens when no level is saved. Otherwise the key is reset to -1 in finally, even if
	// setting the volume failed, so each saved level is restored at most once.
	if (streamVolume > -1) {
	    try {
		if (CallsAutoresponderApplication.getApiLevel() == Build.VERSION_CODES.HONEYCOMB_MR1) {
		    stepStreamVolume(streamType, streamVolume);
		} else {
		    am.setStreamVolume(streamType, streamVolume, 0);
		}
	    } catch (Exception e) {
		Logger.error(getClass().getSimpleName(), "---- SecurityException " + e.getMessage());
	    } finally {
		saveVolume(context, streamType, -1);
		if (Logger.DEBUG) {
		    Logger.log(getClass().getSimpleName(), "---- restoreVolume for type " + streamType + " finished.");
		}
	    }
	}
    }

    public synchronized void stopNotification(boolean returnFromTmpVolumeAndRingerMode) {
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- stopNotification");
	}
	try {
	    // Only a player that is playing right now is stopped. A player that is still preparing is
	    // left alone, and so are the tmp volume and mode.
	    if (mp != null && mp.isPlaying()) {
		mp.stop();
		mp.release();
		mp = null;
		if (returnFromTmpVolumeAndRingerMode) {
		    returnFromTmpVolumeAndRingerMode(context);
		}
	    }
	} catch (Exception e) {
	    if (Logger.DEBUG) {
		Logger.log(getClass().getSimpleName(), "---- stop notification error : " + e.getMessage(), e);
	    }
	}
    }

    /**
     * Notify with Alarm defiened volume
     */
    public synchronized void notifyAlarm(Context context, ForegroundNotification foregroundNotification) {
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- notifyAlarm ");
	}
	// Alarm has no settings key and detection is off, so this returns -1. notifyWithVolume only
	// logs that level. Playback uses the alarm stream at its current device volume, and skips the
	// music-stream swap.
	int streamVolume = getVolume(context, AudioManager.STREAM_ALARM, false);
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- notifyAlarm alarmVolume=" + streamVolume);
	}
	notifyWithVolume(RingerVolumeControl.context, streamVolume, AudioManager.STREAM_ALARM, RingtoneManager.TYPE_ALARM, true, false);
    }

    /**
     * Notify with Setting defiened volume
     */
    synchronized void notifyRinger(Context context, int streamType, int notificationType, boolean looping) {
	int savedVolume = getSavedVolume(context, streamType);
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- notify streamType=" + streamType + " ringerType=" + notificationType + " volume "
	            + savedVolume);
	}
	// Plays only when a positive level is saved. A stream with nothing saved (-1), or with a saved
	// 0, stays silent.
	if (savedVolume > 0) {
	    notifyWithVolume(context, savedVolume, streamType, notificationType, looping, true);
	}
    }

    synchronized void notifyWithVolume(Context context, int streamVolume, int streamType, int notificationType, boolean looping,
            boolean useMusikStream) {
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "---- notifyWithVolume savedVolume=" + streamVolume + " streamType=" + streamType
	            + " ringerType=" + notificationType + " looping=" + looping + " useMusikStream=" + useMusikStream);
	}

	try {
	    // Focus is requested on the music stream for every sound, with a new listener each time.
	    // The result is only logged, and playback starts either way.
	    int result = am.requestAudioFocus(new AudioFocusListener(this), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	    if (Logger.DEBUG) {
		Logger.log(getClass().getSimpleName(), "---- requestAudioFocus result : " + result);
	    }
	} catch (Exception e) {
	    Logger.error(getClass().getSimpleName(), "notifyWithVolume exception=" + e.getMessage());
	}

	initMediaPlayer(context, streamType, notificationType, looping, useMusikStream);
    }

    public boolean isPlaying() {
	return (mp != null && mp.isPlaying());
    }

    public void initMediaPlayer(Context context, int streamType, int notificationType, boolean looping, boolean useMusikStream) {
	if (useMusikStream) {
	    try {
		int ringerMode = am.getRingerMode();
		if (Logger.DEBUG) {
		    Logger.log(getClass().getSimpleName(), "---- initMediaPlayer ringerMode=" + ringerMode);
		}
		// Silent mode is switched to normal only on API level 11. The original mode is stored
		// either way.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
		    if (CallsAutoresponderApplication.getApiLevel() == Build.VERSION_CODES.HONEYCOMB) {
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		    }
		}
		// Stored on every call, so tmp_ringer_mode always holds the mode seen by this notification.
		saveTmpRingerMode(context, ringerMode);

		int streamMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		saveTmpMusicVolume(context, streamMusicVolume);
		int savedVolume = getSavedVolume(context, streamType);
		int maxMusicVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int maxStrVol = am.getStreamMaxVolume(streamType);
		// Scales the saved level from the target stream's range to the music range with integer
		// division. Example: a saved ring level of 5 out of 7, with a music maximum of 15, gives
		// 5*15/7 = 75/7 = 10.
		int nextVol = savedVolume * maxMusicVol / maxStrVol;
		if (Logger.DEBUG) {
		    Logger.log(getClass().getSimpleName(), "MAX for Music:" + maxMusicVol + " Max for Notification:" + maxStrVol + " result set Volume "
		            + nextVol);
		}
		// On API 12 the music level is moved step by step. Elsewhere it is set directly, and the
		// flag plays a feedback sound.
		if (CallsAutoresponderApplication.getApiLevel() == Build.VERSION_CODES.HONEYCOMB_MR1) {
		    adjustMusicStreamVolume(streamMusicVolume, nextVol);
		} else {
		    Logger.log(this.getClass().getSimpleName(), "setStreamVolume");
		    am.setStreamVolume(AudioManager.STREAM_MUSIC, nextVol, AudioManager.FLAG_PLAY_SOUND);
		}
	    } catch (Exception e) {
		Logger.error(getClass().getSimpleName(), "initMediaPlayer exception=" + e.getMessage());
	    }
	}

	// Uses the user's current default sound for this type. A null URI means no sound plays, and
	// only the music-stream changes are undone.
	Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(context, notificationType);
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "notificationUri : " + notificationUri);
	}
	if (notificationUri != null) {
	    try {
		if (mp != null) {
		    // Any earlier player is released first, so only one player exists at a time.
		    mp.release();
		}
		mp = new MediaPlayer();
		mp.setAudioStreamType(useMusikStream ? AudioManager.STREAM_MUSIC : streamType);
		mp.setDataSource(context, notificationUri);
		mp.setOnErrorListener(new MediaErrorListener(this, useMusikStream, context));
		mp.setOnPreparedListener(new MediaPreparedListener(this));
		mp.setOnInfoListener(new MediaInfoListener(this));
		mp.setLooping(looping);
		// prepareAsync returns at once, and MediaPreparedListener starts playback when preparation
		// is done. Completion or error later undoes the music-stream changes.
		mp.prepareAsync();
		mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		mp.setOnCompletionListener(new MediaCompletionListener(this, useMusikStream, context));

	    } catch (Exception e) {
		Logger.log(getClass().getSimpleName(), "-- Error play sound", e);
		// On any setup failure the player is dropped. For music-stream playback, the stored volume
		// and mode are also put back.
		if (mp != null) {
		    mp.release();
		    mp = null;
		}
		if (useMusikStream) {
		    returnFromTmpVolumeAndRingerMode(context);
		}
	    }
	} else {
	    if (useMusikStream) {
		returnFromTmpVolumeAndRingerMode(context);
	    }
	}
    }

    private void adjustMusicStreamVolume(int currentVolume, int nextVol) {
	Logger.log(this.getClass().getSimpleName(), "adjustMusicStreamVolume musicVolume=" + currentVolume + " setVolume=" + nextVol);
	// Moves the music stream one step per call toward nextVol, and reads the real level back after
	// each step. It stops once the level matches or after |current - next| steps. Example: going
	// from 3 to 7 raises at most 4 times. With equal levels, ADJUST_SAME still runs once, because
	// the do loop always runs at least once.
	int direction = AudioManager.ADJUST_SAME;
	if (currentVolume < nextVol) {
	    direction = AudioManager.ADJUST_RAISE;
	} else if (currentVolume > nextVol) {
	    direction = AudioManager.ADJUST_LOWER;
	}
	int count = Math.abs(currentVolume - nextVol);
	Logger.log(this.getClass().getSimpleName(), "adjustMusicStreamVolume direction=" + direction + " count=" + count);
	int realMusicVolume;
	do {
	    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, nextVol);
	    realMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	    Logger.log(this.getClass().getSimpleName(), "realMusicVolume=" + realMusicVolume);
	} while (--count > 0 && realMusicVolume != nextVol);
    }

    /**
     * Steps the given stream one unit at a time from its current level to targetVolume.
     */
    private void stepStreamVolume(int streamType, int targetVolume) {
	int currentVolume = am.getStreamVolume(streamType);
	// Equal levels give zero iterations, so nothing is adjusted. Example: going from 6 to 0 lowers
	// the stream six times.
	int direction = currentVolume < targetVolume ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
	for (int i = Math.abs(currentVolume - targetVolume); i > 0; i--) {
	    am.adjustStreamVolume(streamType, direction, 0);
	}
    }

    /**
     * Restores STREAM_MUSIC volume and Ringer Mode
     */
    final void returnFromTmpVolumeAndRingerMode(Context context) {
	if (Logger.DEBUG) {
	    Logger.log(getClass().getSimpleName(), "returnFromTmpVolumeAndRingerMode");
	}

	// A profile id of -1 ends the method without changing volume or mode, which the log below
	// treats as the status having been turned off.
	int currentProfileId = StatusHandlerUtils.getCurrentProfileId(context);
	if (currentProfileId == -1) {
	    if (Logger.DEBUG) {
		Logger.log(getClass().getSimpleName(),
		        "returnFromTmpVolumeAndRingerMode. Status was turned off in the ringing time. Return.");
	    }
	    return;
	}
	int streamMusicVolume = getTmpSavedMusicVolume(context);
	int currentStreamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	try {
	    // Steps the music volume back to the level initMediaPlayer stored under tmp_music_volume.
	    adjustMusicStreamVolume(currentStreamVolume, streamMusicVolume);
	    // Both branches set the ring stream to 0. Only outside API 12 is a stored silent ringer
	    // mode applied again.
	    if (CallsAutoresponderApplication.getApiLevel() == Build.VERSION_CODES.HONEYCOMB_MR1) {
		stepStreamVolume(AudioManager.STREAM_RING, 0);
	    } else {
		int tmpSavedRingerMode = getTmpSavedRingerMode(context);
		am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		if (tmpSavedRingerMode == AudioManager.RINGER_MODE_SILENT) {
		    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
	    }
	} catch (Exception e) {
	    Logger.error(getClass().getSimpleName(), "returnFromTmpVolumeAndRingerMode exception=" + e.getMessage());
	}
    }

    private String getVolumeKey(int streamType) {
	// Only ring and notification streams map to keys. Every other stream gets null, which
	// getSavedVolume and saveVolume treat as having no stored level.
	switch (streamType) {
	case AudioManager.STREAM_RING:
	    return "ringer_volume";
	case AudioManager.STREAM_NOTIFICATION:
	    return "sms_volume";
	default:
	    return null;
	}
    }
}

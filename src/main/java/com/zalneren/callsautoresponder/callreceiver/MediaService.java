/*
 * Runs media playback and vibration off the main thread. The static helpers send action intents to
 * this service, and onStartCommand turns each action into a numbered Message. MediaHandler
 * processes those messages on a dedicated HandlerThread that lives as long as the service.
 * onCreate builds the thread and the shared ringer, vibrator and notification helpers, and enters
 * the foreground when NotificationHandler supplies a notification; onDestroy quits the looper.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zalneren.logging.Logger;

public class MediaService extends Service {
	private Looper looper;
	private MediaHandler handler;
	private NotificationHandler notifier;
	/**
	 * These package-visible helpers are set in onCreate, which the system runs before any
	 * onStartCommand.
	 */
	VibratorController vibrationHelper;
	RingerVolumeControl audioHelper;
	Context context;

	@Override
	public void onCreate() {
		if (Logger.DEBUG)
			Logger.debug("MediaService", "MediaService onCreate");
		final int priorityValue = 10;
		HandlerThread thread = new HandlerThread("MediaService", priorityValue);
		thread.start();

		// getLooper waits until the started thread has a looper, so the handler is bound to that
		// thread and every message runs there in arrival order.
		looper = thread.getLooper();
		handler = new MediaHandler(this, looper);
		
		context = getApplicationContext();
		
		audioHelper = RingerVolumeControl.getInstance(context);
		
		vibrationHelper = VibratorController.getInstance(context);
		
		notifier = NotificationHandler.getInstance(context);
		ForegroundNotification foregroundInfo = notifier.showMediaNotification();
		// Without a notification the service stays in the background. On Android O and later, a
		// service started through startForegroundService is expected to call startForeground soon
		// afterwards, and this happens only when a notification is returned.
		if (foregroundInfo != null) {
			startForeground(foregroundInfo.getId(), foregroundInfo.getNotification());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service it had killed. There
		// is nothing to run then, but START_STICKY keeps that restart behaviour.
		if (intent == null) {
			return START_STICKY;
		}
		String action = intent.getAction();
		if (Logger.DEBUG)
			Logger.debug("MediaService", "MediaService onStartCommand action=" + action);
		Message message = null;
		if ("com.zalneren.callsautoresponder.ACTION_START_MEDIA_PLAYER".equals(action)) {
			// arg1 carries the stream type and arg2 the ringer type, both defaulting to 0. A
			// Message has only two int arguments, so the looping flag travels in the data bundle.
			message = handler.obtainMessage(1);
			message.arg1 = intent.getIntExtra("streamType", 0);
			message.arg2 = intent.getIntExtra("ringerType", 0);
			boolean looping = intent.getBooleanExtra("looping", false);
			Bundle bundle = new Bundle();
			bundle.putBoolean("looping", looping);
			message.setData(bundle);
		} else if ("com.zalneren.callsautoresponder.ACTION_START_VIBRATE".equals(action)) {
			message = handler.obtainMessage(3);
			boolean looping = intent.getBooleanExtra("looping", false);
			Bundle bundle = new Bundle();
			bundle.putBoolean("looping", looping);
			message.setData(bundle);
		} else if ("com.zalneren.callsautoresponder.ACTION_STOP_MEDIA_PLAYER".equals(action)) {
			message = handler.obtainMessage(2);
		} else if ("com.zalneren.callsautoresponder.ACTION_FINISH_MEDIA_PLAYER".equals(action)) {
			message = handler.obtainMessage(4);
		}
		// An unknown or missing action produces no message, yet the service still stays started.
		if (message != null) {
			handler.sendMessage(message);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (Logger.DEBUG)
			Logger.debug("MediaService", "MediaService onDestroy");
		// Quitting ends the HandlerThread, and messages still queued are dropped instead of being
		// processed.
		looper.quit();
		super.onDestroy();
	}

	public static void startMediaPlayer(Context context, int streamType, int ringerType, boolean looping) {
		if (Logger.DEBUG)
			Logger.debug("MediaService", "MediaService startMediaPlayer");
		Intent startPlayerIntent = new Intent(context, MediaService.class);
		startPlayerIntent.setAction("com.zalneren.callsautoresponder.ACTION_START_MEDIA_PLAYER");
		startPlayerIntent.putExtra("streamType", streamType);
		startPlayerIntent.putExtra("ringerType", ringerType);
		startPlayerIntent.putExtra("looping", looping);
		context.startService(startPlayerIntent);
	}

	public static void startVibrate(Context context, boolean looping) {
		if (Logger.DEBUG)
			Logger.debug("MediaService", "MediaService startVibrate");
		Intent startVibrateIntent = new Intent(context, MediaService.class);
		startVibrateIntent.setAction("com.zalneren.callsautoresponder.ACTION_START_VIBRATE");
		startVibrateIntent.putExtra("looping", looping);
		context.startService(startVibrateIntent);
	}

	public static void stopMediaPlayer(Context context) {
		if (Logger.DEBUG)
			Logger.debug("MediaService", "MediaService stopMediaPlayer");
		Intent stopPlayerIntent = new Intent(context, MediaService.class);
		stopPlayerIntent.setAction("com.zalneren.callsautoresponder.ACTION_STOP_MEDIA_PLAYER");
		context.startService(stopPlayerIntent);
	}

	/**
	 * Unlike the other helpers, this goes through startForegroundCompat, so on Android O and later
	 * it uses startForegroundService.
	 */
	public static void finishMediaPlayer(Context context) {
		if (Logger.DEBUG)
			Logger.debug("MediaService", "MediaService finishMediaPlayer");
		Intent finishPlayerIntent = new Intent(context, MediaService.class);
		finishPlayerIntent.setAction("com.zalneren.callsautoresponder.ACTION_FINISH_MEDIA_PLAYER");
		startForegroundCompat(context, finishPlayerIntent);
	}

	public static void startForegroundCompat(Context context, Intent intent) {
		Logger.info("MediaService", "#### MediaService.startIt");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}
}

/*
 * Speaks text through a TextToSpeech engine inside a foreground service started by startSpeaking.
 * Each start command carries the text and a speech rate. If no engine exists or the rate differs
 * from the last one, the old engine is shut down and a new one is built with a TtsInitListener
 * given this service and the start id, and nothing is spoken in that call. Otherwise the text is
 * queued on the existing engine, which is kept across commands and is stopped and shut down in
 * onDestroy.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.zalneren.logging.Logger;

import java.util.HashMap;

public class TextToSpeachService extends Service {

    private NotificationHandler notificationHelper;

	/**
	 * Package-visible, as is text, so the engine and the latest requested text can be reached from
	 * other classes in this package.
	 */
	TextToSpeech tts;
	String text;
	private float speechRate;
	private HandlerThread thread;

    @Override
  	public void onCreate() {
  		super.onCreate();
        if (Logger.DEBUG)   Logger.debug("TextToSpeachService", "onCreate");

        notificationHelper = NotificationHandler.getInstance(getApplicationContext());

        ForegroundNotification foregroundNotification = notificationHelper.showMediaNotification();
        if (foregroundNotification != null) {
            startForeground(foregroundNotification.getId(), foregroundNotification.getNotification());
        }

  		thread = new HandlerThread("TextToSpeachService", Process.THREAD_PRIORITY_BACKGROUND);
  		thread.start();
   	}
        	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Logger.DEBUG)   Logger.debug("TextToSpeachService", "onStartCommand intent=" + intent);

        if (intent != null) {

            text = intent.getStringExtra("text");
            float tempRate = intent.getFloatExtra("speech_rate", 1.0f);

            if (Logger.DEBUG)   Logger.debug("TextToSpeachService", "onStart startId=" + startId + " mText=" + text + " speechRate=" + tempRate);

            // A first command at 1.0 builds an engine and a second at 1.0 reaches speakOut. A
            // third at 1.5 fails the exact float comparison, so the engine is shut down and
            // another is built.
            if (tts == null || speechRate != tempRate) {
                if (tts != null) {
                    tts.shutdown();
                }
                TtsInitListener ttsListener = new TtsInitListener(this, startId);
                tts = new TextToSpeech(this, ttsListener);
                speechRate = tempRate;
                // The result is only logged, so a failed rate change does not stop the command.
                int result = tts.setSpeechRate(speechRate);
                if (Logger.DEBUG) {
                    if (result == TextToSpeech.ERROR) {
                        Logger.debug("TextToSpeachService", "setSpeechRate mSpeechRate=" + speechRate + " result ERROR.");
                    } else if (result == TextToSpeech.SUCCESS) {
                        Logger.debug("TextToSpeachService", "setSpeechRate mSpeechRate=" + speechRate + " result SUCCESS.");
                    }
                }
            } else {
                //start saying, because called repeatable
                speakOut(text, startId);
            }

    	}
        // START_NOT_STICKY means that if the system kills the service, it is not recreated until a
        // new start command arrives.
        return START_NOT_STICKY;
  	}
   
    @Override
    public IBinder onBind(Intent intent) {
	    return null;
  	}

  	@Override
  	public void onDestroy() {
  		if (Logger.DEBUG)	Logger.debug("TextToSpeachService", "onDestroy tts=" + tts);

  		if (tts != null) {
  			tts.stop();
	        tts.shutdown();
  		}
  		// Matches the HandlerThread start in onCreate.
  		thread.quit();
  		super.onDestroy();
  	}
     
  	void speakOut(String mText, int startID) {
  		
  		if (Logger.DEBUG)	Logger.debug("TextToSpeachService", "speakOut text=" + mText);
  		
  		if (!TextUtils.isEmpty(mText)) {
  			
  			HashMap<String, String> map = new HashMap<String, String>();
    		// The start id becomes the utterance id, so progress callbacks can be matched to the
    		// command that queued the text.
    		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(startID));

			// QUEUE_ADD appends to the engine's queue, so repeated commands are spoken in turn
			// instead of cutting each other off.
			int result = tts.speak(mText,TextToSpeech.QUEUE_ADD, map);
            if (Logger.DEBUG)   Logger.debug("TextToSpeachService", "speak result=" + result);
    	}
  	}

    public static void startSpeaking(Context context, float speechRate, String text) {
        if (Logger.DEBUG) Logger.debug("TextToSpeachService", "speak run service text=" + text);
        Intent tts = new Intent(context, TextToSpeachService.class);
        tts.putExtra("speech_rate", speechRate);
        tts.putExtra("text", text);
        startIt(context, tts);

    }

    public static void startIt(Context context, Intent intent) {
        Logger.info("TextToSpeachService", "#### TextToSpeachService.startIt");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

}

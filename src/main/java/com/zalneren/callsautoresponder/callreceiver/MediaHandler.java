/*
 * Runs media commands for MediaService on the looper it is given, reading that service's audio
 * helper, vibration helper and context fields directly. Code 1 starts the ringer, 2 stops sound
 * and vibration and ends the service, 3 starts vibration, and 4 stops vibration and ends the
 * service.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalneren.logging.Logger;

final class MediaHandler extends Handler {
    final MediaService service;

    public MediaHandler(MediaService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (Logger.DEBUG)   Logger.debug("MediaService", "MediaService handleMessage msg=" + msg.what);
        switch (msg.what) {
            case 1:
                if (Logger.DEBUG)   Logger.debug("MediaService", "MediaService handleMessage MSG_START");
                Bundle bundle = msg.getData();
                boolean isLooping = bundle.getBoolean("looping");
                // arg1 and arg2 are passed to notifyRinger unchanged; the looping flag comes from
                // the message's data bundle, and a missing key reads as false.
                service.audioHelper.notifyRinger(service.context, msg.arg1, msg.arg2, isLooping);
                break;
            case 2:
                if (Logger.DEBUG)   Logger.debug("MediaService", "MediaService handleMessage MSG_STOP");
                service.audioHelper.stopNotification(true);
                service.vibrationHelper.stopVibration();
                // Called only after both helpers have been stopped.
                service.stopSelf();
                break;
            case 3:
                if (Logger.DEBUG)   Logger.debug("MediaService", "MediaService handleMessage MSG_VIBRATE");
                Bundle bundleVibrate = msg.getData();
                boolean isLoopingVibrate = bundleVibrate.getBoolean("looping");
                service.vibrationHelper.startVibration(service.context, isLoopingVibrate);
                break;
            case 4:
                if (Logger.DEBUG)   Logger.debug("MediaService", "MediaService handleMessage MSG_FINISH");
                service.vibrationHelper.stopVibration();
                service.stopSelf();
                break;
            default:
                if (Logger.DEBUG)   Logger.debug("MediaService", "MediaService handleMessage default");
                break;
        }
    }
}

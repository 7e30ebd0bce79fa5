/*
 * Turns telephony call-state callbacks into app events. A ring is reported through
 * StatusHandlerUtils.sendRingEvent, answering a ringing call through sendStopCall, a ring that
 * goes straight back to idle as a missed call, and the end of an answered incoming call through
 * sendIncomingCallEnded. Each decision compares the new state with the previous one, which is kept
 * in static fields so every listener instance shares one history. Outgoing calls are only logged.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalneren.logging.Logger;

/**
 * In the custom phone state listener, the incoming and outgoing calls will be detected, 
 * in addition, their status (such as idle or off-hook) will be obtained.
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    private Context context;
    /**
     * Shared by all instances and overwritten at the end of every callback, so each decision sees
     * the state that came just before it.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Stays true from a ring through the answered call, so the idle that follows is reported as an
     * incoming call ending; going off-hook without a ring just before clears it.
     */
    private static boolean incomingCall = false;

    public CustomPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "--##-- onCallStateChanged state " + state + " incomingNumber " + incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "Phone: Idle lastState=" + lastState);
                // Ringing followed directly by idle means the call was never answered: RINGING
                // then IDLE gives a missed call.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "--##-- MISSED CALL");
                    StatusHandlerUtils.sendMissedCall(true, context, incomingNumber);
                } else {
                    if (incomingCall){
                        if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "--##-- INCOMING CALL ENDED");
                        StatusHandlerUtils.sendIncomingCallEnded(true, context, incomingNumber);
                    } else {
                        if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "--##-- OUTGOING CALL ENDED");
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "Phone: Off Hook");
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "--##-- STOP INCOMING CALL");
                    incomingCall = true;
                    StatusHandlerUtils.sendStopCall(true, context);
                }
                // Off-hook with no ring just before it is taken as an outgoing call.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "--##-- DETECT OUTGOING CALL");
                    incomingCall = false;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "Phone: Ringing.");
                StatusHandlerUtils.sendRingEvent(true, context, incomingNumber);
                if (Logger.DEBUG)   Logger.debug("CustomPhoneStateListener", "--##-- RINGING");
                incomingCall = true;
                break;
            default:
                break;
        }
        lastState = state;
        super.onCallStateChanged(state, incomingNumber);
    }

}

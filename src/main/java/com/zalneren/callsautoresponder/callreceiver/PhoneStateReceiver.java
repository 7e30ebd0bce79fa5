/*
 * Receives both phone-state and incoming-SMS broadcasts and forwards them to StatusHandlerUtils.
 * SMS broadcasts are joined into one text and sent as a single event; any other broadcast is read
 * as a call-state change. For calls, the last seen state and whether the current call began with a
 * ring are kept in static fields, because each broadcast may arrive at a fresh receiver instance.
 * Ring, answered, missed and incoming-ended events are derived from the transition between the old
 * and new states.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.os.UserManagerCompat;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalneren.logging.Logger;

public class PhoneStateReceiver extends BroadcastReceiver {

	protected final String TAG = "PhoneStateReceiver";

	/**
	 * Static so the previous state survives between broadcasts; it is updated only after a real
	 * change has been handled.
	 */
	private static int lastState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * Set on a ring and kept through the answered call; cleared when the phone goes off-hook
	 * without a ring just before, which marks an outgoing call.
	 */
	private static boolean ringing = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

        if (Logger.DEBUG)	Logger.debug(TAG, "PhoneStateReceiver onReceive : " + action + ", user unlocked: " + UserManagerCompat.isUserUnlocked(context));

		if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
			handleSmsReceived(context, intent.getExtras());
			return;
		}

		Bundle bundle = intent.getExtras();

        if (bundle == null) return;

		String stateStr = bundle.getString(TelephonyManager.EXTRA_STATE);

		int currentState = parseCallState(stateStr);

        if (Logger.DEBUG)	Logger.debug(TAG, "---- onReceive " + stateStr + " : " + currentState + " lastState=" + lastState);

        // A repeated broadcast for the same state is dropped before its number is read, so only
        // the first broadcast of each state is reported.
        if (lastState == currentState) {
            // If state is same as last state.
            return;
        }

        String phonenumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (Logger.DEBUG)	Logger.debug(TAG, "phonenumber : " + phonenumber);

        // IDLE to RINGING reports a ring, RINGING to OFFHOOK reports an answer, and RINGING to
        // IDLE reports a missed call. OFFHOOK to IDLE reports an ended incoming call if ringing is
        // still set; otherwise it only logs an outgoing end.
        if (currentState == TelephonyManager.CALL_STATE_RINGING) {
            // Incoming call
            ringing = true;
            if (Logger.DEBUG)	Logger.debug(TAG, "-- START INCOMING CALL");
            StatusHandlerUtils.sendRingEvent(true, context, phonenumber);
        } else if (currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Started call
            if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                if (Logger.DEBUG)	Logger.debug(TAG, "-- ANSWERED CALL");
                StatusHandlerUtils.sendStopCall(true, context);
            }
            if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                ringing = false;
            }
        } else if (currentState == TelephonyManager.CALL_STATE_IDLE) {
            // Call ended
            if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                if (Logger.DEBUG)	Logger.debug(TAG, "-- MISSED CALL");
                StatusHandlerUtils.sendMissedCall(true, context, phonenumber);
            } else {
                if (ringing) {
                    if (Logger.DEBUG)	Logger.debug(TAG, "-- INCOMING CALL ENDED");
                    StatusHandlerUtils.sendIncomingCallEnded(true, context, phonenumber);
                } else {
                    if (Logger.DEBUG)	Logger.debug(TAG, "-- OUTGOING CALL ENDED");
                }
            }
        }
		lastState = currentState;
	}

	/**
	 * Maps the EXTRA_STATE string to a CALL_STATE constant; a null, empty or unrecognised value
	 * becomes CALL_STATE_IDLE.
	 */
	private int parseCallState (String callState) {
		int state = TelephonyManager.CALL_STATE_IDLE;

		if (TextUtils.isEmpty(callState)) return state;

		if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			state = TelephonyManager.CALL_STATE_IDLE;
		} else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			state = TelephonyManager.CALL_STATE_OFFHOOK;
		} else if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			state = TelephonyManager.CALL_STATE_RINGING;
		}
		return state;
	}

    /**
     *  SMS message received
     */
    private void handleSmsReceived(Context context, Bundle bundle) {

        if (Logger.DEBUG)   Logger.debug(TAG, "onReceive SMS");

        if (bundle != null) {
            final Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus == null || pdus.length == 0) {
                if (Logger.DEBUG)   Logger.debug(TAG, "Received empty SMS. pdus is null");
                return;
            }
            // Each PDU is parsed separately and the bodies are appended in order into one text.
            SmsMessage[] messages = new SmsMessage[pdus.length];
            StringBuffer sb = new StringBuffer();
            String smsNumber = null;
            if (Logger.DEBUG)   Logger.debug(TAG, "onReceive pdus.length=" + pdus.length);
            for (int i = 0; i < messages.length; i++) {
                // A null or unparsable PDU is skipped and the rest are still read; the sender is
                // taken from the last PDU that parsed.
                if (pdus[i] == null) continue;
                try {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    if (messages[i] != null) {
                        smsNumber = messages[i].getOriginatingAddress();
                        if (Logger.DEBUG)   Logger.debug(TAG, "onReceive PDU " + i + " smsNumber=" + smsNumber  + " Body=" + messages[i].getMessageBody());
                        sb.append(messages[i].getMessageBody());
                    }
                } catch(Exception e){
                    if (Logger.DEBUG)   Logger.error(TAG, "onReceiveSms i=" + i +  " exception=" + e.getMessage());
                }
            }

            // Sent even when no PDU parsed; in that case the number is null and the text is empty.
            StatusHandlerUtils.sendSmsEvent(true, context, smsNumber, sb.toString());
        }
    }

}

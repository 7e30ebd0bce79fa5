/*
 * Reads incoming WAP push broadcasts that carry MMS notifications, parses the raw data extra into
 * a PDU and reports the sender to StatusHandlerUtils.sendMmsEvent. Broadcasts with another action
 * or content type are ignored.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

/**
 * Class for handling incoming MMS messages
 */
public class WapPushReceivedBroadcastReceiver extends BroadcastReceiver {

    private final static String TAG = "WapPushReceivedBroadcastReceiver";

    public final String wapPushAction = "android.provider.Telephony.WAP_PUSH_RECEIVED";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.DEBUG) Logger.debug(TAG, "onReceive with intent = " + intent);
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;

        if (wapPushAction.equals(action)) {
            // Only the MMS MIME type is parsed; any other WAP push content is ignored.
            if ("application/vnd.wap.mms-message".equals(intent.getType())) {
                try {
                    byte[] pushData = intent.getByteArrayExtra("data");
                    // The parser comes from the application class. A null result, a missing sender
                    // or any Throwable during parsing ends the handling without an event.
                    PduParser parser = CallsAutoresponderApplication.createPduParser(pushData);
                    GenericPdu receivedPdu = parser.parse();
                    if (receivedPdu != null) {
                        EncodedStringValue from = receivedPdu.getFrom();
                        if (from != null) {
                            Logger.debug(TAG, "RECEIVED MMS from " + from.getString());
                            StatusHandlerUtils.sendMmsEvent(true, context, from.getString());
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps malformed push data from crashing the receiver; the
                    // error is logged only when Logger.DEBUG is set.
                    if (Logger.DEBUG)   Logger.debug(TAG, "onReceive error " + e.getMessage(), e);
                }

            }
        }
    }

}

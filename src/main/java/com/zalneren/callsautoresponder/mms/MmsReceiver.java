/*
 * Handles broadcasts and acts only on the com.zalneren.action.MMS_SENT action. For that action it
 * forwards the message id, date, MMS URI and the MMS_DATA response bytes to SendSmsService under
 * its mmsDeliveredAction. Any other action is only logged.
 */
package com.zalneren.callsautoresponder.mms;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalneren.callsautoresponder.response.SendSmsService;
import com.zalneren.logging.Logger;

public class MmsReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {

        if (Logger.DEBUG) Logger.debug("MmsReceiver", "#### onReceive: MMS");

        final String incoming = intent.getAction();
        if (Logger.DEBUG) Logger.debug("MmsReceiver", "#### onReceive: Incoming =" + incoming);

        // This is the result code set by whoever sent the broadcast; it is logged but not passed
        // to the service.
        final Integer resultCode = getResultCode();
        if ("com.zalneren.action.MMS_SENT".equals(incoming))
        {
            // Missing extras default to 0 for the id and date and to null for the URI and
            // response.
            long messageId = intent.getLongExtra("messageId", 0);
            long date = intent.getLongExtra("date", 0);
            String mmsUri = intent.getStringExtra("mms_uri");

            if (Logger.DEBUG) Logger.debug("MmsReceiver", "#### MMS_SENT: Result code=" + resultCode + 
                    " mMessageId=" + messageId + " mmsUri=" + mmsUri);
            byte[] response = intent.getByteArrayExtra("android.telephony.extra.MMS_DATA");
            if (Logger.DEBUG) Logger.debug("MmsReceiver", "#### MMS_SENT: Result response=" +
                        (response == null ? "NULL" : (" length="+response.length)));

            Intent serviceIntent = new Intent(context, SendSmsService.class);
            serviceIntent.setAction(SendSmsService.mmsDeliveredAction);
            serviceIntent.putExtra("messageId", messageId);
            serviceIntent.putExtra("mms_uri", mmsUri);
            serviceIntent.putExtra("mms_response", response);
            serviceIntent.putExtra("date", date);
            // From Android O, a service started from the background must be a foreground service,
            // and it has to call startForeground soon after it starts.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    			context.startForegroundService(serviceIntent);
    		else
    			context.startService(serviceIntent);
        }

    }

}

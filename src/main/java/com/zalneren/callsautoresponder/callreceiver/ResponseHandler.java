/*
 * Hands outgoing SMS or MMS responses to SendSmsService: all pending ones, one by id, or every
 * stored message of a profile run read from the sending-messages table. sendPendingResponses,
 * sendResponse and resendProfileMessages catch and log exceptions so their callers continue;
 * sendTypedResponse and sendStoredMessage let failures propagate. finishSending closes out one
 * sent message and updates the database and the sent-list screen to match.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.database.Cursor;

import com.zalneren.callsautoresponder.data.SendingMmsMessage;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.SendingMessagesTable;
import com.zalneren.callsautoresponder.response.SendSmsService;
import com.zalneren.callsautoresponder.screen.SentList;
import com.zalneren.logging.Logger;

public class ResponseHandler {

    /**
     * messageType is only logged. Any exception from sending is caught and logged only when Logger is
     * enabled, so callers never see a failure.
     */
    public static void sendPendingResponses(Context context, int messageType) {
        if (Logger.enabled) {
            Logger.log("ResponseHadler", "sendResponseArr type " + messageType);
        }
        try {
            SendSmsService.sendSmsArray(context);
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.log("ResponseHadler", "sendResponseArr Exception=" + e.getMessage(), e);
            }
        }
    }

    /**
     * Exceptions are swallowed and logged only when Logger is enabled.
     */
    public static void sendResponse(Context context, long responseMessageId) {
        Logger.log("ResponseHadler", "sendResponse sendingId=" + responseMessageId);
        try {
            SendSmsService.sendSmsOrMms(context, responseMessageId);
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.log("ResponseHadler", "sendResponse Exception=" + e.getMessage(), e);
            }
        }
    }

    /**
     * sendType is only logged. The message is sent by its id alone.
     */
    public static void sendTypedResponse(Context context, int sendType, int sendingId) {
        if (Logger.enabled) {
            Logger.log("ResponseHadler", "Send type=" + sendType + " sendingId=" + sendingId);
        }
        // There is no try here, so send failures reach the caller; inside resendProfileMessages
        // such a failure ends the loop through that method's catch.
        SendSmsService.sendSmsOrMms(context, sendingId);
    }

    /**
     * Reads the message by id from the sending-messages table and sends it through
     * sendTypedResponse, so a failure propagates to the caller.
     */
    public static void sendStoredMessage(Context context, int msgId) {
        DbHandler dbHandler = DbHandler.getInstance(context);
        SendingMmsMessage msg = dbHandler.getSendingMessagesTable().getSending(msgId);
        sendTypedResponse(context, msg.getSentType(), msg.getId());
    }

    public static void resendProfileMessages(Context context, long profileId, int runId) {
        if (Logger.enabled) {
            Logger.log("ResponseHadler", "resend profileId=" + profileId + " runId=" + runId);
        }
        Cursor c = null;
        try {
            // The ID_SEND_TYPE_COLUMNS projection is read by position below: index 0 is the
            // sending id and index 1 the send type.
            c = DbHandler.getInstance(context).getSendingMessagesTable().querySendingMessages(SendingMessagesTable.ID_SEND_TYPE_COLUMNS, profileId, runId);
            if (c == null) {
                if (Logger.enabled) {
                    Logger.log("ResponseHadler", "No messages to resend. Cursor is NULL.");
                }
            }
            while (c.moveToNext()) {
                int sendingId = c.getInt(0);
                int sendingType = c.getInt(1);
                sendTypedResponse(context, sendingType, sendingId);
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.log("ResponseHadler", "resend Exception=" + e.getMessage(), e);
            }
        } finally {
            // The finally block closes the cursor whether the loop ends normally or through an
            // exception.
            if (c != null) {
                c.close();
            }
        }
    }

    public static void finishSending(Context context, SendingMmsMessage msg) {
        if (Logger.enabled) {
            Logger.log("ResponseHadler", "finishSending msg "+msg);
        }
        // A null msg is logged and otherwise ignored.
        if (msg==null) return;
        DbHandler dbHandler = DbHandler.getInstance(context);
        // A test message removes its profile and its own sending row, and skips the screen
        // refresh.
        if (msg.isTest()) {
            dbHandler.getProfileTable().deleteProfile(context, msg.getProfileId());
            dbHandler.getSendingMessagesTable().deleteSentMessageById(msg.getId());
        } else {
            // For status type 2, a resend starts only if the same profile and run still have
            // messages waiting.
            if (msg.getStatusType()==2) {
                boolean hasOtherMessages = dbHandler.hasSendingMessages(msg.getProfileId(), msg.getRunId());
                if (hasOtherMessages) {
                    StatusHandlerUtils.startResend(true, context, msg.getProfileId(), 2);
                }
            }
            SentList.refreshScreen();
        }
    }
}

/*
 * Handles the sent-status broadcast for each outgoing SMS or message part, identified by the
 * messageid and messagePartId extras, and updates the sending-messages table to match. A part is
 * marked sent before the result is examined; success and unknown results go through
 * handleSmsSentSuccess, which acts only once all parts of the row are sent, while the four
 * SmsManager error codes share one block that records the error. A completed success row is passed
 * to ResponseHandler.finishSending, whereas a failed row may instead start finishing its profile
 * through StatusHandlerUtils.
 */
package com.zalneren.callsautoresponder.response;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.zalneren.callsautoresponder.callreceiver.ResponseHandler;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.SendingMmsMessage;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.SendingMessagesTable;
import com.zalneren.callsautoresponder.screen.Diagnostic;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

public class SmsSentReceiver extends BroadcastReceiver {  
	private static final String[] SMS_COLUMNS = new String[] {
		"_id", "thread_id", "address", "body", "status"
	};

	  @Override
	  public void onReceive(Context context, Intent intent) {
	// get the message that was sent
	    int result = 0;
	    long messageId = -1;
	    int messagePartId = -1;
	    // The defaults above stay in place if reading throws; result 0 matches no case below and
	    // lands in the default branch, which treats it as success.
	    try {
	    	result = getResultCode();
	    	messageId = intent.getLongExtra("messageid", -1);
	    	messagePartId = intent.getIntExtra("messagePartId", -1);
	    } catch (Exception e) {
	    	if (Logger.enabled) Logger.log("SmsSentReceiver", "onReceive Exception " + e.getMessage(), e);
	    }	      	    
	    if (Logger.enabled) Logger.log("SmsSentReceiver", "onReceive result " + result + " sending id=" + messageId + " partId=" + messagePartId);
	    
	      
	    SendingMessagesTable table = DbHandler.getInstance(context).getSendingMessagesTable();

		     // Runs whatever the result, so a failed part also counts toward isAllPartsSent; a
		     // missing extra gives -1 and skips this.
		     if (messagePartId >= 0) {
			      table.markPartSent((int)messageId, messagePartId);
			 }      
		     
		      // Each error case logs only its own code and falls through to the shared block after
		      // RADIO_OFF; the default label, though listed first, applies only to unmatched
		      // codes.
		      switch (result) {
		      default:
		    	  if (Logger.enabled) Logger.log("SmsSentReceiver", "Unknown sms sent status received. Treat us sucessfull.");
		    	  handleSmsSentSuccess(context, messageId, table, (int)messageId);
		    	  break;
		      // Only this branch catches exceptions from the success handling; in the default
		      // branch they propagate.
		      case Activity.RESULT_OK:
		    	  try {
		    		  handleSmsSentSuccess(context, messageId, table, (int)messageId);
				      if (Logger.enabled) Logger.log("SmsSentReceiver", "Sms sent. RESULT_OK");
			      } catch (Exception e) {
			    	  if (Logger.enabled) Logger.log("SmsSentReceiver", "Sms sent ERROR: " + e.getMessage());
			      }
		        break;
		      case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		    	  if (result == SmsManager.RESULT_ERROR_GENERIC_FAILURE) Logger.log("SmsSentReceiver", "onReceive RESULT_ERROR_GENERIC_FAILURE");
		      case SmsManager.RESULT_ERROR_NO_SERVICE:
		    	  if (result == SmsManager.RESULT_ERROR_NO_SERVICE) Logger.log("SmsSentReceiver", "onReceive RESULT_ERROR_NO_SERVICE");
		      case SmsManager.RESULT_ERROR_NULL_PDU:
		    	  if (result == SmsManager.RESULT_ERROR_NULL_PDU) Logger.log("SmsSentReceiver", "onReceive RESULT_ERROR_NULL_PDU");		    	 
		      case SmsManager.RESULT_ERROR_RADIO_OFF:
		    	  if (result == SmsManager.RESULT_ERROR_RADIO_OFF) Logger.log("SmsSentReceiver", "onReceive RESULT_ERROR_RADIO_OFF");
		        // It's an error, so update our database
		        if (messagePartId >= 0 && !table.isAllPartsSent((int)messageId)) {
		        	// A multipart row with parts still outstanding only gets error type 1 and is
		        	// left open; otherwise the row gets status 3 and its profile may be finished.
		        	table.updateMessageErrorType((int)messageId, 1);
		        } else {
		        	table.updateStatus((int)messageId, 3, 1);
				    SendingMmsMessage sentMessage = table.getSending(messageId);
	                if (sentMessage != null) {
	                	// Finishing the profile is started only for rows with status type 2, and
	                	// only while the database still reports sending messages for that profile
	                	// and run.
	                	if (sentMessage.getStatusType() == 2) {					                	
	                		if (DbHandler.getInstance(context).hasSendingMessages(sentMessage.getProfileId(), sentMessage.getRunId())) {
	                	        StatusHandlerUtils.startFinishProfile(false, context, sentMessage.getProfileId(), 2);
	                	    } 
	                	}
	                }		       			    
		        }		        
		        break;
		      } 
	  }

	  private void handleSmsSentSuccess(Context context, long sendingId,
			SendingMessagesTable sendingHoler, int messageId) {
		 Logger.log("SmsSentReceiver", "handleSmsSentSucessfull id=" + sendingId);
		  // Earlier parts of a multipart message return here with no effect beyond the
		  // markPartSent call in onReceive.
		  if (sendingHoler.isAllPartsSent(messageId)) {
			  SendingMmsMessage message = sendingHoler.getSending(sendingId);
			  if (message == null) {
				  return;
			  }
			  
			  Message smsMessage = DbHandler.getInstance(context).getMessageTable().getMessage(message.getMessageId());

			  String body = null;
			  if (smsMessage != null) {
			   body = context.getString(StringResources.save_to_native_prefix) + smsMessage.getText();
			  }
			  // phone stays null unless saving to the native store is enabled.
			  final String phone = AppConfig.saveSmsInNative(context) ? message.getPhoneNumber() : null;
			  
			  // A diagnostic test message, matched by exact text while the Diagnostic screen is
			  // active, is reported and finished without any status update.
			  if (Diagnostic.isInstanceActive() && smsMessage != null && smsMessage.getText() != null) {
				  String diagnostic = context.getResources().getString(StringResources.diagnostic_test_message);
				  if (smsMessage.getText().equals(diagnostic)) {
					  Diagnostic.notifyTestMessageSent();
					  ResponseHandler.finishSending(context, message);
					  return;
				  }
			  }
			  
			  // Exactly 1 takes the final branch (status 3 with 1); any other count, including 0,
			  // takes the status 2 branch and updates the widget. When saving to native is
			  // enabled, sendSms is called with 64 or 0 instead of the status update.
			  int notFinishedCount = sendingHoler.getNotFinishedSentCount(messageId);
			  
			  if (notFinishedCount != 1) {
				  // Mark as sending - need continue sending on next part
				  if (AppConfig.saveSmsInNative(context)) {
					  sendSms(context, phone, body, 64);
				  } else {
					  sendingHoler.updateStatus(messageId, 2, 0);
				  }
				  StatusHandlerUtils.incrementAndUpdateWidget(context, sendingId);
	        } else {
	            // Mark as sent
	          	if (AppConfig.saveSmsInNative(context)) {
	          		sendSms(context, phone, body, 0);
			    } else {
	  		       sendingHoler.updateStatus(messageId, 3, 1);
			    }
			  }
			  // Both branches end here, so finishSending runs once for each row whose parts are
			  // all sent.
			  ResponseHandler.finishSending(context, message);
		  }
	  }

	private void sendSms(Context context, String phone, String body, int flagMutable) {}
}

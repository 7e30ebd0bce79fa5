/*
 * Sends queued autoresponder replies as SMS or MMS on a background worker and records the outcome
 * in the sending-messages table. Static helpers start the service with an action. onHandleIntent
 * then sends one row, sends all queued rows, or sends rows in order after a wait, and it turns an
 * MMS send confirmation into a success or error status. SMS sending is throttled by a stored
 * earliest-next-send time and by SmsMonitor wait values, and it defers through an alarm when the
 * wait is too long. Failures and MMS successes are passed to ResponseHandler.finishSending.
 */
package com.zalneren.callsautoresponder.response;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.android.mms.util.MmsUtils;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.SendConf;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.AlarmReceiver;
import com.zalneren.callsautoresponder.callreceiver.ForegroundNotification;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.callreceiver.ResponseHandler;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.NameTemplate;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SendingMmsMessage;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.data.StatusMessageBuilder;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.db.MmsContentProvider;
import com.zalneren.callsautoresponder.mms2.MmsUtils2;
import com.zalneren.callsautoresponder.network.AirplaneModeChecker;
import com.zalneren.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendSmsService extends IntentService {

	private static final String TAG = "SendSmsService";
	/**
	 * Used both as the service action for sending one queued row and as the broadcast action of
	 * the SMS sent PendingIntents, which carry the row id under "messageid".
	 */
	public static String sentAction = "com.zalneren.intent.action.SENT";
	public static String smsDeliveredAction = "com.zalneren.intent.action.SMS_DELIVERED";
	/**
	 * Handled in onHandleIntent, where the intent carries messageId, mms_uri and the raw
	 * mms_response bytes.
	 */
	public static String mmsDeliveredAction = "com.zalneren.intent.action.MMS_DELIVERED";
	private static String arraySentAction = "com.zalneren.intent.action.ARRAY_SENT";
	private static String sentAfterWaitAction = "com.zalneren.intent.action.ACTION_SMS_SENT_AFTER_WAIT";
	/**
	 * Fixed request code of the resend alarm, so every waitAndResend call reuses one
	 * PendingIntent.
	 */
	private static int alarmRequestCode = 111;
	private DbHandler smsDatabase;
	private Context context;
	private NotificationHandler foregroundNotifier;

	public SendSmsService() {
		super(TAG);
	}

	/**
	 * Calls startForeground with the sending notification. This is needed on API 26 and later
	 * because startServiceCompat launches this service with startForegroundService. When
	 * showSendingNotification returns null, the service is not promoted.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (Logger.enabled) {
			Logger.debug(TAG, "onCreate");
		}

		context = getApplicationContext();
		smsDatabase = DbHandler.getInstance(context);
		foregroundNotifier = NotificationHandler.getInstance(context);
		ForegroundNotification notification = foregroundNotifier.showSendingNotification();
		if ( notification != null ) {
			startForeground(notification.getId(), notification.getNotification());
		}
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the Thread.sleep in
	 * sendSms also delays later intents. The branch is picked by the action string, and an unknown
	 * action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();

		if (Logger.enabled) {
			Logger.debug(TAG, "onHandleIntent action=" + action);
		}

		SendingMmsMessage[] sendingMsgObejcts = null;
		// Sends every queued row through sendMessage; a failed row is only logged and the loop
		// goes on with the next.
		if (arraySentAction.equals(action)) {
			sendingMsgObejcts = smsDatabase.getSendingMessagesTable().getAllSending();
			if (sendingMsgObejcts == null || sendingMsgObejcts.length == 0) {
				if (Logger.enabled) {
					Logger.debug(TAG, "sendingMsgObjs is NULL. Stop sending with delay.");
				}

			} else {
				for (SendingMmsMessage nextMessage : sendingMsgObejcts) {
					if (!sendMessage(nextMessage)) {
						if (Logger.enabled) {
							Logger.debug(TAG, "Error sending nextMessage id=" + nextMessage.getMessageId());
						}
					}
				}
			}
		} else if (sentAction.equals(action)) {
			final long sendingId = intent.getLongExtra("sending_id", -1);
			if (Logger.enabled) {
				Logger.debug(TAG, "onHandleIntent sendingId=" + sendingId);
			}

			// In airplane mode the row is not tried at all and gets the error status right away.
			if (!AirplaneModeChecker.isAirplaneModeOn(context)) {
				final SendingMmsMessage sendingMsg = smsDatabase.getSendingMessagesTable().getSending(sendingId);
				sendMessage(sendingMsg);
			} else {
				setSendingError(smsDatabase, sendingId);
			}

		} else if (sentAfterWaitAction.equals(action)) {
			// Only SMS sending is retried here. sendSms returns false when it deferred again
			// through an alarm, so later rows wait for that alarm rather than going out ahead of
			// the earlier one.
			sendingMsgObejcts = smsDatabase.getSendingMessagesTable().getAllSending();
			if (sendingMsgObejcts == null || sendingMsgObejcts.length == 0) {
				if (Logger.enabled) {
					Logger.debug(TAG, "sendingMsgObjs is NULL. Stop sending with delay.");
				}

			} else {
				for (SendingMmsMessage nextMessage : sendingMsgObejcts) {
					// stop at the first message that could not be sent
					if (!sendSms(nextMessage)) {
						Logger.debug(TAG, "Error sending nextMessage after wait id=" + nextMessage.getMessageId());
						return;
					}
				}
			}

		} else if (mmsDeliveredAction.equals(action)) {
			final long messageId = intent.getLongExtra("messageId", 0);
			final String mmsUriString = intent.getStringExtra("mms_uri");
			final byte[] mmsResponse = intent.getByteArrayExtra("mms_response");
			Logger.debug(TAG, "ACTION_MMS_DELIVERED messageId=" + messageId + " mmsUriString=" + mmsUriString);

			final SendingMmsMessage sendingMessage = DbHandler.getInstance(context).getSendingMessagesTable()
					.getSending(messageId);

			Logger.info(TAG, "Create SendRequest from mMsUri");
			final Uri mmsUri = Uri.parse(mmsUriString);
			// Any exception while parsing the response or updating the row ends in
			// stopSendingWithError for that row.
			try {
				handleSendResponse(messageId, mmsResponse, sendingMessage);

			} catch (Exception e) {
				Logger.debug(TAG, "MmsException " + e.getMessage(), e);
				stopSendingWithError(messageId);
			}
		}
	}

	/**
	 * Parses the MMS send confirmation PDU. Only a SendConf with response status 128 counts as
	 * success: that writes status 2, increments the widget counter and finishes the row. Any other
	 * PDU type, a null parse or a different status marks the row failed through
	 * stopSendingWithError.
	 */
	public void handleSendResponse(
			long mMessageId,
			byte[] response,
			SendingMmsMessage sendingMessage)
			throws Exception {

		if (Logger.enabled) {
			Logger.info(TAG, "receiveSendPduResponse mMessageId=" + mMessageId);
		}

		final GenericPdu pdu = CallsAutoresponderApplication.createPduParser(response).parse();
		if ((pdu != null) && (pdu instanceof SendConf)) {
			final SendConf sendConf = (SendConf) pdu;
			final int responseStatus = sendConf.getResponseStatus();
			// 128 is the PDU response status "OK"
			if (responseStatus != 128) {
				stopSendingWithError(mMessageId);
				return;
			}

			DbHandler.getInstance(context).getSendingMessagesTable().updateStatus((int) mMessageId, 2, 0);

			if (Logger.enabled) {
				Logger.debug(TAG, "Delivery sucessfull.");
			}

			StatusHandlerUtils.incrementAndUpdateWidget(context, mMessageId);

			ResponseHandler.finishSending(context, sendingMessage);

		} else {
			if (Logger.enabled) {
				Logger.warn(TAG, "No M-Send.conf received.");
			}
			stopSendingWithError(mMessageId);
		}
	}

	/**
	 * Writes status 3 with flag 1 before reading the row back, so finishSending gets the row as it
	 * is after the update.
	 */
	protected void stopSendingWithError(long msgId) {
		Logger.warn(TAG, "#### stopSendingWithErrorStatus msgId=" + msgId);
		DbHandler.getInstance(context).getSendingMessagesTable().updateStatus((int) msgId, 3, 1);

		final SendingMmsMessage sendingMessage = DbHandler.getInstance(context).getSendingMessagesTable()
				.getSending(msgId);

		ResponseHandler.finishSending(context, sendingMessage);

	}

	/**
	 * Dispatches by sent type; a null row or an unknown type returns false without touching the
	 * database.
	 */
	private boolean sendMessage(SendingMmsMessage nextMessage) {
		Logger.debug(TAG, "send nextMessage=" + nextMessage);
		if (nextMessage == null) {
			return false;
		}

		// sent type 1 is SMS, 2 is MMS
		if (nextMessage.getSentType() == 1) {
			return sendSms(nextMessage);
		} else if (nextMessage.getSentType() == 2) {
			return sendMms(nextMessage);
		} else {
			return false;
		}
	}

	/**
	 * The date passed on is in seconds, unlike the millisecond times in sendSms. The PDU is built
	 * from the row's message id, while the file name and sent intent use the row id.
	 */
	private boolean sendMms(SendingMmsMessage sendingMessage) {

		Logger.debug(TAG, "sendMms nextMessage=" + sendingMessage.describe());

		long now = System.currentTimeMillis() / 1000;

		try {
			MmsUtils2 mmsUtils = new MmsUtils2();
			byte[] pdu = mmsUtils.buildPdu(context, sendingMessage.getMessageId(), sendingMessage
					.getPhoneNumber());

			sendPduToManager(pdu, sendingMessage.getId(), now);
			return true;

		} catch (Exception e) {
			Logger.debug(TAG, "#### sendMms exception=" + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Writes the PDU to a file in the MMS directory and gives SmsManager a content Uri with the
	 * provider authority and the same file name as its path. The send result comes back as a
	 * broadcast with action com.zalneren.action.MMS_SENT, carrying messageId, date and mms_uri.
	 */
	private boolean sendPduToManager(byte[] pdu, long messageId, long now)
			throws IOException {

		String fileName = "send_" + messageId + "_mms.dat";
		Logger.debug(TAG, "#### sendPduToManager fileName=" + fileName);

		File mDir = MmsUtils.getMmsDirectory();
		File sendFile = new File(mDir, fileName);

		Uri writerUri = (new Uri.Builder())
				.authority(MmsContentProvider.getAuthority())
				.path(fileName)
				.scheme("content")
				.build();

		//send pending intent
		final Intent sendInt = new Intent("com.zalneren.action.MMS_SENT");

		sendInt.putExtra("messageId", messageId);
		sendInt.putExtra("date", now);
		sendInt.putExtra("mms_uri", writerUri.toString());
		// Keeps the request code in int range: row id 2147483650 gives 2147483650 % 2147483647 =
		// 3.
		final int requestCode = (int) (messageId % Integer.MAX_VALUE);

		Logger.debug(TAG, "#### sendMMS messageId=" + messageId + " requestCode=" + requestCode
				+ " writerUri=" + writerUri.toString());
		PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, requestCode, sendInt, 0);

		FileOutputStream fout = null;
		// If creating or writing the file throws, writerUri is cleared, so the branch below marks
		// the row failed instead of sending.
		try {
			boolean created = sendFile.createNewFile();
			Logger.debug(TAG, "#### created=" + created);
			fout = new FileOutputStream(sendFile);
			fout.write(pdu);
		} catch (Exception ex) {
			Logger.debug(TAG, "#### Error writing send file", ex);
			writerUri = null;
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (IOException ioex) {
			}
		}

		if (writerUri != null) {
			//send mms
			Logger.debug(TAG, "#### sendMultimediaMessage sendMultimediaMessage start requestCode="
					+ requestCode);
			SmsManager.getDefault().sendMultimediaMessage(context, writerUri, null, null,
					sentPendingIntent);
			return true;

		} else {
			Logger.warn(TAG, "#### Error writing sending Mms");
			stopSendingWithError(messageId);
			return false;
		}
	}

	/**
	 * Returns false only when the row was deferred to a later alarm. Every other outcome,
	 * including skipped rows, returns true so a caller looping over rows moves on. Only rows with
	 * status 1 are sent, and sendProcess sets status 5 before sending, so a row already handed to
	 * SmsManager is skipped if it comes again.
	 */
	protected boolean sendSms(SendingMmsMessage nextMessage) {

		if (nextMessage == null) {
			if (Logger.enabled) {
				Logger.debug(TAG, "Sending message Object NULL. Don't send.");
			}

			return true;
		}

		if (nextMessage.getStatus() != 1) {
			if (Logger.enabled) {
				Logger.debug(TAG, "Sending message sendingId=" + nextMessage.getId() + " status="
						+ nextMessage.getStatus() + " not inserted. Don't send.");
			}
			return true;
		}

		if (Logger.enabled) {
			Logger.debug(TAG, "sendSms " + nextMessage.describe());
		}

		SmsMonitor mSmsMonitor = getLimitSmsMonitor();

		// Uses the row's profile settings or, when those are missing, the default settings;
		// replayFromNumber picks the SIM in getSmsManager.
		SettingsHandler.Data sendData = getSendData(nextMessage.getProfileId());
		if (sendData == null) {
			//no send data, nothing to send
			if (Logger.enabled) {
				Logger.debug(TAG, "Send Data is NULL. Don't send.");
			}

			return true;
		}
		String fromNumber = sendData.replayFromNumber;

		long now = System.currentTimeMillis();

		String phoneNumber = nextMessage.getPhoneNumber();

		Profile profile = smsDatabase.getProfile(nextMessage.getProfileId(), false);
		if (profile == null) {
			if (Logger.enabled) {
				Logger.debug(TAG, "sendSms NULL profile. Return.");
			}
			return true;
		}
		Status profileStatus = profile.getStatus();

		//if SMS_TIMEOUT_END set from previous session
		long minTimeoutExpiredTime = SettingsHandler.getInstance(context).getLong("sms_timeout_end", 0);
		if (Logger.enabled) {
			Logger.debug(TAG, "onHandleIntent minTimeoutExpiredTime=" + new Date(minTimeoutExpiredTime).toString()
					+ " now" + new Date(now).toString());
		}
		if (minTimeoutExpiredTime > 0 && minTimeoutExpiredTime > now) {
			// Passing the stored end time as the check time fails the row now if it would already
			// be too old when the wait ends; otherwise an alarm is set for that time.
			if (!failIfResponderOutOfTime(nextMessage, minTimeoutExpiredTime, profileStatus)) {
				waitAndResend(minTimeoutExpiredTime);
			}

			if (Logger.enabled) {
				Logger.debug(TAG, "wait min timeout");
			}
			return false;

		} else {
			//clear
			SettingsHandler.getInstance(context).saveLong("sms_timeout_end", 0, true);
			if (Logger.enabled) {
				Logger.debug(TAG, "clear SMS_TIMEOUT_END");
			}
		}

		//get namedPhone number
		String senderNum = smsDatabase.getMessageTable().getMessage(nextMessage.getMessageId())
				.getText();
		String phoneName = NameTemplate.fillContactName(context, senderNum, nextMessage.getPhoneNumber());

		String statusMessage = StatusMessageBuilder.buildStatusMessage(context, profileStatus, phoneName);
		SmsManager smsManager = getSmsManager(fromNumber);

		// A wait of up to 3000 ms is slept off inline on the worker thread, and a longer one
		// defers the row. For example, 2000 sleeps two seconds and then sends, while 5000 sets the
		// alarm and returns false.
		long waitTime = mSmsMonitor.getAllowWaitTime(context);
		if (Logger.enabled) {
			Logger.debug(TAG, "waitTime=" + new Date(waitTime).toString());
		}
		//if too many sms? cancel sending and wait all
		if (waitTime > 3000) {
			//wait all and send by alarm
			if (Logger.enabled) {
				Logger.debug(TAG, "waitTime=" + new Date(waitTime).toString() + " wait max in period exided.");
			}

			// The same out-of-time check, using the wait value as the check time before scheduling
			// the alarm.
			if (!failIfResponderOutOfTime(nextMessage, waitTime, profileStatus)) {
				waitAndResend(waitTime);
			}

			return false;
		}

		//sleep before send
		try {
			if (Logger.enabled) {
				Logger.debug(TAG, "slepp waitTime=" + waitTime);
			}

			Thread.sleep(waitTime);
		} catch (Exception e) {
		}

		ArrayList<String> divideMessages;
		try {
			divideMessages = smsManager.divideMessage(statusMessage);
		} catch (Exception e) {
			//if dividing fails, send the whole message as one part
			divideMessages = new ArrayList<String>();
			divideMessages.add(statusMessage);
		}

		// A null result from divideMessage ends the call without sending and leaves the row's
		// status unchanged.
		if (divideMessages == null) {
			if (Logger.enabled) {
				Logger.debug(TAG, "NULL sms. Return.");
			}
			return true;
		}

		// Checks again using the time taken before the sleep, so a responder reply older than the
		// allowed wait gets the delivery error instead of being sent.
		if (failIfResponderOutOfTime(nextMessage, now, profileStatus)) {
			return true;
		}

		sendProcess(nextMessage, phoneNumber, statusMessage, smsManager, divideMessages);

		//remember the earliest time the next sms may be sent
		now = now + getWaitTimeSmsMonitor().getMinSmsSentInterval();
		SettingsHandler.getInstance(context).saveLong("sms_timeout_end", now, true);
		if (Logger.enabled) {
			Logger.debug(TAG, "sendSms sendingId=" + nextMessage.getId() + " stop. Set timeout to "
					+ new Date(now).toString() + " now" + new Date(System.currentTimeMillis()).toString());
		}

		return true;
	}

	/**
	 * Applies only to profile statuses of type 1 or 3. If the responder max wait is positive and
	 * the row time plus that wait is before the given time, the row gets status 4, is finished,
	 * and true is returned. Example: row time 1000, max wait 60000 and time 62000 give 61000 <
	 * 62000, so the row fails. A max wait of 0 never fails.
	 */
	protected boolean failIfResponderOutOfTime(SendingMmsMessage nextMessage, long now,
	                                           Status profileStatus) {
		if (profileStatus.getType() == 1
				|| profileStatus.getType() == 3) {
			//don't send responder
			long maxWaitTime = getResponderWaitSmsMonitor()
					.getSmsResponderMaxWaitTime();
			if (maxWaitTime > 0 && nextMessage.getTime() + maxWaitTime < now) {
				if (Logger.enabled) {
					Logger.debug(TAG, "setErrorForResponderOutOfTime sendingId=" + nextMessage.getId()
							+ " set error status.");
				}
				setDeliveryError(smsDatabase, nextMessage.getId());
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets status 5 first, so the row is no longer seen as sendable. A single part goes out with
	 * sendTextMessage, using a one-shot sent intent and no delivery intent; several parts go
	 * through sendMultipartSms. If the send call throws, the row gets status 3 with flag 1 and is
	 * finished.
	 */
	protected void sendProcess(SendingMmsMessage nextMessage, String phoneNumber, String statusMessage,
	                           SmsManager smsManager, ArrayList<String> divideMessages) {
		if (Logger.enabled) {
			Logger.debug(TAG, "sendProcess sendingId=" + nextMessage.getId() + " start.");
		}

		smsDatabase.getSendingMessagesTable().updateStatus(nextMessage.getId(), 5, 0);

		if (divideMessages.size() <= 1) {
			try {
				//single message
				PendingIntent sentPending = createSentPendingIntent(context, nextMessage.getId());

				if (Logger.enabled) {
					Logger.debug(TAG, "Send sendingId=" + nextMessage.getId() + " text=" + statusMessage
							+ " to phoneNum=" + phoneNumber);
				}
				smsManager.sendTextMessage(phoneNumber, null, statusMessage, sentPending, null);
			} catch (Exception e) {
				if (Logger.enabled) {
					Logger.debug(TAG, "Error send SMS : " + e.getMessage(), e);
				}
				smsDatabase.getSendingMessagesTable().updateStatus(nextMessage.getId(), 3, 1);
				ResponseHandler.finishSending(context, nextMessage);
				return;
			}
		} else {
			try {
				if (Logger.enabled) {
					Logger.debug(TAG, "Send multipart sms");
				}
				sendMultipartSms(context, phoneNumber, smsManager, smsDatabase, divideMessages,
						nextMessage.getId());
			} catch (Exception e) {
				if (Logger.enabled) {
					Logger.debug(TAG, "Error send multipart SMS : " + e.getMessage(), e);
				}
				smsDatabase.getSendingMessagesTable().updateStatus(nextMessage.getId(), 3, 1);
				ResponseHandler.finishSending(context, nextMessage);
				return;
			}
		}
	}

	/**
	 * The limit, the minimum interval and the responder max wait each have their own setting, so
	 * each can come from CustomSmsUsageMonitor or NativeSmsMonitor independently.
	 */
	private SmsMonitor getLimitSmsMonitor() {
		boolean hasLimit = SettingsHandler.getInstance(context).getBoolean(
				"has_sms_limit", false);
		if (Logger.enabled) {
			Logger.debug(TAG, "getSmsMonitor hasLimit=" + hasLimit);
		}

		return hasLimit ? CustomSmsUsageMonitor.getInstance(context) : NativeSmsMonitor
				.getInstance();
	}

	private SmsMonitor getWaitTimeSmsMonitor() {
		boolean hasLimit = SettingsHandler.getInstance(context).getBoolean(
				"has_sms_wait_time", false);
		if (Logger.enabled) {
			Logger.debug(TAG, "getSmsMonitor hasLimit=" + hasLimit);
		}

		return hasLimit ? CustomSmsUsageMonitor.getInstance(context) : NativeSmsMonitor
				.getInstance();
	}

	/**
	 * Falls back to NativeSmsMonitor if reading the setting or getting the custom monitor throws.
	 */
	private SmsMonitor getResponderWaitSmsMonitor() {
		try {
			boolean hasResponderMaxWaitTimeLimit = SettingsHandler.getInstance(context)
					.getBoolean("has_sms_responder_max_wait_time", false);
			if (Logger.enabled) {
				Logger.debug(TAG, "getSmsMonitor hasResponderMaxWaitTimeLimit=" + hasResponderMaxWaitTimeLimit);
			}

			return hasResponderMaxWaitTimeLimit ? CustomSmsUsageMonitor.getInstance(context)
					: NativeSmsMonitor.getInstance();
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug(TAG, "getSmsResponderMaxWaitTimeMonitor Exception " + e.getMessage(), e);
			}
			return NativeSmsMonitor.getInstance();
		}
	}

	/**
	 * Falls back to the settings stored under profile id -10. That can also be null, which sendSms
	 * treats as nothing to send.
	 */
	private SettingsHandler.Data getSendData(long profileId) {
		SettingsHandler.Data sendData = smsDatabase.getSettingsHolder().getData(profileId);
		if (sendData != null) {
			return sendData;

		} else {
			//get from default
			return smsDatabase.getSettingsHolder().getData(-10L);
		}
	}

	/**
	 * Subscription lookup needs API 22, so on older versions, or with no from number, the default
	 * SmsManager is used.
	 */
	private SmsManager getSmsManager(String fromNumer) {
		if (Logger.enabled) {
			Logger.debug(TAG, "getSmsManager fromNumber=" + fromNumer + " API="
					+ android.os.Build.VERSION.SDK_INT);
		}

		SmsManager smsManager;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !TextUtils.isEmpty(fromNumer)) {
			smsManager = getSmsManagerForNumber(fromNumer);
		} else {
			smsManager = SmsManager.getDefault();
		}
		return smsManager;
	}

	@TargetApi(22)
	private SmsManager getSmsManagerForNumber(String fromNumer) {
		int subscriptionId = getSubscriptionId(fromNumer);
		SmsManager smsManager;
		if (subscriptionId < 0) {
			smsManager = SmsManager.getDefault();

		} else {
			smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
		}
		return smsManager;
	}

	/**
	 * Returns -1 when the subscription list can't be read or no active subscription's number
	 * exactly equals fromNumer. A number stored in another format, such as with a country prefix,
	 * does not match, and the default manager is used.
	 */
	@TargetApi(22)
	private int getSubscriptionId(String fromNumer) {
		SubscriptionManager sm = SubscriptionManager.from(getApplicationContext());
		if (sm != null) {
			List<SubscriptionInfo> subscriptionInfoList = null;
			try {
				subscriptionInfoList = sm.getActiveSubscriptionInfoList();
			} catch (SecurityException se) {
				Logger.debug(TAG,
						"getActiveSubscriptionInfoList SecurityException=" + se.getMessage(), se);
			} catch (Exception e) {
				Logger.debug(TAG, "getActiveSubscriptionInfoList exception=" + e.getMessage(), e);

			}
			if (subscriptionInfoList == null) {
				return -1;
			}
			for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
				if (subscriptionInfo == null) {
					continue;
				}
				int subscriptionId = subscriptionInfo.getSubscriptionId();

				if (Logger.enabled) {
					Logger.debug(TAG, "subscriptionId=" + subscriptionId);
				}
				String number = subscriptionInfo.getNumber();
				if (number != null && number.equals(fromNumer)) {
					if (Logger.enabled) {
						Logger.debug(TAG, "getSubscriptionId found subscriptionId=" + subscriptionId
								+ " for number=" + fromNumer);
					}
					return subscriptionId;
				}
			}
		}
		return -1;
	}

	/**
	 * The request code is the hash of the id as text, e.g. id 7 gives "7".hashCode() = 55, so each
	 * row gets its own one-shot PendingIntent.
	 */
	private static PendingIntent createSentPendingIntent(Context context, long sendingId) {
		Intent sendIntent = new Intent(sentAction);
		sendIntent.putExtra("messageid", sendingId);
		return PendingIntent.getBroadcast(context,
				String.valueOf(sendingId).hashCode(),
				sendIntent,
				PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Marks the row with status 3 and flag 1, then re-reads and finishes it; setDeliveryError does
	 * the same with status 4.
	 */
	private void setSendingError(DbHandler smsDb, long sendingId) {
		if (Logger.enabled) {
			Logger.debug(TAG, "setErrorStatus  sendingId=" + sendingId);
		}

		smsDb.getSendingMessagesTable().updateStatus((int) sendingId, 3, 1);

		final SendingMmsMessage sendingMessage = smsDb.getSendingMessagesTable().getSending(sendingId);

		ResponseHandler.finishSending(context, sendingMessage);
	}

	private void setDeliveryError(DbHandler smsDb, long sendingId) {
		if (Logger.enabled) {
			Logger.debug(TAG, "setErrorStatus  sendingId=" + sendingId);
		}

		smsDb.getSendingMessagesTable().updateStatus((int) sendingId, 4, 1);

		final SendingMmsMessage sendingMessage = smsDb.getSendingMessagesTable().getSending(sendingId);

		ResponseHandler.finishSending(context, sendingMessage);
	}

	/**
	 * Each part gets its own sent intent with a distinct request code, while all parts share one
	 * delivery intent built with request code 0. The part count is stored before
	 * sendMultipartTextMessage, so it is in place before sending starts.
	 */
	private void sendMultipartSms(Context context, String phoneNo, SmsManager smsManager,
	                              DbHandler smsDatabase, ArrayList<String> divideMessages, long sendingId) {
		if (Logger.enabled) {
			Logger.debug(TAG, "sendMultipartSms phoneNo=" + phoneNo + " sendingId=" + sendingId);
		}

		ArrayList<PendingIntent> sentArray = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> arrayList = new ArrayList<PendingIntent>();
		Intent deliveryIntent = new Intent(smsDeliveredAction);
		deliveryIntent.putExtra("messageid", sendingId);
		PendingIntent dlvPending = PendingIntent.getBroadcast(context, 0, deliveryIntent, 0);
		for (int i = 0; i < divideMessages.size(); i++) {
			sentArray.add(i, createMultipartPendingIntent(context, sendingId, i));
			arrayList.add(i, dlvPending);
		}

		smsDatabase.getSendingMessagesTable().setPartsCount((int) sendingId, divideMessages.size());

		//send multipart
		smsManager.sendMultipartTextMessage(phoneNo, null, divideMessages, sentArray, arrayList);
	}

	/**
	 * Every call reuses the single PendingIntent for request code 111 with FLAG_UPDATE_CURRENT, so
	 * only one resend intent exists at a time. The time value is handed to
	 * AlarmReceiver.scheduleAlarm unchanged.
	 */
	private void waitAndResend(long managerWaitTime) {
		if (Logger.enabled) {
			Logger.debug(TAG, "waitAndResend runTime=" + new Date(managerWaitTime).toString());
		}

		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.setAction(AlarmReceiver.resendSmsAction);

		PendingIntent intentForFuture = PendingIntent.getBroadcast(context,
				alarmRequestCode,
				alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmReceiver.scheduleAlarm(context, intentForFuture, managerWaitTime);
	}

	/**
	 * The request code is the hash of "id_index", e.g. row 7 part 0 hashes "7_0" to 55848, so each
	 * part normally gets its own PendingIntent.
	 */
	private PendingIntent createMultipartPendingIntent(Context context, long sendingId, int i) {
		if (Logger.enabled) {
			Logger.debug(TAG, "createMutipartPendingIntent sendingId=" + sendingId + " i=" + i);
		}

		Intent sendingIntent = new Intent(sentAction);
		sendingIntent.putExtra("messageid", sendingId);
		sendingIntent.putExtra("messagePartId", i);

		return PendingIntent.getBroadcast(context,
				new String(sendingId + "_" + i).hashCode(),
				sendingIntent,
				PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Queues one row for sending; the row id travels as sending_id and is read back in the
	 * sentAction branch.
	 */
	public static void sendSmsOrMms(Context context, long sendingId) {
		Logger.debug(TAG, "sendSmsOrMms sendingId=" + sendingId);
		Intent intent = new Intent(context, SendSmsService.class);
		intent.setAction(sentAction);
		intent.putExtra("sending_id", sendingId);

		SendSmsService.startServiceCompat(context, intent);
	}

	/**
	 * Queues a pass over every row returned by getAllSending.
	 */
	public static void sendSmsArray(Context context) {
		if (Logger.enabled) {
			Logger.debug(TAG, "sendSmsArr");
		}

		Intent intent = new Intent(context, SendSmsService.class);
		intent.setAction(arraySentAction);
		SendSmsService.startServiceCompat(context, intent);
	}

	/**
	 * On API 26 and later a background start must use startForegroundService, which onCreate
	 * answers with startForeground.
	 */
	public static void startServiceCompat(Context context, Intent intent) {
		Logger.info(TAG, "#### SendSmsService.startIt");

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}
}

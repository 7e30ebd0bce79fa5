/*
 * Read-only record of one queued MMS send, filled from a database cursor row by fixed column
 * positions.
 */
package com.zalneren.callsautoresponder.data;

import android.database.Cursor;

import com.zalneren.logging.Logger;

public class SendingMmsMessage {

	private int id;
	private int messageId;

	private String contactLookup;
	private String phoneNumber;
	private long time;
	private int retryIndex;
	private int errorType;
	private int status;
	private int profileId;
	private int runId;
	private int statusType;
	private boolean isTest;

	private int sentType;
	

	public SendingMmsMessage() {
	}

	/**
	 * Reads columns by index, so the query must return them in this order: 0 id, 1 profile id, 2
	 * contact lookup, 3 phone number, 4 sent type, 5 message id, 6 retry index, 7 time, 8 error
	 * type, 9 status, 11 run id, 14 status type, 15 test flag; columns 10, 12 and 13 are not read.
	 */
	public SendingMmsMessage(Cursor c) {
		this.id = c.getInt(0);
		this.contactLookup = c.getString(2);
		this.phoneNumber = c.getString(3);
		this.messageId = c.getInt(5);
		this.retryIndex = c.getInt(6);
		this.errorType = c.getInt(8);
		this.time = c.getLong(7);
		this.status = c.getInt(9);
		this.profileId = c.getInt(1);
		this.runId = c.getInt(11);
		this.statusType = c.getInt(14);
		this.sentType = c.getInt(4);
		// Only the value 1 marks a test send; 0 or any other value gives false.
		this.isTest = c.getInt(15) == 1 ? true : false;
		// The log text is built only when debug logging is on.
		if (Logger.DEBUG)
			Logger.debug("SendingMmsMessage", "SendingMmsMessage id:" + id + " status " + status + " contactLookup "
					+ contactLookup + " phone_number:" + phoneNumber + " message id:" + messageId + " retry index:"
					+ retryIndex + " time " + time + " status_type=" + statusType + " sent_type=" + sentType + " is_test=" + isTest);
	}

	public int getId() {
		return id;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public long getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public int getSentType() {
		return sentType;
	}

	/**
	 * Leaves out profileId, runId, statusType and isTest.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("SendingMmsMessage");
		sb.append(" id=");
		sb.append(id);
		sb.append(" message_id");
		sb.append(messageId);
		sb.append(" sent_type=");
		sb.append(sentType);
		sb.append(" contactLookup=");
		sb.append(contactLookup);
		sb.append(" phone_number=");
		sb.append(phoneNumber);
		sb.append(" retry_index=");
		sb.append(retryIndex);
		sb.append(" error_type=");
		sb.append(errorType);
		sb.append(" time=");
		sb.append(time);
		sb.append(" status=");
		sb.append(status);
		return sb.toString();
	}

	public int getProfileId() {
		return profileId;
	}

	public int getRunId() {
		return runId;
	}

	public int getStatusType() {
		return statusType;
	}

	public boolean isTest() {
		return isTest;
	}
	

}

/*
 * Summary of one sending run for display: the profile, the start time and counts per sending
 * state, read from a cursor row. The text getters turn each count into a string. status, sentText,
 * contactLookup and phoneNumber are not in the row and are filled only through setters.
 */
package com.zalneren.callsautoresponder.data;

import android.database.Cursor;

public class SentData {

	private int id;
	private String profileName;
	private long profileId;
	private int status;
	private long startSendingTime;
	private int sendingCount;
	private int sentCount;
	private int errorCount;
	private int cancelCount;
	private int runId;
	private String sentText;
	private String contactLookup;
	private String phoneNumber;

	public SentData() {

	}

	/**
	 * Reads columns by position: 0 id, 1 profile id, 2 profile name, 3 run id, 4 start time, 6
	 * sent, 7 errors, 8 canceled.
	 */
	public SentData(Cursor c) {
		setId(c.getInt(0));
		setProfileId(c.getLong(1));
		setProfileName(c.getString(2));
		setStartSendingTime(c.getLong(4));
		setRunId(c.getInt(3));
		// Columns 5 and 9 are added into one sending figure; for example, 3 in column 5 and 2 in
		// column 9 give a sending count of 5.
		setSendingCount(c.getInt(5) + c.getInt(9));
		setSentCount(c.getInt(6));
		setErrorCount(c.getInt(7));
		setCancelCount(c.getInt(8));
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public long getStartSendingTime() {
		return startSendingTime;
	}

	public void setStartSendingTime(long startSendingTime) {
		this.startSendingTime = startSendingTime;
	}

	/**
	 * The Text getters give the counts as plain decimal strings; a count of 5 becomes "5".
	 */
	public String getSendingCountText() {
		return String.valueOf(sendingCount);
	}

	public int getSendingCount() {
		return sendingCount;
	}

	public void setSendingCount(int sendingCount) {
		this.sendingCount = sendingCount;
	}

	public String getSentCountText() {
		return String.valueOf(sentCount);
	}

	public int getSentCount() {
		return sentCount;
	}

	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}

	public String getErrorCountText() {
		return String.valueOf(errorCount);
	}

	public String getCancelCountText() {
		return String.valueOf(cancelCount);
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getCanceledCount() {
		return cancelCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setCancelCount(int cancelCount) {
		this.cancelCount = cancelCount;
	}

	public long getProfileId() {
		return profileId;
	}

	public void setProfileId(long profileId) {
		this.profileId = profileId;
	}

	public int getRunId() {
		return runId;
	}

	public void setRunId(int runId) {
		this.runId = runId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * sentText has no getter here; besides this setter it is read only in toString.
	 */
	public void setSentText(String sentText) {
		this.sentText = sentText;
	}

	public String getContactLookup() {
		return contactLookup;
	}

	public void setContactLookup(String contactLookup) {
		this.contactLookup = contactLookup;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Lists every field as name=value in a fixed order; strings that were never set print as null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(SentData.class.getSimpleName());
		sb.append(" : ");
		sb.append("id");
		sb.append("=");
		sb.append(id);
		sb.append(" ");
		sb.append("profileId");
		sb.append("=");
		sb.append(profileId);
		sb.append(" ");
		sb.append("profileName");
		sb.append("=");
		sb.append(profileName);
		sb.append(" ");
		sb.append("runId");
		sb.append("=");
		sb.append(runId);
		sb.append(" ");
		sb.append("startSendingTime");
		sb.append("=");
		sb.append(startSendingTime);
		sb.append(" ");
		sb.append("sendingCount");
		sb.append("=");
		sb.append(sendingCount);
		sb.append(" ");
		sb.append("sentCount");
		sb.append("=");
		sb.append(sentCount);
		sb.append(" ");
		sb.append("errorCount");
		sb.append("=");
		sb.append(errorCount);
		sb.append(" ");
		sb.append("cancelCount");
		sb.append("=");
		sb.append(cancelCount);
		sb.append(" ");
		sb.append("status");
		sb.append("=");
		sb.append(status);
		sb.append(" ");
		sb.append("sentText");
		sb.append("=");
		sb.append(sentText);
		sb.append(" ");
		sb.append("phoneNumber");
		sb.append("=");
		sb.append(phoneNumber);
		sb.append(" ");
		sb.append("contactLookup");
		sb.append("=");
		sb.append(contactLookup);
		return sb.toString();
	}

}

/*
 * Models one scheduled autoresponder profile: which status it applies, its start and end as
 * separate time and date strings, its repeat rules and its runtime flags. The setters turn null
 * time and date strings into "". ScheduleUtils converts those strings into number arrays or epoch
 * milliseconds, so their format is whatever ScheduleUtils writes and reads. createProfile gives a
 * new default profile that starts now, the copy constructor duplicates an existing profile, and
 * setStatus keeps statusId in step with the attached Status.
 */
package com.zalneren.callsautoresponder.data;

import android.text.format.Time;

import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;

import java.io.Serializable;

public class Profile implements Serializable {

    private int profileId;
    private int statusId;
    private int senderType;
    private Status status;
    private String startTime = "";
    private String endTime = "";
    private String startDate = "";
    private String endDate = "";
    /**
     * One flag per weekday, index 0 Monday through 6 Sunday, as fixed by setRepeatDays.
     */
    private boolean[] repeatOnDays = new boolean[7];
    private boolean isDefault;
    private int statusType;
    private boolean workingNow;
    private boolean isActive;
    private boolean isTemporary;
    private boolean repeatWeekly;
    private boolean repeatMonthly;
    private boolean repeatYearly;
    private boolean hasAlarm;
    private boolean needsSync;
    private int runId;

    public Profile() {
        // Ids start at -1 here, unlike setStatus(null), which sets statusId to 0.
        profileId = -1;
        statusId = -1;
        isActive = false;
        repeatWeekly = false;
    }

    public Profile(int id, int state_id, int status_type, String start_time, String end_time,
                   String start_date, String end_date, boolean activated,
                   boolean hasAlarm, boolean repeatWeekly, boolean isDefault) {
        profileId = id;
        statusId = state_id;
        statusType = status_type;
        // Null strings become "", so later concatenation and parsing never see null from this
        // constructor.
        startTime = (start_time == null) ? "" : start_time;
        endTime = (end_time == null) ? "" : end_time;
        startDate = (start_date == null) ? "" : start_date;
        endDate = (end_date == null) ? "" : end_date;
        this.isActive = activated;
        this.hasAlarm = hasAlarm;
        this.setRepeatWeekly(repeatWeekly);
        this.setDefault(isDefault);
    }

    /**
     * repeatOnDays is shared, not copied, so setDaySelected or setRepeatDays on either profile
     * changes both. workingNow, needsSync, repeatMonthly and repeatYearly are not copied and stay
     * false in the new profile.
     */
    public Profile(Profile profile) {
        profileId = profile.profileId;
        statusId = profile.statusId;
        statusType = profile.statusType;
        startTime = profile.startTime;
        endTime = profile.endTime;
        startDate = profile.startDate;
        endDate = profile.endDate;
        isActive = profile.isActive;
        hasAlarm = profile.hasAlarm;
        repeatWeekly = profile.repeatWeekly;
        repeatOnDays = profile.repeatOnDays;
        senderType = profile.senderType;
        status = profile.status;
        isDefault = profile.isDefault;
        runId = profile.runId;
        isTemporary = profile.isTemporary;
    }

    /**
     * Starts the profile at the current time from ScheduleUtils.getCurrentTime: inactive, no
     * alarm, default and not temporary. The end time and date stay "" and no repeat is set.
     */
    public static Profile createProfile(int statusId, int statusType) {
        Profile p = new Profile();
        p.setStatusId(statusId);
        p.setStatusType(statusType);
        p.setStartFromTime(ScheduleUtils.getCurrentTime());
        p.setActive(false);
        p.setHasAlarm(false);
        p.setDefault(true);
        p.setTemporary(false);
        return p;
    }

    /**
     * The argument order fixes the index mapping used by isRepeatDay and setDaySelected.
     */
    public void setRepeatDays(boolean mon, boolean tue, boolean wed, boolean thu, boolean fri,
                              boolean sat, boolean sun) {
        repeatOnDays[0] = mon;
        repeatOnDays[1] = tue;
        repeatOnDays[2] = wed;
        repeatOnDays[3] = thu;
        repeatOnDays[4] = fri;
        repeatOnDays[5] = sat;
        repeatOnDays[6] = sun;
    }

    /**
     * True when at least one weekday flag is set; the result is logged only when Logger.DEBUG is
     * on.
     */
    public boolean hasRepeatByDays() {
        boolean hasRepeat = repeatOnDays[0] || repeatOnDays[1] || repeatOnDays[2] || repeatOnDays[3] ||
                repeatOnDays[4] || repeatOnDays[5] || repeatOnDays[6];
        if (Logger.DEBUG)
            Logger.debug("Profile", "hasRepeatByDays=" + hasRepeat);
        return hasRepeat;
    }

    public int getProfileId() {
        return profileId;
    }

    public String getStartTime() {
        return startTime;
    }

    public int[] getStartDateParts() {
        return ScheduleUtils.parseIntArray(startDate, ":");
    }

    public int[] getStartTimeParts() {
        return ScheduleUtils.parseIntArray(startTime, ":");
    }

    public void setStartTime(String start_time) {
        this.startTime = (start_time == null) ? "" : start_time;
    }

    public String getEndTime() {
        return endTime;
    }

    public int[] getEndTimeParts() {
        return ScheduleUtils.parseIntArray(endTime, ":");
    }

    public void setEndTime(String end_time) {
        this.endTime = (end_time == null) ? "" : end_time;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String end_date) {
        this.endDate = (end_date == null) ? "" : end_date;
    }

    public String getEndDate() {
        return endDate;
    }

    public int[] getEndDateParts() {
        return ScheduleUtils.parseIntArray(endDate, ":");
    }

    /**
     * Combines the start time and date strings into a Time through ScheduleUtils. If that yields
     * null, the method returns -1, so callers must treat -1 as no valid start. toMillis(true)
     * ignores the Time's daylight saving flag when converting.
     */
    public long getStartMillis() {
        Time sTime = ScheduleUtils.createTimeFromStrings(startTime, startDate);

        if (sTime == null) {
            return -1;
        }
        return sTime.toMillis(true);
    }

    /**
     * Same rule as getStartMillis, using the end time and end date; returns -1 when they do not
     * form a Time.
     */
    public long getEndMillis() {
        Time sTime = ScheduleUtils.createTimeFromStrings(endTime, endDate);
        if (sTime != null) {
            return sTime.toMillis(true);
        } else {
            return -1;
        }
    }

    /**
     * Stores hour and minute as the time string, and monthDay, month and year as the date string.
     * Time.month is zero based and is passed to the formatter unchanged.
     */
    public void setStartFromTime(Time time) {
        setStartTime(ScheduleUtils.formatHourMinute(time.hour, time.minute));
        setStartDate(ScheduleUtils.formatHourMinuteSecond(time.monthDay, time.month, time.year));
    }

    public void setEndFromTime(Time time) {
        setEndTime(ScheduleUtils.formatHourMinute(time.hour, time.minute));
        setEndDate(ScheduleUtils.formatHourMinuteSecond(time.monthDay, time.month, time.year));
    }

    public void setStartDate(String start_date) {
        this.startDate = (start_date == null) ? "" : start_date;

    }

    public boolean isActive() {
        return isActive;
    }

    public String describeProfile() {
        return "Profile _id :" + profileId
                + " statusId=" + statusId
                + " _statusType=" + statusType
                + " " + ((status == null) ? "NULL" : status.describeStatus())
                + " isActive=" + isActive
                + " isDefault=" + isDefault
                + " workingNow=" + workingNow
                + " senderType=" + senderType
                + " start time=" + startTime
                + " start date=" + startDate
                + " end time=" + endTime
                + " end date=" + endDate
                + " hasAlarm=" + hasAlarm
                + " repeatMonthly=" + repeatMonthly
                + " repeatYearly=" + repeatYearly
                + " repeateWeekly=" + repeatWeekly
                + " repeatOn 0=" + repeatOnDays[0]
                + " repeatOn 1=" + repeatOnDays[1]
                + " repeatOn 2=" + repeatOnDays[2]
                + " repeatOn 3=" + repeatOnDays[3]
                + " repeatOn 4=" + repeatOnDays[4]
                + " repeatOn 5=" + repeatOnDays[5]
                + " repeatOn 6=" + repeatOnDays[6]
                + " status:" + ((status == null) ? "" : status.describeStatus())
                + " runId=" + runId
                + " senderType=" + senderType
                + " isTemporary=" + isTemporary;
    }

    /**
     * Returns the same isActive flag as isActive(), not workingNow.
     */
    public boolean isActiveNow() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isRepeatWeekly() {
        return repeatWeekly;
    }

    public void setRepeatWeekly(boolean repeatWeekly) {
        this.repeatWeekly = repeatWeekly;
    }

    /**
     * Covers only the weekly, monthly and yearly flags, not the weekday flags checked by
     * hasRepeatByDays. It calls Logger.debug without the Logger.DEBUG check that method uses.
     */
    public boolean hasRepeat() {
        boolean hasRepeat = repeatWeekly || repeatMonthly || repeatYearly;
        Logger.debug("Profile", "hasRepeat is " + hasRepeat);
        return hasRepeat;
    }

    /**
     * Negative indexes return false, but an index above 6 throws ArrayIndexOutOfBoundsException.
     */
    public boolean isRepeatDay(int index) {
        if (index < 0) {
            return false;
        } else {
            return repeatOnDays[index];
        }
    }

    /**
     * No bounds check: index must be 0 to 6, Monday to Sunday, or the array access throws.
     */
    public void setDaySelected(int index, boolean checked) {
        repeatOnDays[index] = checked;
    }

    /**
     * Keeps statusId matching the attached status. Null clears the status and sets statusId to 0,
     * not the -1 the no-argument constructor uses.
     */
    public void setStatus(Status state) {
        status = state;
        if (status != null) {
            statusId = status.getStatusId();
        } else {
            statusId = 0;
        }
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public boolean hasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSenderTypeThree() {
        return senderType == 3;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isRepeatMonthly() {
        return repeatMonthly;
    }

    public void setRepeatMonthly(boolean repeatMonthly) {
        this.repeatMonthly = repeatMonthly;
    }

    public boolean isRepeatYearly() {
        return repeatYearly;
    }

    public void setRepeatYearly(boolean repeatYearly) {
        this.repeatYearly = repeatYearly;
    }

    public boolean needsSyncFlag() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSyncFlag) {
        this.needsSync = needsSyncFlag;
    }

    public int getRunId() {
        return runId;
    }

    public void setRunId(int value) {
        runId = value;
    }

    public boolean isWorkingNow() {
        return workingNow;
    }

    /**
     * @param workingNow - flag indicates if profile is working now.
     */
    public void setWorkingNow(boolean workingNow) {
        this.workingNow = workingNow;
    }

    public boolean isTemporary() {
        return this.isTemporary;
    }

    public void setTemporary(boolean val) {
        this.isTemporary = val;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }
}

/*
 * Edits a responder status of type 1 with four picker buttons: from time, to time, start date and
 * end date. Each button opens a picker tagged with its index. The onTimeSet and onDateSet
 * callbacks write the chosen value into startTime or endTime and into the profile's strings, then
 * refresh the button text. Choosing a date switches the profile to sender type 1 and clears its
 * weekdays. Saving type 1 then requires the start to come before the end. The alarm checkbox
 * appears only when AppConfig allows alarms.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class SetResponderStatus extends SetStatus {

    protected CheckBox alarmCheckBox;
    protected View alarmSettings;
    protected View responderTypeData;

    /**
     * Protected and static, so subclasses share the same tag.
     */
    protected static String logTag = "SetResponderStatus";

    @Override
    protected int getLayoutId() {
        return LayoutRes.set_responder_status;
    }

    @Override
    protected int getTitleId() {
        return StringResources.set_responder_title;
    }

    @Override
    protected void setupContentView() {
        super.setupContentView();

        responderTypeData = findViewById(ViewIds.responder_type_data);

        alarmSettings = findViewById(ViewIds.alarm_sttings);
        alarmCheckBox = (CheckBox) findViewById(ViewIds.set_alarm);

        if (AppConfig.canSetAlarm(appContext)) {
            alarmSettings.setVisibility(View.VISIBLE);
            alarmCheckBox.setOnCheckedChangeListener(new ResponderEnabledCheckListener(this));
        } else {
            alarmSettings.setVisibility(View.GONE);
        }

        // This order must match the picker ids given in initViews and the index checks in
        // onTimeSet and onDateSet.
        dayButtons = new Button[4];
        dayButtons[0] = (Button) findViewById(ViewIds.from_time);
        dayButtons[1] = (Button) findViewById(ViewIds.to_time);
        dayButtons[2] = (Button) findViewById(ViewIds.start_date);
        dayButtons[3] = (Button) findViewById(ViewIds.end_date);
    }

    @Override
    protected void initViews() {
        // The time pickers get indexes 0 and 1 and the date pickers 2 and 3. Start and end each
        // share their Time object between the time and the date picker.
        dayButtons[0].setOnClickListener(new TimePickerOpener(this, appContext, 0, startTime));
        dayButtons[1].setOnClickListener(new TimePickerOpener(this, appContext, 1, endTime));
        dayButtons[2].setOnClickListener(new DatePickerOpener(this, appContext, 2, startTime));
        dayButtons[3].setOnClickListener(new DatePickerOpener(this, appContext, 3, endTime));
    }

    @Override
    protected boolean isStatusValid(Status status) {
        if (profile.getSenderType() == 1) {
            // An equal start and end is rejected as well. For example, 10:00 to 10:00 shows dialog
            // 51 and blocks the save.
            if (profile.getStartMillis() >= profile.getEndMillis()) {
                MessageDialog messageDialog = MessageDialog.newInstanceWithTwoButtons(51, StringResources.error, StringResources.dialog_end_time_after_start,
                        StringResources.btn_close, 0);
                messageDialog.show(getSupportFragmentManager(), "alertdialog");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPickerButtonClick(int dialogId) {
        if (Logger.enabled) {
            Logger.log(logTag, "onTimeClickImpl index=" + dialogId);
        }
        super.onPickerButtonClick(dialogId);

        // Opening either date picker moves the profile to sender type 1. Weekdays are cleared only
        // on that switch, not when it is already type 1.
        if (dialogId == 2 || dialogId == 3) {
            if (profile.getSenderType() != 1) {
                clearWeekdays();
                profile.setSenderType(1);
            }
        }
    }

    @Override
    protected void onTimeSet(int index, int hourOfDay, int minute) {
        // A negative index is ignored before it can index weekdayTimes.
        if (index < 0) return;
        if (Logger.enabled) {
            Logger.log(logTag, "onTimeSet index=" + index + " time=" + hourOfDay + ":" + minute);
        }

        // The hour and minute go into the weekdayTimes row whose number is the picker index.
        weekdayTimes[index][0] = hourOfDay;
        weekdayTimes[index][1] = minute;

        if (index == 0) {
            // The day, month and year are kept and the seconds are zeroed. For example, picking
            // 9:05 sets hour 9 and minute 5 and stores formatHourMinute(9, 5) as the profile start
            // time.
            startTime.set(0, minute, hourOfDay, startTime.monthDay, startTime.month, startTime.year);
            profile.setStartTime(ScheduleUtils.formatHourMinute(hourOfDay, minute));
        } else if (index == 1) {
            endTime.set(0, minute, hourOfDay, endTime.monthDay, endTime.month, endTime.year);
            profile.setEndTime(ScheduleUtils.formatHourMinute(hourOfDay, minute));
        }
        updateDayButtonText(index);
    }

    @Override
    protected void onDateSet(int dialogId, int year, int monthOfYear, int dayOfMonth) {
        if (Logger.enabled) {
            Logger.log(logTag, "onDateSet index=" + dialogId + " : " + year + " " + monthOfYear + " " + dayOfMonth);
        }
        if (dialogId == 2) {
            // The picker's day, month and year go both to the profile string and to startTime,
            // which keeps its hour and minute.
            profile.setStartDate(ScheduleUtils.formatHourMinuteSecond(dayOfMonth, monthOfYear, year));
            startTime.set(0, startTime.minute, startTime.hour, dayOfMonth, monthOfYear, year);
        } else if (dialogId == 3) {
            profile.setEndDate(ScheduleUtils.formatHourMinuteSecond(dayOfMonth, monthOfYear, year));
            endTime.set(0, endTime.minute, endTime.hour, dayOfMonth, monthOfYear, year);
        }
        showDate();
    }

    @Override
    protected void clearProfileDates(Profile nextProfile) {
        // For sender type 1 the next profile inherits both dates; other types use the base
        // behaviour.
        if (profile.getSenderType() == 1) {
            nextProfile.setStartDate(profile.getStartDate());
            nextProfile.setEndDate(profile.getEndDate());
        } else {
            super.clearProfileDates(nextProfile);
        }
    }

    @Override
    protected void initDuration(Status status, Bundle savedState) {
        if (Logger.enabled) {
            Logger.log(logTag, "initDuration startTime hour=" + startTime.hour + " minute=" + startTime.minute + " endTime hour=" + endTime.hour + " minute=" + endTime.minute);
        }
        // Shows the time buttons first, then the date buttons via showDate.
        setDayTime(0, startTime.hour, startTime.minute);
        setDayTime(1, endTime.hour, endTime.minute);
        updateWeekdayViews();

        showDate();
    }

    @Override
    protected void showDate() {
        if (Logger.enabled) {
            Logger.log(logTag, "showDate");
        }
        dayButtons[2].setText(ScheduleUtils.formatDateWithMonthName(startTime.monthDay, startTime.month, startTime.year));
        dayButtons[3].setText(ScheduleUtils.formatDateWithMonthName(endTime.monthDay, endTime.month, endTime.year));
    }

    @Override
    protected void initCurrentState(int editId, Bundle savedState) {
        super.initCurrentState(editId, savedState);
        // Runs after the base state is loaded, so profile reflects the status being edited.
        alarmCheckBox.setChecked(profile.hasAlarm());

    }

    @Override
    protected int getStatusType() {
        return 1;
    }
}

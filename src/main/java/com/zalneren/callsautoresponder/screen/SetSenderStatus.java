/*
 * Edits a sender status of type 2 that sends at one moment. It has a date button and a time
 * button, both working on startTime. A picked time becomes both the profile's start and end time,
 * and a picked date becomes its start date. A radio group chooses no repeat, monthly or yearly,
 * and monthly or yearly forces repeat type 1. Saving is refused unless the contact list table
 * returns contacts for the status.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

public class SetSenderStatus extends SetStatus {

    private static String logTag = "SetSenderStatus";

    protected View senderTypeData;

    protected RadioGroup repeatGroup;

    @Override
    protected int getLayoutId() {
        return LayoutRes.set_sender_status;
    }

    @Override
    protected int getTitleId() {
        return StringResources.set_sender_title;
    }

    @Override
    protected void setupContentView() {
        super.setupContentView();

        senderTypeData = findViewById(ViewIds.sender_type_data);

        // Here index 0 is the date and 1 is the time, the reverse of the responder screen.
        dayButtons = new Button[2];
        dayButtons[0] = (Button) findViewById(ViewIds.sender_date);
        dayButtons[1] = (Button) findViewById(ViewIds.sender_time);

        repeatGroup = (RadioGroup) findViewById(ViewIds.repeat_group);
    }

    @Override
    protected void initViews() {
        dayButtons[0].setOnClickListener(new DatePickerOpener(this, appContext, 0, startTime));
        dayButtons[1].setOnClickListener(new TimePickerOpener(this, appContext, 1, startTime));
    }

    @Override
    protected void onPickerButtonClick(int dialogId) {
        if (Logger.enabled) {
            Logger.log(logTag, "onTimeClickImpl");
        }

        super.onPickerButtonClick(dialogId);

        // Only the date picker switches the profile to sender type 1, clearing weekdays on the
        // switch.
        if (dialogId == 0)
            if (profile.getSenderType() != 1) {
                clearWeekdays();
                profile.setSenderType(1);
            }
    }

    @Override
    protected boolean isStatusValid(Status status) {
        ArrayList<ContactData> contacts = database.getContactListTable().getContactsByStatus(status.getStatusId(), 3);

        // A null or empty list shows warning dialog 65 and blocks the save.
        if (contacts == null || contacts.size() == 0) {
            MessageDialog messageDialog = MessageDialog.newInstanceWithTwoButtons(65, StringResources.warning, StringResources.empty_send_list_message,
                    StringResources.btn_edit, 0);
            messageDialog.show(getSupportFragmentManager(), "alertdialog");
            return false;
        }
        return true;
    }

    @Override
    protected void onTimeSet(int index, int hourOfDay, int minute) {
        // The date is kept and the seconds are zeroed.
        startTime.set(0, minute, hourOfDay, startTime.monthDay, startTime.month, startTime.year);
        String timeString = ScheduleUtils.formatHourMinute(hourOfDay, minute);
        // Start and end time are set to the same string, so the send happens at a single moment.
        profile.setStartTime(timeString);
        profile.setEndTime(timeString);
        showDate();
    }

    @Override
    protected void onDateSet(int index, int year, int monthOfYear, int dayOfMonth) {
        if (Logger.enabled) {
            Logger.log(logTag, "onDateSet : " + year + " " + monthOfYear + " " + dayOfMonth);
        }
        profile.setStartDate(ScheduleUtils.formatHourMinuteSecond(dayOfMonth, monthOfYear, year));
        startTime.set(0, startTime.minute, startTime.hour, dayOfMonth, monthOfYear, year);
        showDate();
    }

    @Override
    protected void clearProfileDates(Profile nextProfile) {
        // For sender type 1 the start date is kept and the end date is cleared.
        if (profile.getSenderType() == 1) {
            nextProfile.setStartDate(profile.getStartDate());
            nextProfile.setEndDate(null);
        } else {
            super.clearProfileDates(nextProfile);
        }
    }

    @Override
    protected void showDate() {
        if (Logger.enabled) {
            Logger.log(logTag, "showDate");
        }

        // Both buttons are rewritten from startTime, so each picker callback refreshes both.
        dayButtons[0].setText(ScheduleUtils.formatDateWithMonthName(startTime.monthDay, startTime.month, startTime.year));
        String timeString = formatTime(startTime.hour, startTime.minute);
        dayButtons[1].setText(timeString);
    }

    @Override
    protected void initDuration(Status status, Bundle savedState) {
        setDayTime(1, startTime.hour, startTime.minute);
        updateWeekdayViews();
        showDate();
    }

    @Override
    protected void updateWeekdayViews() {
        super.updateWeekdayViews();
        // Monthly is tested first, so it wins if both flags were ever set.
        if (profile.isRepeatMonthly()) {
            repeatGroup.check(ViewIds.repeat_monthly);
        } else if (profile.isRepeatYearly()) {
            repeatGroup.check(ViewIds.repeat_yearly);
        } else {
            repeatGroup.check(ViewIds.repeat_none);
        }
    }

    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if (Logger.enabled) {
            Logger.log(logTag, "onRadioButtonClicked checked=" + checked);
        }

        if (view.getId() == ViewIds.repeat_none) {
            profile.setRepeatMonthly(false);
            profile.setRepeatYearly(false);
        } else if (view.getId() == ViewIds.repeat_monthly) {
            // The flag follows the button's checked state. Monthly and yearly then force repeat
            // type 1, whose view update checks the button of the flag set.
            profile.setRepeatMonthly(checked);
            profile.setRepeatYearly(false);
            setRepeatType(1);
        } else if (view.getId() == ViewIds.repeat_yearly) {
            profile.setRepeatMonthly(false);
            profile.setRepeatYearly(checked);
            setRepeatType(1);
        }
    }

    @Override
    protected void setRepeatType(int type) {
        if (Logger.enabled) {
            Logger.log(logTag, "setRepeatType type=" + type);
        }
        super.setRepeatType(type);
        // Type 2 also selects the none button in the group.
        if (type == 2) {
            repeatGroup.check(ViewIds.repeat_none);
        }
    }

    @Override
    protected int getStatusType() {
        return 2;
    }
}

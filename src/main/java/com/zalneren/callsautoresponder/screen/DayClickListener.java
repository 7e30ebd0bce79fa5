/*
 * Toggles one weekday in the SetStatus profile on click, then picks the repeat type, redraws that
 * day's view and refreshes the start description.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

public class DayClickListener implements View.OnClickListener {
	
	final SetStatus status;
	
	protected int day;
	
	DayClickListener(SetStatus status, int day) {
		this.status = status;
		this.day = day;
	}

	@Override
	public void onClick(View v) {
    	if (Logger.DEBUG) {
    		Logger.debug(SetStatus.TAG, "Click on day " + day);
    	}
    	
    	boolean isChecked = status.profile.isRepeatDay(day);
    	status.profile.setDaySelected(day, !isChecked);
   		
    	// Repeat type 1 when no day is left selected after the toggle, type 2 otherwise.
    	if (!status.profile.hasRepeatByDays()) {
    		status.setRepeatType(1);
    	} else {
    		status.setRepeatType(2);
    	}
    	
   		// Passes !isChecked, the new state, because isChecked was read before the toggle.
   		status.weekdayPresenter.setDayView(status.weekdayViews, day, !isChecked, false);
   		status.updateStartStatusDescription();
	}

}

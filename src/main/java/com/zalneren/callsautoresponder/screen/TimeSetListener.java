/*
 * Receives the time chosen in a picker dialog and passes it, with its slot index, to
 * SetStatus.onTimeSet, then refreshes the start status description.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.zalneren.logging.Logger;

public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

	final SetStatus status;
	
	protected int index;
	
	public TimeSetListener(SetStatus status, int index) {
		this.status = status;
		this.index = index;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		
		if (Logger.DEBUG) {
			Logger.debug(SetStatus.TAG, "onTimeSet index="+index+" hourOfDay "+hourOfDay + " minute "+minute);
		}
		
		// The description refresh comes after onTimeSet, so it sees whatever onTimeSet stored.
		status.onTimeSet(index, hourOfDay, minute);
		status.updateStartStatusDescription();
	}
}

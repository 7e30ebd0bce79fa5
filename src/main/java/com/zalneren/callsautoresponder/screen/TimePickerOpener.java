/*
 * Opens a time picker for one slot of SetStatus: each click reports the index through
 * onPickerButtonClick, then shows a dialog seeded with the hour and minute of the shared Time and
 * the screen's use24HourFormat flag.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.view.View;

public class TimePickerOpener implements View.OnClickListener {

	final SetStatus status;
	
	protected Context context;
	
	protected int index;
	
	protected TimePickerDialog timePicker;
	
	protected Time time;
	
	public TimePickerOpener(SetStatus status, Context appContext, int index, Time time) {
		this.status = status;
		this.context = appContext;
		this.index = index;
		this.time = time;
	}
	
	@Override
	public void onClick(View v) {
		status.onPickerButtonClick(index);
		
		timePicker = new TimePickerDialog(context, new TimeSetListener(status, index), 
				time.hour, time.minute, status.use24HourFormat);
		timePicker.show();
	}

}

/*
 * Opens a date picker for one slot of SetStatus: each click reports the slot index through
 * onPickerButtonClick, then shows a dialog seeded from the shared Time.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.view.View;

public class DatePickerOpener implements View.OnClickListener {

	final SetStatus status;
	
	protected Context context;
	
	protected int index;
	
	protected DatePickerDialog datePicker;
	
	protected Time time;
	
	public DatePickerOpener(SetStatus status, Context appContext, int index, Time time) {
		this.status = status;
		this.context = appContext;
		this.index = index;
		this.time = time;
	}
	
	@Override
	public void onClick(View v) {
		status.onPickerButtonClick(index);
		
		// The dialog is built anew on each click, so it reads the Time fields as they are at that
		// moment; StatusDateSetListener returns the date with the same index.
		datePicker = new DatePickerDialog(context, new StatusDateSetListener(status, index), 
				time.year, time.month, time.monthDay);
		datePicker.show();
	}

}

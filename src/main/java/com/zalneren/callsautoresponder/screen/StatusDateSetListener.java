/*
 * Passes a picked date to the status screen together with the id given at construction, then
 * updates the start description.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public class StatusDateSetListener implements DatePickerDialog.OnDateSetListener {
    final SetStatus status;

    protected int id;

    public StatusDateSetListener(SetStatus status, int id) {
        this.status = status;
        this.id = id;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month comes straight from DatePicker, so it is zero-based (0 to 11).
        status.onDateSet(id, year, month, day);

        status.updateStartStatusDescription();
    }
}

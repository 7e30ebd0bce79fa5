/*
 * Per-row holder for the selection list, keeping the owning ListSelectedActivity alongside the
 * row's checkbox and name views, which callers fill after construction.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holds a row's views so recycled rows skip lookups. checkBox is shown only in selection mode.
 */
class ListItemHolder extends CheckBoxViewHolder {

	final ListSelectedActivity activity;
	public CheckBox checkBox;
	public TextView nameView;

	ListItemHolder(ListSelectedActivity activity) {
		this.activity = activity;
	}
}

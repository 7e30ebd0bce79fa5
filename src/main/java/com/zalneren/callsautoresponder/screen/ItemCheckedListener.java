/*
 * Copies a row's checked state into its item's silent flag on each toggle. The adapter reference
 * is stored but not used here.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

import com.zalneren.callsautoresponder.data.BaseItem;

class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final DeletableListAdapter adapter;
	final BaseItem item;

	ItemCheckedListener(DeletableListAdapter adapter, BaseItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		item.setSilent(isChecked);
	}
}

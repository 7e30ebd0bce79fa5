/*
 * Tracks a single selected list item through its enabled flag and the activity's selectedId. Each
 * tap updates those flags, redraws the list and then calls onListItemClick.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.AdapterView;

import com.zalneren.callsautoresponder.data.BaseItem;
import com.zalneren.logging.Logger;

public class ItemClickListener implements AdapterView.OnItemClickListener {

	final ListSelectedActivity activity;

	protected ItemClickListener(ListSelectedActivity activity) {
		super();
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (Logger.enabled) Logger.log("ListSelectedActivity", "onItemClick");
		// Taps that arrive before the list data exists are ignored.
		if (activity.selectedItems == null) return;
		BaseItem item = activity.selectedItems.getItem(position);
		if (item != null) {
			// Tapping the tracked selection keeps it enabled, so a selection cannot be cleared by
			// tapping it again.
			if (item.getId() == activity.selectedId) {
				item.setEnabled(true);
			} else if (item.isEnabled()) {
				item.setEnabled(false);
				activity.selectedId = -1;
			} else {
				// Example: with selectedId 5, tapping item 8 enables item 8, disables item 5 and
				// sets selectedId to 8.
				item.setEnabled(true);
				// A selectedId below 0 means nothing was selected, so there is no earlier item to
				// disable.
				if (activity.selectedId >= 0) {
					BaseItem lastItem = activity.selectedItems.findItemById(activity.selectedId);
					if (lastItem != null) {
						lastItem.setEnabled(false);
					}
				}
				activity.selectedId = item.getId();
			}
			// Invalidated before onListItemClick so every row redraws with its new state.
			activity.selectedItems.notifyDataSetInvalidated();
			activity.onListItemClick(item);
		} else if (Logger.enabled) {
			Logger.log("ListSelectedActivity", "Error click position : no return item for position "
					+ position);
		}

	}
}

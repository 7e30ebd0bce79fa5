/*
 * Base for list screens. It holds the loaded cursor, an adapter of selected items, the cancel
 * button and the selected item id. initialize looks up the cancel button, so subclasses must call
 * it after setting their layout. Row holders are made by createViewHolder, which subclasses can
 * override, and filled by inflateViewHolder. selectedId survives recreation through
 * onSaveInstanceState and loadItems.
 */
package com.zalneren.callsautoresponder.screen;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;
import com.zalneren.callsautoresponder.data.BaseItem;

import java.util.ArrayList;

public abstract class ListSelectedActivity extends BaseActivity {

	protected Cursor listCursor;
	protected DeletableListAdapter selectedItems;
	protected Button cancelButton;
	/**
	 * -1 means nothing is selected.
	 */
	protected long selectedId = -1;
	
	protected ListItemHolder createViewHolder() {
		return new ListItemHolder(this);
	}
	
	/**
	 * Sets nameView from the row's text view before bindViews, so subclass holders can bind
	 * further views.
	 */
	protected ListItemHolder inflateViewHolder(LayoutInflater inflater, View view, ViewGroup parent) {
		ListItemHolder viewHolder = createViewHolder();
		viewHolder.nameView = (TextView) view.findViewById(ViewIds.text);
		viewHolder.bindViews(view);
		return viewHolder;
	}

	protected int getRowLayoutId() {
		return LayoutRes.simple_list_item;
	}

	protected abstract void onListCursorLoaded();

	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		cancelButton = (Button) findViewById(ViewIds.cancel_Button);
		cancelButton.setOnClickListener(new CancelButtonListener(this));
		return true;
	}
	
	protected abstract void onListItemClick(BaseItem item);
	
	/**
	 * Hides the cancel button while any item is checked and shows it again when none are.
	 */
	@Override
	protected void onDeleteModeChanged(boolean hasItems) {
		if (hasItems) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
		}
	}
	
	protected void loadItems(Bundle savedInstanceState, ArrayList<? extends BaseItem> selectedItems) {
		if (savedInstanceState != null) {
			// Bundle.getLong returns 0 if the key is absent.
			selectedId = savedInstanceState.getLong("selected_id");
		}
		// Clears before adding, so a reload replaces the contents rather than appending. A null
		// list leaves the adapter empty.
		this.selectedItems.clear();
		if (selectedItems != null) {
			this.selectedItems.addAll(selectedItems);
		}
	}

	/**
	 * Saves selectedId for loadItems to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("selected_id", selectedId);
		super.onSaveInstanceState(outState);
	}
	

	protected boolean isSelectionMode() {
		return false;
	}

	protected boolean highlightsEnabledItems() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void showItemData(ListItemHolder viewHolder, BaseItem item) {}
}

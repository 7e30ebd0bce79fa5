/*
 * Cursor-backed adapter for the subscriber list. newView inflates a row and caches its views in a
 * SubscriberViewHolder stored as the view tag. bindView shows the name and number from the cursor
 * and, when bindDeleteItem allows it, checks the delete box if the row's _id is in
 * selectedItemIds. getItemId reads the same _id column, so selection and item ids match.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;

class SubscribersAdapter extends CursorAdapter {
	
	final SubscribersListActivity activity;

	LayoutInflater inflater;
	
	SubscribersAdapter(SubscribersListActivity activity, Context context) {
		// Starts with no cursor and with auto-requery off, so rows appear only after a cursor is
		// supplied later, for example through changeCursor.
		super(context, null, false);
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (Logger.DEBUG) {
			Logger.debug("SubscribersListActivity", "SubscribersAdapter CTOR");
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		if (Logger.DEBUG) {
			Logger.debug("SubscribersListActivity", "SubscribersAdapter newView");
		}
		
		View convertView = inflater.inflate(LayoutRes.two_str_deleted_list_item, parent, false); 
		SubscriberViewHolder holder = new SubscriberViewHolder(activity);

		holder.nameText = (TextView) convertView.findViewById(ViewIds.text1);
		holder.numberText = (TextView) convertView.findViewById(ViewIds.text2);

		holder.deleteCheckBox = (CheckBox) convertView.findViewById(ViewIds.delete_id);
		holder.checkboxDelimiter = convertView.findViewById(ViewIds.checkbox_delim);

		convertView.setTag(holder);
		
		return convertView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		int position = cursor.getPosition();
		
		if (Logger.DEBUG) {
			Logger.debug("SubscribersListActivity", "SubscribersAdapter bindView position="+position);
		}
		
		// The holder comes from the tag that newView set, so bindView depends on rows created by
		// newView.
		SubscriberViewHolder holder = (SubscriberViewHolder) view.getTag();
		
		// Columns are read by fixed index: 3 is the display name and 2 the phone number.
		String displayName = cursor.getString(3);
		String phoneNumber = cursor.getString(2);
		
		// A null name is shown as an empty string; the number is passed to setText as it is.
		if (displayName == null) {
			displayName = "";
		}
		
		if (Logger.DEBUG) {
			Logger.debug("SubscribersListActivity", "SubscribersAdapter bindView " +
					"displName=" + displayName + 
					" phoneNumber=" + phoneNumber);
		}
		
		holder.nameText.setText(displayName);
		holder.numberText.setText(phoneNumber);

		// bindDeleteItem decides this for each row. When it returns false, the checkbox state is
		// left unchanged here.
		if (activity.bindDeleteItem(position, holder)) {
			// Selection is keyed by the same row id value that getItemId returns.
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			boolean selected = activity.selectedItemIds.contains(id);
			holder.deleteCheckBox.setChecked(selected);
		}
	}
	
	@Override
	public long getItemId(int position) {
		try {
			Cursor cursor = getCursor();
			// A failed move or a missing _id column throws into the catch below, which returns -1.
			cursor.moveToPosition(position);
			
			return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Logger.error("SubscribersListActivity", e.getMessage());
			}
			// -1 stands for no id; the error is logged only in debug builds.
			return -1;
		}
	}
}

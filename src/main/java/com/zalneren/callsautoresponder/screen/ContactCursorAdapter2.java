/*
 * Binds a cursor of group contacts to list rows, each with a name and a delete checkbox. newView
 * inflates a row once and caches its views in a ContactViewHolder2 set as the view's tag, so
 * bindView only refills the name and checkbox state when a row is reused. The checkbox is ticked
 * when the activity's selectedItemIds set holds the contact id read from cursor column 2.
 * getItemId returns that same column, and the click listener uses it to open the contact.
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

import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

class ContactCursorAdapter2 extends CursorAdapter {
    final GroupContactsActivity activity;
    LayoutInflater inflater;

    ContactCursorAdapter2(GroupContactsActivity activity, Context context) {
        // Starts with no cursor and without auto-requery, so no rows appear until the activity
        // gives it a cursor.
        super(context, null, false);
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(LayoutRes.simple_deleted_list_item, parent, false);
        ContactViewHolder2 holder = new ContactViewHolder2(activity);
        holder.nameView = (TextView) view.findViewById(ViewIds.text);
        holder.deleteCheckBox = (CheckBox) view.findViewById(ViewIds.delete_id);
        holder.checkboxDelimiter = view.findViewById(ViewIds.checkbox_delim);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        ContactViewHolder2 holder = (ContactViewHolder2) view.getTag();
        String contactName = cursor.getString(1);
        holder.nameView.setText(contactName);
        // The activity's bindDeleteItem returns true when the checkbox part applies to this
        // position; only then is the checked state set, which also clears a tick left on a reused
        // row.
        if (activity.bindDeleteItem(position, holder)) {
            long itemId = cursor.getLong(2);
            boolean isSelected = activity.selectedItemIds.contains(Long.valueOf(itemId));
            holder.deleteCheckBox.setChecked(isSelected);
        }
    }

    @Override
    public long getItemId(int position) {
        // -1 comes back when the cursor is missing or the column can't be read, because any
        // exception here is caught and only logged.
        long contactId = -1L;
        try {
            Cursor cursor = this.getCursor();
            cursor.moveToPosition(position);
            contactId = cursor.getLong(2);
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("GroupContactsActivity", e.getMessage());
            }
        }
        return contactId;
    }
}

/*
 * Binds a contacts cursor to list rows for the picker activity. newView inflates a row and caches
 * its views in a ContactRowHolder tag. bindView reads the id and name columns, then either makes
 * the label clickable for number picking or wires the checkbox to the selection list.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;

class ContactsAdapter extends CursorAdapter {
    LayoutInflater inflater;
    final ContactsPickerActivity activity;

    ContactsAdapter(ContactsPickerActivity activity, Context context) {
        // Starts with a null cursor and with auto-requery turned off.
        super(context, null, false);
        this.activity = activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        ContactRowHolder holder = (ContactRowHolder) row.getTag();
        final String id = cursor.getString(0);
        String name = cursor.getString(1);
        String lookupKey = null;
        try {
            // Column 2 is read only when no account name is set; otherwise lookupKey stays null
            // and the row is keyed by its id.
            if (TextUtils.isEmpty(activity.accountName)) {
                lookupKey = cursor.getString(2);
            }
        } catch (Exception e) {
            Logger.log("ContactsPickerActivity",
                    "contact lookup extract failed", e);
            // If reading the lookup key throws, the key falls back to "Default", so every such row
            // shares one selection key.
            lookupKey = "Default";
        }
        // Example: with accountName empty, the lookup key from column 2 is the selection key; with
        // accountName set, the id from column 0 is.
        final String key = TextUtils.isEmpty(activity.accountName) ? lookupKey : id;

        holder.label.setText(name);
        holder.checkBox.setVisibility(activity.pickContactNumber ? View.GONE
                : View.VISIBLE);
        if (activity.pickContactNumber) {
            holder.label.setOnClickListener(new ContactClickListener(this, id));
        } else {
            holder.checkBox
                    .setOnCheckedChangeListener(new ContactCheckedListener(this,
                            key));
            // setChecked runs after the listener is attached, so it also passes through
            // ContactCheckedListener and updates selectedIds.
            holder.checkBox.setChecked(activity.isSelected(key));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = inflater.inflate(LayoutRes.simple_list_item, parent, false);
        ContactRowHolder holder = new ContactRowHolder(activity);
        holder.label = (TextView) row.findViewById(ViewIds.text);
        holder.checkBox = (CheckBox) row.findViewById(ViewIds.check);
        row.setTag(holder);
        return row;
    }
}

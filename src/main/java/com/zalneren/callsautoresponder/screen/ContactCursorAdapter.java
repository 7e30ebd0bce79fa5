/*
 * Cursor adapter for the contact list screen. newView inflates a row once and stores a
 * ContactViewHolder in its tag. bindView reuses that holder to fill a recycled row from the
 * current cursor row, reading the contact through the screen's contact list table. The delete
 * checkbox reflects the screen's selectedItemIds set.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;

public class ContactCursorAdapter extends CursorAdapter {
    final EditContactList contactList;

    public ContactCursorAdapter(EditContactList contactList, Context context, Cursor cursor) {
        // The true argument turns on auto-requery, so the adapter refreshes when the cursor's
        // content changes.
        super(context, cursor, true);
        this.contactList = contactList;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int cursorId = cursor.getPosition();
        ContactViewHolder contactViewHolder = (ContactViewHolder) view.getTag();
        ContactData contactData = contactList.database.getContactListTable().readContact(ContactsHandler.getInstance(contactList.appContext), cursor);

        if (contactList.bindDeleteItem(cursorId, contactViewHolder)) {
            // Recycled rows keep their old checkbox state, so each bind sets it again from whether
            // this contact's id is among the selected ids.
            boolean isChecked = contactList.selectedItemIds.contains(contactData.getContactId());
            contactViewHolder.deleteCheckBox.setChecked(isChecked);

        }
        // The text is set on every bind, whether or not the delete checkbox was bound.
        contactViewHolder.contactText.setText(contactData.toString());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflator = (LayoutInflater) contactList.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contactView = inflator.inflate(LayoutRes.simple_deleted_list_item, parent, false);
        ContactViewHolder contactViewHolder = new ContactViewHolder(contactList);
        contactViewHolder.contactText = (TextView) contactView.findViewById(ViewIds.text);
        contactViewHolder.bindViews(contactView);
        // bindView casts getTag back to ContactViewHolder, so every row view must first pass
        // through here.
        contactView.setTag(contactViewHolder);
        return contactView;
    }
}

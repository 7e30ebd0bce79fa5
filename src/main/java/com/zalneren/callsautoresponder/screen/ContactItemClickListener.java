/*
 * Opens the system contact card for a tapped row in the group contacts list. The contact id comes
 * from the adapter's getItemId rather than the listener's id argument. It is appended to the
 * Contacts content URI in an ACTION_VIEW intent, which is started from the application context.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

import com.zalneren.logging.Logger;

public class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final GroupContactsActivity activity;

    protected ContactItemClickListener(GroupContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Logger.enabled) {
            Logger.debug("GroupContactsActivity", "onItemClick position=" + position);
        }
        long contactId = activity.contactAdapter.getItemId(position);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                    String.valueOf(contactId)));
            activity.appContext.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            if (Logger.enabled) {
                Logger.debug("GroupContactsActivity",
                        "onItemClick ActivityNotFoundException=" + exception.getMessage(), exception);
            }
        }
    }
}

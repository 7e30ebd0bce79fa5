/*
 * Receives the results of asynchronous content-resolver operations for the contact list screen. A
 * finished delete, insert or update ends in contactList.reQuery, which starts a fresh query. A
 * finished query hands its cursor to the screen and refreshes the adapter, unless the activity is
 * gone or finishing.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalneren.logging.Logger;

import java.lang.ref.WeakReference;

class ContactQueryHandler extends AsyncQueryHandler {
    final EditContactList contactList;

    /**
     * Held weakly so that a pending query does not keep a closed activity in memory. The
     * constructor casts the given context, so the context must be an EditContactList.
     */
    protected final WeakReference<EditContactList> activityRef;

    public ContactQueryHandler(EditContactList contactList, ContentResolver cr, Context context) {
        super(cr);
        this.contactList = contactList;
        activityRef = new WeakReference<EditContactList>((EditContactList) context);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (Logger.debugEnabled) {
            Logger.debug("EditContactList",
                    "on\tDeleteComplete: requery");
        }
        contactList.reQuery();
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (Logger.debugEnabled) {
            Logger.debug("EditContactList",
                    "onInsertComplete: requery");
        }
        contactList.reQuery();
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (Logger.debugEnabled) {
            Logger.debug("EditContactList", "onQueryComplete");
        }
        EditContactList activity = activityRef.get();

        // No live activity will take the cursor, so it is closed here to stop it from leaking.
        if (activity == null || activity.isFinishing() ) {
            final boolean cursorOpened = cursor != null && !cursor.isClosed();
            if (cursorOpened) {
                if (Logger.debugEnabled) {
                    Logger.debug("EditContactList",
                            "onQueryComplete. Activity finished. Close cursor");
                }
                cursor.close();
            }
        } else {
            // A null cursor leaves the screen's current cursor and adapter unchanged.
            if (cursor != null) {
                contactList.cursor = cursor;
                contactList.refreshAdapter();
            }
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        if (Logger.debugEnabled) {
            Logger.debug("EditContactList",
                    "onUpdateComplete: requery");
        }
        contactList.reQuery();
    }
}

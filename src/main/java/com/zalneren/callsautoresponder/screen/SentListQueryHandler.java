/*
 * Runs sent-list database operations in the background and hands the results back to the list. A
 * completed query installs its cursor through updateCursor. If the activity is gone or finishing,
 * the cursor is closed instead.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalneren.logging.Logger;

import java.lang.ref.WeakReference;

class SentListQueryHandler extends AsyncQueryHandler {

    final SentList list;
    /**
     * Held weakly and read in onQueryComplete to check whether the activity still exists; the cast
     * throws ClassCastException if the context is not a SentList.
     */
    protected final WeakReference<SentList> listRef;

    public SentListQueryHandler(SentList list, ContentResolver cr, Context context) {
        super(cr);
        this.list = list;

        listRef = new WeakReference<SentList>((SentList) context);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (Logger.enabled)
            Logger.log("SentList", "onQueryComplete");

        // The liveness check uses the weak reference, but the new cursor is stored through the
        // strong list field.
        SentList list = listRef.get();
        if (list == null || list.isFinishing()) {
            if (cursor != null && !cursor.isClosed()) {
                if (Logger.enabled)
                    Logger.log("SentList", "onQueryComplete. Activity finished. Close cursor");

                cursor.close();
            }
            return;
        }

        // A null cursor leaves the list's current cursor in place.
        if (cursor != null) {
            this.list.cursor = cursor;
            this.list.updateCursor();
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (Logger.enabled)
            Logger.log("SentList", "onInsertComplete: requery");

        // Every completed insert, update or delete triggers a requery through reQuery.
        this.list.reQuery();
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        if (Logger.enabled)
            Logger.log("SentList", "onUpdateComplete: requery");

        this.list.reQuery();
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (Logger.enabled)
            Logger.log("SentList", "on\tDeleteComplete: requery");

        this.list.reQuery();
    }
}

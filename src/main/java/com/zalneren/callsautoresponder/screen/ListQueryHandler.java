/*
 * Runs the list query on AsyncQueryHandler's worker thread and delivers the cursor on completion.
 * If the parent screen is still alive, the cursor is stored in listCursor and onListCursorLoaded
 * is called. If the parent is gone or finishing, the cursor is closed instead.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import com.zalneren.logging.Logger;

import java.lang.ref.WeakReference;

/**
 * The sub class used to run the fetched of the cursor in background thread
 *
 */
public class ListQueryHandler extends AsyncQueryHandler {

	final ListSelectedActivity activity;

	/**
	 * Only a weak reference to the parent is kept; onQueryComplete treats a cleared reference the
	 * same as a finishing activity.
	 */
	protected final WeakReference<Activity> activityRef;

	public ListQueryHandler(ListSelectedActivity activity, Context context,
			Activity parentActivity) {
		super(context.getContentResolver());
		this.activity = activity;
		this.activityRef = new WeakReference<Activity>(parentActivity);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (Logger.enabled)
			Logger.log("ListSelectedActivity", "onQueryComplete");

		Activity parent = activityRef.get();
		// No screen will take this cursor, so it is closed here to keep it from staying open.
		if (parent == null || parent.isFinishing()) {
			if (cursor != null && !cursor.isClosed()) {
				if (Logger.enabled)
					Logger.log("ListSelectedActivity", "onQueryComplete. Activity finished. Close cursor");
				cursor.close();
			}
			return;
		}

		// A null cursor leaves listCursor as it was and skips onListCursorLoaded.
		if (cursor != null) {
			activity.listCursor = cursor;
			if (Logger.enabled)
				Logger.log("ListSelectedActivity", "onQueryComplete cursor count=" + cursor.getCount());

			activity.onListCursorLoaded();
		}
	}
}

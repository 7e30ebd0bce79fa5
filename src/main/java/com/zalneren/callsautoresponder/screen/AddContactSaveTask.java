package com.zalneren.callsautoresponder.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.resources.StringResources;

import java.lang.ref.WeakReference;

/**
 * Saves one contact off the UI thread behind a progress dialog, then closes the activity whether
 * or not the save succeeded.
 */
class AddContactSaveTask extends AsyncTask<Void, Integer, Boolean> {
	final AddContactActivity activity;
	private final ProgressDialog progressDialog;
	private WeakReference<Context> contextRef = null;
	private WeakReference<String> nameRef = null;
	private WeakReference<String> numberRef = null;
	private WeakReference<String> messageRef = null;
	private WeakReference<Long> timeRef = null;
	private WeakReference<String> extraRef = null;
	private WeakReference<String> extraRef2 = null;
	// Keeps the referents of the weak references above reachable until the task has run.
	private final Object[] heldValues;
	
	AddContactSaveTask(AddContactActivity activity, Context context, String n, 
													String number, String message, long time, String photo, String thumb) {
		this.activity = activity;
		progressDialog = new ProgressDialog(activity);
		contextRef = new WeakReference<Context>(context);
		nameRef = new WeakReference<>(n);
		numberRef = new WeakReference<>(number);
		messageRef = new WeakReference<>(message);
		Long boxedTime = time;
		timeRef = new WeakReference<>(boxedTime);
		extraRef = new WeakReference<>(photo);
		extraRef2 = new WeakReference<>(thumb);
		heldValues = new Object[] {n, number, message, boxedTime, photo, thumb};
	}

	@Override
	protected void onPreExecute() {
		// showing progress dialog
		progressDialog.setMessage(activity.getResources().getString(StringResources.wait));
		// Not cancelable, so the user cannot back out while the write runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		Context context = contextRef.get();
		String n = nameRef.get();
		String number = numberRef.get();
		String message = messageRef.get();
		long time = timeRef.get();
		String photo = extraRef.get();
		String thumb = extraRef2.get();
		
		// The result of createContactInGroup becomes the success flag passed to onPostExecute.
		return ContactsHandler.getInstance(context).createContactInGroup(n, number, message, time, photo, thumb);
	}

	protected void onPostExecute(Boolean success) {
		// Dismisses only while the dialog is still showing, so a dialog already closed elsewhere
		// is left alone.
		if (progressDialog.isShowing()) progressDialog.dismiss();

		activity.finish();
	}
}

/*
 * Saves a new contact off the main thread. onPreExecute shows a non-cancelable wait dialog,
 * doInBackground reads the constructor's values back from their weak references and passes them to
 * ContactsHandler.createContactInGroup, and onPostExecute takes the dialog down and finishes the
 * activity. The dialog is created in the constructor and shared by the pre and post steps.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalneren.callsautoresponder.db.ContactsHandler;
import com.zalneren.resources.StringResources;

import java.lang.ref.WeakReference;

class AddContactSaveTask extends AsyncTask<Void, Integer, Boolean> {
	final AddContactActivity activity;
	private final ProgressDialog progressDialog;
	private WeakReference<Context> contextRef = null;
	private WeakReference<String> firstNameRef = null;
	private WeakReference<String> lastNameRef = null;
	private WeakReference<String> phoneRef = null;
	private WeakReference<Long> groupIdRef = null;
	private WeakReference<String> accountNameRef = null;
	private WeakReference<String> accountTypeRef = null;
	// Keeps the referents of the weak references above reachable until the task has run.
	private final Object[] heldValues;
	
	AddContactSaveTask(AddContactActivity activity, Context context, String firstName, 
													String lastName, String phone, long groupId, String accountName, String accountType) {
		this.activity = activity;
		progressDialog = new ProgressDialog(activity);
		contextRef = new WeakReference<Context>(context);
		firstNameRef = new WeakReference<>(firstName);
		lastNameRef = new WeakReference<>(lastName);
		phoneRef = new WeakReference<>(phone);
		// The id is boxed once into a local so the same Long object is both weakly referenced and
		// kept in heldValues. Boxing it separately for each could give two objects, and the weak
		// reference's referent would not be the one held.
		Long boxedGroupId = groupId;
		groupIdRef = new WeakReference<>(boxedGroupId);
		accountNameRef = new WeakReference<>(accountName);
		accountTypeRef = new WeakReference<>(accountType);
		heldValues = new Object[] {firstName, lastName, phone, boxedGroupId, accountName, accountType};
	}

	@Override
	protected void onPreExecute() {
		// showing progress dialog
		progressDialog.setMessage(activity.getResources().getString(StringResources.wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		Context context = contextRef.get();
		String firstName = firstNameRef.get();
		String lastName = lastNameRef.get();
		String phone = phoneRef.get();
		// This auto-unboxes. The Long is kept reachable by heldValues, so get() still returns it
		// here.
		long groupId = groupIdRef.get();
		String accountName = accountNameRef.get();
		String accountType = accountTypeRef.get();
		
		return ContactsHandler.getInstance(context).createContactInGroup(firstName, lastName, phone, groupId, accountName, accountType);
	}

	protected void onPostExecute(Boolean success) {
		// The dialog is dismissed only if it is still showing.
		if (progressDialog.isShowing()) progressDialog.dismiss();

		// The activity is finished for either value of success, after the dialog is gone.
		activity.finish();
	}
}

/*
 * Saves a message for a set of phone numbers under one profile off the UI thread, then refreshes
 * the contact list screen. doInBackground does the database insert first and then starts the
 * profile status update. onPostExecute reloads the list only if the screen still exists.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.AsyncTask;

import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;

import java.lang.ref.WeakReference;

class AssignMessageAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Weak so that a running task does not keep a closed screen alive; the screen may be collected
     * before the task ends.
     */
    private WeakReference<PersonalizedContactList> contactListRef;
    private String message;
    private String[] numbers;
    private int profileId;

    public AssignMessageAsyncTask(PersonalizedContactList contactList, int profileId, String[] numbers, String message) {
        contactListRef = new WeakReference(contactList);
        this.profileId = profileId;
        this.numbers = numbers;
        this.message = message;
    }

    protected Boolean doInBackground(Void... voids) {
        if (Logger.enabled) {
            Logger.log("PersonalizedContactList", "AssignMessageAsyncTask.doInBackground");
        }
        PersonalizedContactList contactList = this.contactListRef.get();
        DbHandler.getInstance(contactList).getContactListTable().insertContactsToList(this.profileId, 2, this.numbers, this.message, null);
        // Runs after the insert, so the status update is started only once the numbers and message
        // are written.
        StatusHandlerUtils.startUpdateStatusForProfile(false, contactList, this.profileId);
        if (Logger.enabled) {
            Logger.log("PersonalizedContactList", "AssignMessageAsyncTask.doInBackground done");
        }
        // The result is always true, and onPostExecute does not look at it.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Skips the refresh when the task was cancelled, when the screen has been collected, or
        // when it is finishing.
        if (!isCancelled()) {
            PersonalizedContactList contactList = (PersonalizedContactList) this.contactListRef.get();
            if (contactList != null && !contactList.isFinishing()) {
                contactList.reQuery();
            }
        }
    }
}

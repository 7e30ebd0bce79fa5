/*
 * Deletes the selected contacts off the UI thread in one of three ways, chosen by a single integer
 * argument. Code 1 removes them from the current group, code 2 removes them from every group, and
 * code 3 deletes the contacts themselves. The DAO is given the activity's selectedItemIds set
 * directly. If the delete succeeds and the task wasn't cancelled, onContactsDeleted is called on
 * the activity reached through the weak reference.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.AsyncTask;

import com.zalneren.logging.Logger;

import java.lang.ref.WeakReference;

class DeleteContactsTask extends AsyncTask<Integer, Void, Boolean> {
    final GroupContactsActivity activity;
    /**
     * A weak reference, so a running task doesn't hold a closed screen in memory; both callbacks
     * check it for null and for finishing.
     */
    private final WeakReference<GroupContactsActivity> activityRef;

    public DeleteContactsTask(GroupContactsActivity activity, GroupContactsActivity asyncActivity) {
        super();
        this.activity = activity;
        this.activityRef = new WeakReference<GroupContactsActivity>(asyncActivity);
    }

    @Override
    protected Boolean doInBackground(Integer... args) {
        if (Logger.enabled) {
            Logger.debug("DeleteContactsAsyncTask", "doInBackground");
        }
        boolean result = false;
        GroupContactsActivity activity = activityRef.get();
        // Anything other than one argument of 1, 2 or 3, or a gone activity, leaves the result
        // false, so onPostExecute skips onContactsDeleted.
        if (activity != null && !activity.isFinishing() && args != null && args.length == 1) {
            switch (args[0].intValue()) {
                case 1:
                    result = activity.contactGroupDao.deleteContactFromGroup(activity.groupId, activity.selectedItemIds);
                    break;
                case 2:
                    result = activity.contactGroupDao.deleteContactsFromAllGroups(activity.selectedItemIds);
                    break;
                case 3:
                    result = activity.contactGroupDao.deleteContacts(activity.selectedItemIds);
                    break;
                default:
                    break;
            }
        }
        return Boolean.valueOf(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (Logger.enabled) {
            Logger.debug("DeleteContactsAsyncTask", "onPostExecute result=" + result);
        }
        // A cancelled task or a failed delete leaves the screen as it is.
        if (!isCancelled() && result.booleanValue()) {
            GroupContactsActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onContactsDeleted();
            }
        }
    }
}

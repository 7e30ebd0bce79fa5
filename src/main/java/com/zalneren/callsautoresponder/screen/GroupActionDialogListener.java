/*
 * Handles a choice in the delete-type dialog. It shows a progress dialog, compares the chosen
 * label with the activity's three delete texts, and starts a DeleteContactsTask with code 1, 2 or
 * 3.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;

class GroupActionDialogListener implements DialogInterface.OnClickListener {
    final GroupContactsActivity activity;

    GroupActionDialogListener(GroupContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shown before the match, so a label equal to none of the three texts starts no task.
        activity.showProgressDialog(0, -1);
        // which is an index into deleteTypes, so the dialog's items must come from that same array
        // in the same order.
        String deleteType = activity.deleteTypes[which];
        if (deleteType.equals(activity.deleteFromGroupText)) {
            (new DeleteContactsTask(activity, (GroupContactsActivity) activity.activity))
                    .execute(new Integer[]{Integer.valueOf(1)});
        } else if (deleteType.equals(activity.deleteFromAllGroupsText)) {
            (new DeleteContactsTask(activity, (GroupContactsActivity) activity.activity))
                    .execute(new Integer[]{Integer.valueOf(2)});
        } else if (deleteType.equals(activity.deleteFromContactsText)) {
            (new DeleteContactsTask(activity, (GroupContactsActivity) activity.activity))
                    .execute(new Integer[]{Integer.valueOf(3)});
        }
    }
}

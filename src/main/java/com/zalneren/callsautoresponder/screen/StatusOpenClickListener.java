/*
 * On click, saves the status and, only if the save succeeds, starts the app's status activity for
 * this profile in a new cleared task, then closes this screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

class StatusOpenClickListener implements View.OnClickListener {
    final SetStatus status;

    StatusOpenClickListener(SetStatus status) {
        this.status = status;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onClick(View v) {
        // If trySaveStatus returns false, nothing else happens and this screen stays open.
        final boolean isSaveStatus = status.trySaveStatus();
        if (isSaveStatus) {
            Class activityClass = CallsAutoresponderApplication.getStatusActivityClass(status.appContext);
            Intent intent = new Intent(status.appContext, activityClass);
            intent.putExtra("profile_id", status.profile.getProfileId());
            intent.putExtra("status_type", status.profile.getStatus().getType());
            intent.putExtra("show_activate_dialog", true);

            // Combining CLEAR_TASK with NEW_TASK removes the task's existing activities, so
            // pressing back does not return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            status.startActivity(intent);
            status.finish();
        }
    }
}

/*
 * Completion callback for the sign-out task. Whether the task succeeded or failed, it logs the
 * completion and hands control back to the activity through onPhoneLogoutDone.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalneren.logging.Logger;

class FirebaseLogoutCompleteListener implements OnCompleteListener<Void> {
    final BaseActivity activity;

    FirebaseLogoutCompleteListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        Logger.debug("BaseActivity", "runFirebaseUIAuthLogout.onComplete");
        activity.onPhoneLogoutDone();
    }
}

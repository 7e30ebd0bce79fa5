/*
 * Handles the result of an app-invite lookup. On success it reads the deep link and invitation id
 * from the invitation intent and passes a non-empty deep link to the activity's deliver method.
 * When an invitation id is present, it relaunches the invitation intent flagged as a new
 * installation. A failed status is only logged.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.zalneren.logging.Logger;

class InviteResultCallback implements ResultCallback {
    final BaseActivity activity;

    InviteResultCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Result result) {
        // The cast throws ClassCastException if any other Result type is delivered here.
        onInviteResult((AppInviteInvitationResult) result);
    }

    public void onInviteResult(AppInviteInvitationResult result) {
        if (Logger.isDebug) Logger.debug("BaseActivity", "getInvitation:onResult:" + result.getStatus());
        if (result.getStatus().isSuccess()) {
            if (Logger.isDebug) Logger.debug("BaseActivity", "isSuccess");
            // Extract information from the intent
            Intent intent = result.getInvitationIntent();
            if (Logger.isDebug) Logger.debug("BaseActivity", "intent=" + intent);
            String deepLink = AppInviteReferral.getDeepLink(intent);
            if (Logger.isDebug) Logger.debug("BaseActivity", "deepLink=" + deepLink);
            if (!TextUtils.isEmpty(deepLink)) {
                activity.deliver(deepLink);
            }

            String invitationId = AppInviteReferral.getInvitationId(intent);
            if (Logger.isDebug) Logger.debug("BaseActivity", "invitationId=" + invitationId);

            // The extra is added before the launch below, so the started activity can read
            // new_installation.
            intent.putExtra("new_installation", true);
            if (Logger.isDebug) Logger.debug("BaseActivity", "getInvitation:onResult: deepLink=" + deepLink + " invitationId=" + invitationId);
            // Without an invitation id the intent is not started, although the deep link may
            // already have been delivered above.
            if (!TextUtils.isEmpty(invitationId)) {
                activity.startActivity(intent);
            }

        }
    }
}

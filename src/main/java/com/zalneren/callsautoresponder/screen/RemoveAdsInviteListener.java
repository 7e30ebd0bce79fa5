/*
 * Positive-button handler of RemoveAdsDialog. It turns the radio choice into a remove_adds_type
 * extra: 100 for the pro button, and 200 for the invite button or when the choice is hidden. It
 * delivers the extra to the dialog's target fragment with RESULT_OK and the target request code,
 * then dismisses.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalneren.logging.Logger;

class RemoveAdsInviteListener implements DialogInterface.OnClickListener {

    final RemoveAdsDialog dialog;

    RemoveAdsInviteListener(RemoveAdsDialog settingsFragment) {
        this.dialog = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (Logger.enabled) Logger.log(RemoveAdsDialog.TAG, "onClick btn_invite");
        Intent intent = new Intent();
        if (dialog.typeGroup.getVisibility() == View.VISIBLE) {
            // If the group is shown but no button is checked, the intent carries no type extra.
            int checkedId = dialog.typeGroup.getCheckedRadioButtonId();
            if (checkedId == dialog.proButton.getId()) {
                intent.putExtra("remove_adds_type", 100);
            } else if (checkedId == dialog.inviteButton.getId()) {
                intent.putExtra("remove_adds_type", 200);
            }
        } else {
            intent.putExtra("remove_adds_type", 200);
        }
        final Fragment targetFragment = dialog.getTargetFragment();
        // Without a target fragment the choice is dropped and the dialog just closes.
        if (targetFragment != null) {
            targetFragment.onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        dialog.dismiss();
    }
}

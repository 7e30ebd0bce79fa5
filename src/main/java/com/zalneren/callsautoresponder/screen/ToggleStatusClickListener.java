/*
 * Click handler that opens the status editor's tag chooser dialog through showChooseTagsDialog on
 * each tap.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ToggleStatusClickListener implements View.OnClickListener {
    final EditStatus editStatus;

    ToggleStatusClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View paramView) {
        editStatus.showChooseTagsDialog();
    }
}

/*
 * Click handler that runs the status editor's checkStoragePermissionAndAttach on each tap, leaving
 * both the permission check and the attaching to that method.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class SaveStatusClickListener implements View.OnClickListener {
    final EditStatus editStatus;

    SaveStatusClickListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }
    @Override
    public void onClick(View paramView) {
        editStatus.checkStoragePermissionAndAttach();
    }
}

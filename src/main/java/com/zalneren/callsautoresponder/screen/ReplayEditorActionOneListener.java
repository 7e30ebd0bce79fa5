/*
 * Click handler that calls openEditContactList on the ReplayStatusListsEditor given at
 * construction.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ReplayEditorActionOneListener implements View.OnClickListener {

    final ReplayStatusListsEditor editor;

    ReplayEditorActionOneListener(ReplayStatusListsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.openEditContactList();
    }
}

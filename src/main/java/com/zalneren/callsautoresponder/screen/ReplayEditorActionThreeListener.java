/*
 * Click handler that calls openBlockList on the ReplayStatusListsEditor given at construction.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ReplayEditorActionThreeListener implements View.OnClickListener {

    final ReplayStatusListsEditor editor;

    ReplayEditorActionThreeListener(ReplayStatusListsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.openBlockList();
    }
}

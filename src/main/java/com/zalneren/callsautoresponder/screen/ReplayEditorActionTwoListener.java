/*
 * Click handler that calls openPersonalizedList on the ReplayStatusListsEditor given at
 * construction.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class ReplayEditorActionTwoListener implements View.OnClickListener {

    final ReplayStatusListsEditor editor;

    ReplayEditorActionTwoListener(ReplayStatusListsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.openPersonalizedList();
    }
}

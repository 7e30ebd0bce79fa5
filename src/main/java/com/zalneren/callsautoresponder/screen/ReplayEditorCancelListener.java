/*
 * Cancel-button handler that logs the click when logging is enabled, then calls finish() on the
 * ReplayStatusListsEditor it holds.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.logging.Logger;

class ReplayEditorCancelListener implements View.OnClickListener {

    final ReplayStatusListsEditor editor;

    ReplayEditorCancelListener(ReplayStatusListsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        if (Logger.enabled) Logger.log("ReplayStatusListsEditor", "Click on Cancel");
        editor.finish();
    }
}

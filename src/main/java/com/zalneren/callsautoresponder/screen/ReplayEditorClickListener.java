/*
 * On click, shows the block-list description in the editor's blockTooltip, anchored to the
 * editor's rlc view, no matter which view was clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

class ReplayEditorClickListener implements View.OnClickListener {
    final ReplayStatusListsEditor editor;

    ReplayEditorClickListener(ReplayStatusListsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.showTooltipAnchored(editor.blockTooltip, StringResources.blocklist_desc,
                editor.findViewById(ViewIds.rlc));
    }
}

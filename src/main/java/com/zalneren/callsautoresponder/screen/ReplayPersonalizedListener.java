/*
 * Click handler that shows the editor's personalizedTooltip with the personalized_desc text,
 * anchored to the view with id rlc, which is looked up on the editor at click time.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

class ReplayPersonalizedListener implements View.OnClickListener {

    final ReplayStatusListsEditor editor;

    ReplayPersonalizedListener(ReplayStatusListsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.showTooltipAnchored(editor.personalizedTooltip, StringResources.personalized_desc, editor.findViewById(ViewIds.rlc));
    }
}

/*
 * On click, puts the keyword description into the status screen's keywordTooltip and anchors it to
 * the rlc view, like the other description tooltip listeners of that screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

class KeywordDescTooltipListener  implements View.OnClickListener{
    final EditStatus editStatus;

    KeywordDescTooltipListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        this.editStatus.showTooltipAnchored(this.editStatus.keywordTooltip, StringResources.keyword_desc, this.editStatus.findViewById(ViewIds.rlc));
    }
}

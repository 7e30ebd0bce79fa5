/*
 * On click, shows the keyword_can_be_part description as a tooltip held in
 * keywordInSentenceTooltip, anchored to the view found by id rlc on the status screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

class KeywordPartDescTooltipListener  implements View.OnClickListener{
    final EditStatus editStatus;

    KeywordPartDescTooltipListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        this.editStatus.showTooltipAnchored(this.editStatus.keywordInSentenceTooltip, StringResources.keyword_can_be_part_desc, this.editStatus.findViewById(ViewIds.rlc));
    }
}

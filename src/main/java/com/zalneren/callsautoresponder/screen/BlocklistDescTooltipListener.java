/*
 * On click, shows the blocklist description as a tooltip held in the status screen's blockTooltip
 * field, anchored to the view found by the rlc id.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

class BlocklistDescTooltipListener implements View.OnClickListener{
    final EditStatus editStatus;

    BlocklistDescTooltipListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        this.editStatus.showTooltipAnchored(this.editStatus.blockTooltip, StringResources.blocklist_desc, this.editStatus.findViewById(ViewIds.rlc));
    }
}

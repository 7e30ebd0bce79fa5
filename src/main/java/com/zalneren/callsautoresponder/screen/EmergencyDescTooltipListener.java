/*
 * On click, shows the emergency description in the status screen's emergencyTooltip slot, anchored
 * to the view with id rlc, the same anchor the other description tooltips use.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

class EmergencyDescTooltipListener  implements View.OnClickListener {
    final EditStatus editStatus;

    EmergencyDescTooltipListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        this.editStatus.showTooltipAnchored(this.editStatus.emergencyTooltip, StringResources.emergency_desc, this.editStatus.findViewById(ViewIds.rlc));
    }
}

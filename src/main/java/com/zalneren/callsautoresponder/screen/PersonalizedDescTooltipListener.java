/*
 * On click, shows the personalized list description in the status screen's personalizedTooltip,
 * anchored to the rlc view just as the blocklist, keyword and emergency tooltips are.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

class PersonalizedDescTooltipListener implements View.OnClickListener{
    final EditStatus editStatus;


    PersonalizedDescTooltipListener(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

    @Override
    public void onClick(View view) {
        this.editStatus.showTooltipAnchored(this.editStatus.personalizedTooltip, StringResources.personalized_desc, this.editStatus.findViewById(ViewIds.rlc));
    }
}

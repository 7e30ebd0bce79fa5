/*
 * Turns the responder status editor into a keyword responder editor by adding a manual-run choice.
 * Repeat-by type 4 stands for manual. It hides the date and repeat views, checks only the manual
 * radio and sets sender type 3, which clears the dates and weekdays. A profile whose sender type
 * is 3 or 0 opens in manual mode. Other types fall through to the responder behaviour.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.RadioButton;

import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class SetKeywordResponderStatus extends SetResponderStatus {

    protected RadioButton runManualButton;

    @Override
    protected int getLayoutId() {
        return LayoutRes.set_keyword_responder_status;
    }

    @Override
    protected int getTitleId() {
        return StringResources.set_keyword_title;
    }

    @Override
    protected void setupContentView() {
        super.setupContentView();
        runManualButton = (RadioButton) findViewById(ViewIds.choose_run_manual);
        // The layouts hold it hidden (the free edition's is shared with the responder screen).
        runManualButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupRunByListeners() {
        super.setupRunByListeners();
        // Wired only if the layout provided the button.
        if (runManualButton != null)
            runManualButton.setOnClickListener(new KeywordManualClickListener(this));
    }

    @Override
    protected void setRepeatByVisibility(int repeatByType) {
        // 4 selects the manual run
        if (repeatByType == 4) {
            sendDateView.setVisibility(View.GONE);
            runByDateDescriptionView.setVisibility(View.GONE);
            repeatDataView.setVisibility(View.GONE);
            runManualButton.setChecked(true);
            runByTimeRadio.setChecked(false);
            runByDateRadio.setChecked(false);
            runByWeekdaysRadio.setChecked(false);
            // Goes through the override below, which stores type 3 and drops the dates and
            // weekdays.
            setRepeatType(3);
        } else {
            // Leaving manual mode unchecks its radio before the base class sets up the other
            // modes.
            runManualButton.setChecked(false);
            super.setRepeatByVisibility(repeatByType);
        }
    }

    @Override
    protected void selectRepeatMode() {
        // Both sender type 3 and type 0 open in manual mode.
        if (profile.getSenderType() == 3 || profile.getSenderType() == 0) {
            setRepeatByVisibility(4);
        } else {
            super.selectRepeatMode();
        }
    }

    @Override
    protected void setRepeatType(int type) {
        if (type == 3) {
            profile.setSenderType(type);
            profile.setStartDate(null);
            profile.setEndDate(null);
            clearWeekdays();
        } else {
            super.setRepeatType(type);
        }
    }

    @Override
    protected int getStatusType() {
        return 3;
    }
}

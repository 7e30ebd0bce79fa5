/*
 * Checkbox listener bound to one list row. It captures the row position at creation and reports
 * each check or uncheck for that position to the activity's checkDeleteItem.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.CompoundButton;

import com.zalneren.logging.Logger;

class PositionCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final BaseActivity activity;
    /**
     * This value is fixed when the listener is built, so a row reused for another position needs a
     * new listener.
     */
    final int position;

    PositionCheckedChangeListener(BaseActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.debug("BaseActivity", "onCheckedChanged position=" + position + " isChecked=" + isChecked + " deleteModeOn=" + activity.deleteModeOn + " buttonView=" + buttonView);
        activity.checkDeleteItem(position, isChecked);
    }
}

/*
 * Caches the delete checkbox and its delimiter view from an inflated layout. Both fields stay null
 * until bindViews has run.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.CheckBox;

import com.zalneren.resources.ViewIds;

class CheckBoxViewHolder {
    public CheckBox deleteCheckBox;
    public View checkboxDelimiter;

    protected void bindViews(View myFragmentView) {

        deleteCheckBox = (CheckBox) myFragmentView.findViewById(ViewIds.delete_id);
        checkboxDelimiter = myFragmentView.findViewById(ViewIds.checkbox_delim);
    }
}

/*
 * Handles the add button of the group chooser: in debug mode it logs the current mode and selected
 * id, then acts according to isGeneral.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

import com.zalneren.callsautoresponder.screen.dialogs.AddGroupDialog;
import com.zalneren.logging.Logger;

class GroupChooserAddClickListener implements View.OnClickListener{
    final GroupChooser groupChooser;

    GroupChooserAddClickListener(GroupChooser groupChooser) {
        this.groupChooser = groupChooser;
    }

    @Override
    public void onClick(View view) {
        if (Logger.debug) {
            // The entry reads, for example, "Click On Add Group button. isGeneral=true
            // selectedItemId=3" when general mode is on and the selected id is 3.
            String tag = "GroupChooser";
            StringBuilder sb = new StringBuilder();
            sb.append("Click On Add Group button. isGeneral=");
            sb.append(this.groupChooser.isGeneral);
            sb.append(" selectedItemId=");
            sb.append(this.groupChooser.selectedId);
            Logger.log(tag, sb.toString());
        }
        // In general mode a group is added through AddGroupDialog, tagged addgroupdialog;
        // otherwise pickGroupAndClose runs instead.
        if (this.groupChooser.isGeneral) {
            // show group add dialog
            new AddGroupDialog().show(this.groupChooser.getSupportFragmentManager(), "addgroupdialog");
        } else {
            this.groupChooser.pickGroupAndClose();
        }
    }
}

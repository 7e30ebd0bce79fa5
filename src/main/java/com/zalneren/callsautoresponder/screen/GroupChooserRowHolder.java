/*
 * Caches one GroupChooser row's root, name and detail views, and keeps the GroupChooser under its
 * own type besides passing it to the base holder.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.TextView;

class GroupChooserRowHolder extends ListItemHolder {
    public View rowView;
    public TextView nameText;
    public TextView detailText;
    final GroupChooser chooser;

    GroupChooserRowHolder(GroupChooser activity) {
        super(activity);
        this.chooser = activity;
    }
}

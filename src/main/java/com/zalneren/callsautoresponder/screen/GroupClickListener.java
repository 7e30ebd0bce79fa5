/*
 * Handles taps on top-level drawer entries. An entry without children is passed straight to the
 * activity's onDrawerItemClick.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.ExpandableListView;

import com.zalneren.callsautoresponder.data.MenuData;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final BaseActivity activity;

    GroupClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        MenuData menuData = (MenuData) activity.drawerAdapter.getGroup(i);
        if (menuData.hasChildren()) {
            // Returning false lets ExpandableListView apply its default handling, which expands or
            // collapses the group instead of opening an entry.
            return false;
        } else {
            activity.onDrawerItemClick(menuData);
        }
        return true;
    }
}

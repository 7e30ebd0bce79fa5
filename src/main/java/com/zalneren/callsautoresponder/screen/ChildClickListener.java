/*
 * Forwards a tap on a drawer submenu entry to the activity. The adapter's child at the tapped
 * group and child positions is cast to MenuData and passed to onDrawerItemClick.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.ExpandableListView;

import com.zalneren.callsautoresponder.data.MenuData;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final BaseActivity activity;

    ChildClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        MenuData menuData = (MenuData) activity.drawerAdapter.getChild(groupPosition, childPosition);
        activity.onDrawerItemClick(menuData);
        // Returning true marks the click as handled.
        return true;
    }
}

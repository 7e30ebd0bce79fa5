/*
 * Widget cache for one sent-list row, filled by the adapter's newView. Run-summary fields are set
 * only for summary rows and recipient fields only for detail rows; the fields of the other layout
 * stay null.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SentListViewHolder extends CheckBoxViewHolder {
    final SentList list;

    protected SentListViewHolder(SentList list) {
        this.list = list;
    }

    View view;
    LinearLayout itemLayout;

    // runs list details
    TextView profileName;
    TextView sendingCount;
    TextView sentCount;
    TextView errorCount;
    TextView cancelCount;

    // item detail
    TextView recipient;
    TextView state;

    TextView startTime;
    ImageView userPic;
}

/*
 * Opens the details of one run from the sent list: the clicked row's SentData supplies a profile
 * id and a run id, and a new SentList activity is started with them under request code 10.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalneren.callsautoresponder.data.SentData;

public class SentListItemClickListener implements AdapterView.OnItemClickListener {
    final SentList list;

    protected SentListItemClickListener(SentList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem rebuilds the SentData from the cursor at this position; the id argument from the
        // ListView is not used.
        SentData rowData = (SentData) list.adapter.getItem(position);

        Intent intent = new Intent(list.appContext, SentList.class);
        intent.putExtra("profile_id", rowData.getProfileId());
        intent.putExtra("run_id", rowData.getRunId());

        list.startActivityForResult(intent, 10);
    }
}

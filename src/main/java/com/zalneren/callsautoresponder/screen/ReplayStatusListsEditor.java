/*
 * Shows, for the status id in the intent (-1 if absent), how many contacts are in its emergency,
 * personalized and block lists, with a tooltip icon beside each. Tapping a row opens that list's
 * editor for result, and any return re-reads all three counts from the database, so edits made
 * there show up at once.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

/**
 * Shows the emergency, personalized and block list counters of a status and opens their editors.
 */
public class ReplayStatusListsEditor extends BaseActivity {

    private DbHandler contactDatabase;
    private int statusId;
    ImageView emergencyTooltip;
    ImageView personalizedTooltip;
    ImageView blockTooltip;
    private TextView emergencyCountView;
    private TextView personalizedCountView;
    private TextView blockCountView;
    private Button cancelButton;
    private View emergencyView;
    private View blockView;
    private View personalizedView;

    /**
     * Views are looked up before initData because it writes into the count TextViews; listeners
     * are bound last.
     */
    @Override
    protected boolean initialize(Bundle savedInstanceState) {
        if (Logger.enabled)
            Logger.log("ReplayStatusListsEditor", "initialization");
        contactDatabase = DbHandler.getInstance(appContext);
        Intent currentRun = getIntent();
        statusId = currentRun.getIntExtra("status_id", -1);
        initToolbarWithIcon(StringResources.choose_contacts, DrawableRes.ic_home_white, false);

        emergencyView = findViewById(ViewIds.emergency);
        personalizedView = findViewById(ViewIds.personalized);
        blockView = findViewById(ViewIds.block);

        emergencyTooltip = (ImageView) findViewById(ViewIds.emergency_tooltip);
        personalizedTooltip = (ImageView) findViewById(ViewIds.personalized_tooltip);
        blockTooltip = (ImageView) findViewById(ViewIds.block_tooltip);

        emergencyCountView = (TextView) findViewById(ViewIds.emergency_count);
        personalizedCountView = (TextView) findViewById(ViewIds.personilized_count);
        blockCountView = (TextView) findViewById(ViewIds.block_count);

        cancelButton = (Button) findViewById(ViewIds.btn_cancel);

        initData();
        bindTooltips();

        initListeners();

        return true;
    }

    /**
     * All request codes (2, 3 and 4) are treated alike: every count is refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Logger.enabled)
            Logger.log("ReplayStatusListsEditor", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        initData();
    }

    private void initData() {
        if (Logger.enabled)
            Logger.log("ReplayStatusListsEditor", "initData ");

        // list type 1 is the emergency list, 2 the personalized list
        updateCounter(1, emergencyCountView);
        updateCounter(2, personalizedCountView);
        initBlockCounter();
    }

    /**
     * Counts rows in the contact list table for this status and list type, so it serves both the
     * emergency and the personalized counts.
     */
    private void updateCounter(int listType, TextView view) {
        if (Logger.enabled)
            Logger.log("ReplayStatusListsEditor", "initListCounters " + listType);
        view.setText(String.valueOf(contactDatabase.getContactListTable().countByStatus(statusId, listType)));
    }

    /**
     * Block entries live in their own table, so they are counted separately.
     */
    private void initBlockCounter() {
        int count = contactDatabase.getBlockTable().countByStatus(statusId);
        if (Logger.enabled)
            Logger.log("ReplayStatusListsEditor", "initBlockCounter");
        blockCountView.setText(String.valueOf(count));
    }

    private void initListeners() {
        cancelButton.setOnClickListener(new ReplayEditorCancelListener(this));

        emergencyView.setOnClickListener(new ReplayEditorActionOneListener(this));

        personalizedView.setOnClickListener(new ReplayEditorActionTwoListener(this));

        blockView.setOnClickListener(new ReplayEditorActionThreeListener(this));
    }

    /**
     * List type 2 matches the personalized count shown here.
     */
    final void openPersonalizedList() {
        Intent time = new Intent(appContext, PersonalizedContactList.class);
        time.putExtra("status_id", statusId);
        time.putExtra("list_type", 2);
        startActivityForResult(time, 3);
    }

    final void openBlockList() {
        Intent ignores = new Intent(appContext, BlockList.class);
        ignores.putExtra("status_id", statusId);
        startActivityForResult(ignores, 4);
    }

    /**
     * List type 1 matches the emergency count shown here.
     */
    final void openEditContactList() {
        Intent editIntent = new Intent(appContext, EditContactList.class);
        editIntent.putExtra("status_id", statusId);
        editIntent.putExtra("list_type", 1);
        startActivityForResult(editIntent, 2);
    }

    private void bindTooltips() {
        emergencyTooltip.setOnClickListener(new ReplayEmergencyListener(this));

        personalizedTooltip.setOnClickListener(new ReplayPersonalizedListener(this));

        blockTooltip.setOnClickListener(new ReplayEditorClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

}

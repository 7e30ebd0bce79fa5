/*
 * Shows and edits the list of blocked numbers and number ranges for one status. That status comes
 * from the "status_id" intent extra, and every read and write on the block table is scoped to it.
 * Entries come from a typed number, a typed start/end range, or a number picked in
 * ContactsPickerActivity under request code 10009. Each entry is formatted to international form,
 * stored, and then followed by a return to state 1 and a reload of the list. Deletion uses the
 * inherited delete mode: checkDeleteItem collects row ids into selectedItemIds, and processDelete
 * removes them from the table.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.BaseItem;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ArrayResources;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

public class BlockList extends ListSelectedActivity {

    /**
     * Obtained in initialize; every table access goes through getBlockTable() and passes statusId.
     */
    private DbHandler blockDao;
    EditText blockNumberInput;
    /**
     * Read once from the intent, and 0 when the extra is absent; each query, insert and id lookup
     * filters by it, so this screen only ever sees one status's entries.
     */
    private int statusId;

    private ListView blockListView;
    private Button addBtn;
    private View addNumberLayout;
    private View addRangeLayout;
    private View mainButtonLayout;

    private Button addNumberButton;
    private Button addRangeButton;
    private Button cancelAddNumberButton;
    private Button cancelAddRangeButton;
    private EditText rangeStartInput;
    EditText rangeEndInput;

    private Button cancelButton6;

    int currentShowState;

    /**
     * Only request 10009 is handled here, which is the contact picker launched by
     * pickFromContacts. A cancelled pick is ignored, and every other request code goes to the base
     * class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("BlockList", "#### onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        if (requestCode == 10009) {
            if (resultCode == RESULT_OK) {
                // The key matches the extra that ContactsPickerActivity.returnContactNumber puts
                // into its result.
                String contactPhoneNumber = data.getStringExtra("contactPhoneNumber");
                Logger.info("BlockList", "#### onActivityResult contactPhoneNumber=" + contactPhoneNumber);
                addBlockNumber(contactPhoneNumber);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Views must be found and the adapter attached before loadBlockedList, because loading fills
     * selectedItems. The base initialize runs last, after the list, listeners and state 1 are set
     * up.
     */
    @Override
    protected boolean initialize(Bundle savedInstanceState) {
        blockDao = DbHandler.getInstance(appContext);

        setContentView(LayoutRes.block_list);

        initToolbarWithIcon(StringResources.block_list, DrawableRes.ic_home_white, true);

        Intent intent = getIntent();

        statusId = intent.getIntExtra("status_id", 0);

        blockListView = (ListView) findViewById(ViewIds.block_list);
        blockNumberInput = (EditText) findViewById(ViewIds.block_number);
        rangeStartInput = (EditText) findViewById(ViewIds.start_block_range);
        rangeEndInput = (EditText) findViewById(ViewIds.end_block_range);
        addBtn = (Button) findViewById(ViewIds.add_btn);
        addNumberButton = (Button) findViewById(ViewIds.add_block_number);
        addRangeButton = (Button) findViewById(ViewIds.add_block_range);
        cancelAddNumberButton = (Button) findViewById(ViewIds.cancel_add_btn);
        cancelAddRangeButton = (Button) findViewById(ViewIds.cancel_add_range_btn);
        cancelButton6 = (Button) findViewById(ViewIds.cancel_Button);
        addNumberLayout = findViewById(ViewIds.add_block_number_layout);
        addRangeLayout = findViewById(ViewIds.add_block_range_layout);
        mainButtonLayout = findViewById(ViewIds.main_button_layout);

        // selectedItems is the inherited adapter field; loadItems fills it and checkDeleteItem
        // maps list positions to row ids through it.
        selectedItems = new DeletableListAdapter(BlockList.this, this, LayoutRes.simple_deleted_list_item);

        blockListView.setAdapter(selectedItems);
        blockListView.setEnabled(true);
        blockListView.setSelector(DrawableRes.contacts_selector);
        blockListView.setOnItemClickListener(new ItemClickListener(this));
        blockListView.setItemsCanFocus(true);

        loadBlockedList(savedInstanceState);
        initListeners();
        setShowState(1);

        super.initialize(savedInstanceState);
        return true;
    }

    /**
     * Only initialize passes a saved-state bundle here; every later reload (after add, delete or
     * reQuery) passes null.
     */
    private void loadBlockedList(Bundle savedInstanceState) {
        loadItems(savedInstanceState, blockDao.getBlockData(statusId));
        selectedItems.notifyDataSetChanged();
    }

    /**
     * Single-choice dialog with the first range type preselected; a choice goes to
     * ShowStateListener, OK to ConfirmShowStateListener, and Cancel to CancelDialogListener.
     */
    final void showRangeTypeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the dialog title
        builder.setTitle(StringResources.choose_range_type)
                // Specify the list array, the item checked by default,
                // and the listener through which to receive callbacks when items are selected
                .setSingleChoiceItems(ArrayResources.range_types, 0, new ShowStateListener(this))

                // Set the action buttons
                .setPositiveButton(StringResources.btn_ok, new ConfirmShowStateListener(this))

                .setNegativeButton(StringResources.btn_cancel, new CancelDialogListener(this));

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Every listener receives this activity, so button handlers act through its package-visible
     * methods such as setShowState and addNumberFromInput.
     */
    private void initListeners() {
        addBtn.setOnClickListener(new AddToBlockListClickListener(this));
        cancelButton6.setOnClickListener(new FinishClickListener(this));
        addNumberButton.setOnClickListener(new AddNumberClickListener(this));
        addRangeButton.setOnClickListener(new AddRangeClickListener(this));
        cancelAddNumberButton.setOnClickListener(new CancelAddNumberClickListener(this));
        cancelAddRangeButton.setOnClickListener(new CancelAddRangeClickListener(this));
    }

    // 1: main buttons, 2: add number, 3: add range, 4: pick from contacts
    void setShowState(int state) {

        if (Logger.enabled) Logger.info("BlockList", "setShowState : " + state);
        // States 1 to 3 make exactly one of the three panels visible. State 4 leaves visibility as
        // it is and launches the picker, and any other value changes nothing.
        switch (state) {
            case 1:
                mainButtonLayout.setVisibility(View.VISIBLE);
                addNumberLayout.setVisibility(View.GONE);
                addRangeLayout.setVisibility(View.GONE);
                break;
            case 2:
                mainButtonLayout.setVisibility(View.GONE);
                addNumberLayout.setVisibility(View.VISIBLE);
                addRangeLayout.setVisibility(View.GONE);
                break;
            case 3:
                mainButtonLayout.setVisibility(View.GONE);
                addNumberLayout.setVisibility(View.GONE);
                addRangeLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                pickFromContacts();
                break;
        }
    }

    /**
     * The picked number comes back through onActivityResult under the same request code, 10009.
     */
    private void pickFromContacts() {
        if (Logger.enabled) Logger.info("BlockList", "pickFromContacts");
        Intent intent = new Intent(appContext, ContactsPickerActivity.class);
        intent.putExtra("pickContactNumber", true);
        startActivityForResult(intent, 10009);
    }


    /**
     * The field is cleared before the number is stored, so it is empty again even when adding
     * fails; an empty string is still passed on to addBlockNumber.
     */
    final void addNumberFromInput() {
        String number = blockNumberInput.getText().toString();
        blockNumberInput.setText("");
        addBlockNumber(number);
        hideKeyboard(blockNumberInput.getWindowToken());
    }

    /**
     * Shared by typed and picked numbers. The number is formatted to INTERNATIONAL form, stored
     * under statusId, and then the screen returns to the main buttons and reloads the list.
     */
    private void addBlockNumber(String number) {
        String formatted = CallsAutoresponderApplication.formatPhoneNumber(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        if (Logger.enabled) Logger.info("BlockList", "Add Block formatted number: " + formatted);

        blockDao.getBlockTable().addBlockNumber(statusId, formatted);

        setShowState(1);
        loadBlockedList(null);
    }

    /**
     * Both fields are read and cleared, and each end is formatted on its own before one range row
     * is stored under statusId. The keyboard is hidden afterwards through the end field's window
     * token.
     */
    final void addBlockedRange() {

        String start = rangeStartInput.getText().toString();
        String end = rangeEndInput.getText().toString();

        rangeStartInput.setText("");
        rangeEndInput.setText("");

        String formattedStart = CallsAutoresponderApplication.formatPhoneNumber(start, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        String formattedEnd = CallsAutoresponderApplication.formatPhoneNumber(end, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        if (Logger.enabled) Logger.info("BlockList", "Add Block formatted range: " + formattedStart + " - " + formattedEnd);

        blockDao.getBlockTable().addBlockRange(statusId, formattedStart, formattedEnd);

        setShowState(1);
        loadBlockedList(null);
        hideKeyboard(rangeEndInput.getWindowToken());
    }

    private void deleteSelectedBlocks() {
        if (Logger.enabled) Logger.info("BlockList", "deleteBlock");
        // Nothing is selected, so the table is not touched and the list is not reloaded.
        if (selectedItemIds==null||selectedItemIds.size()==0) return;

        blockDao.getBlockTable().deleteBlocks(selectedItemIds);
        // Resetting the single selection to -1 keeps it from pointing at a row that no longer
        // exists.
        selectedId = -1;
        loadBlockedList(null);
    }

    @Override
    protected boolean processDelete() {
        if (Logger.enabled) Logger.info("BlockList", "processDelete");
        deleteSelectedBlocks();
        return true;
    }

    @Override
    protected void checkDeleteItem(int position, boolean checked) {
        if (Logger.enabled) Logger.info("BlockList", "checkDeleteItem position=" + position + " isChecked=" + checked);
        // A negative id means the adapter has no row at this position, so the check is ignored.
        long id = selectedItems.getItemId(position);

        if (id<0) {
            if (Logger.enabled) Logger.info("BlockList", "checkDeleteItem null item");
            return;
        }

        if (Logger.enabled) Logger.info("BlockList", "checkDeleteItem isChecked=" + checked + " position=" + position + " itemId=" + id);

        if (checked) {
            // The contains check keeps an id from being added twice when the same row is checked
            // again.
            if (!selectedItemIds.contains(id)) {
                selectedItemIds.add(id);
            }
        } else {
            // id is a long, so this call removes the matching value rather than an index, because
            // a long argument cannot select remove(int).
            selectedItemIds.remove(id);
        }
    }

    @Override
    protected void onDeleteModeChanged(boolean toOn) {
        super.onDeleteModeChanged(toOn);

        if (Logger.enabled) Logger.info("BlockList", "onTurnDeleteMode toOn=" + toOn);

        if (toOn) {
            setShowState(1);
            mainButtonLayout.setVisibility(View.GONE);
        } else {
            mainButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getRowLayoutId() {
        return LayoutRes.simple_deleted_list_item;
    }

    @Override
    protected void onListCursorLoaded() {

    }

    @Override
    protected boolean hasDeleteCheckBox() {
        return true;
    }

    @Override
    protected ArrayList<Long> getAllItemIds() {
        if (Logger.enabled) Logger.info("BlockList", "getSelectedAllIds ");
        return blockDao.getBlockTable().getBlockIds(statusId);
    }

    @Override
    protected void reQuery() {
        loadBlockedList(null);
    }

    @Override
    protected void onListItemClick(BaseItem item) {

    }
}

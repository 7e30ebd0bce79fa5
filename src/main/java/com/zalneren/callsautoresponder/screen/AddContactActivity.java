/*
 * Presents a form for a new contact's first name, last name and mobile number, aimed at the group
 * id and the account name and type passed in the launching intent. Saving needs at least one name
 * part and a non-empty phone; otherwise an error dialog is shown and nothing is saved. Valid
 * input, together with the target group and account, goes to AddContactSaveTask, started with
 * execute().
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class AddContactActivity extends BaseActivity {
	private long groupId = -1;
	private String accountName;
	private String accountType;
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText mobileField;
	private Button saveButton;
    private Button cancelButton;

    @Override
	protected boolean initialize(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// -1 when the intent carries no groupId extra.
		groupId = intent.getLongExtra("groupId", -1);
		accountName = intent.getStringExtra("accountName");
		accountType = intent.getStringExtra("accountType");

		if (Logger.enabled) Logger.log("AddContactActivity", "initialization AddContactActivity groupId=" + groupId + " accountName=" + accountName);

		setContentView(LayoutRes.add_contact);
		
		initToolbarWithIcon(StringResources.add_new_contact, DrawableRes.ic_home_white, false);

		firstNameField = (EditText) findViewById(ViewIds.first_name);
		lastNameField = (EditText) findViewById(ViewIds.last_name);
		mobileField = (EditText) findViewById(ViewIds.mobile_phone);

		saveButton = (Button) findViewById(ViewIds.btn_save);
        cancelButton = (Button) findViewById(ViewIds.btn_cancel);
		
        initListeners();
		return true;
	}

    private void initListeners() {
        saveButton.setOnClickListener(new AddContactSaveListener(this));
        cancelButton.setOnClickListener( new AddContactCancelListener(this));
    }

	/**
	 * The field values are read on the calling thread before the task starts; the save button's
	 * listener calls this.
	 */
	protected void saveContact() {
		String firstName = firstNameField.getText().toString();
		String lastName = lastNameField.getText().toString();
		String phone = mobileField.getText().toString();
		// Validate
		if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
			// Rejected only when both name parts are empty, so a first name alone passes.
			showMessageDialogWithClose(
					45, StringResources.error, StringResources.please_input_name);
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			// Dialog id 46 tells the phone check apart from the name check's 45.
			showMessageDialogWithClose(46, StringResources.error, StringResources.please_input_name);
			return;
		}
		// Passes the group and account values read in initialize.
		new AddContactSaveTask(this, appContext, firstName, lastName, phone, groupId, accountName, accountType).execute();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

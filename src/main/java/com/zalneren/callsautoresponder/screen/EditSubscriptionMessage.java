/*
 * Lets the user view and edit the subscriptions stored in the database through a spinner and five
 * text fields. initialize binds the views, then initSubscriptions loads the subscription list into
 * the spinner adapter and initSelectedData fills the fields for the resolved subscription, and
 * only then are the button listeners attached. The subscriptionId field ties these steps together.
 * Selecting a spinner item first saves the fields under the old subscriptionId via saveData, then
 * switches the id and refills the fields. saveData rebuilds the list and spinner when forced or
 * when the name was edited.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zalneren.callsautoresponder.data.SubscriptionInfo2;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

public class EditSubscriptionMessage extends BaseActivity implements AdapterView.OnItemSelectedListener {
	
	private EditText offerEdit;
	private EditText subscribeKeywordsEdit;
	private EditText unsubscribeKeywordsEdit;
	private EditText subscribeOfferReplayEdit;
	private EditText nameEdit;

	private Spinner subscriptionSpinner;
	
	ImageView offerTooltip;
	ImageView subscribeKeywordsTooltip;
	ImageView unsubscribeKeywordsTooltip;
	ImageView offerReplayTooltip;
	ImageView addSubscriptionTooltip;
	private ImageView subscribersEditIcon;
	private ImageView addSubscriptionButton;
	private ImageView deleteSubscriptionButton;
	
	private Button saveButton;
	private Button exportButton;
	private Button sendMessageButton;

	private ArrayAdapter<SubscriptionInfo2> subscriptionAdapter;

	/**
	 * The subscription whose values the fields show; while it is null, saveData writes nothing.
	 */
	private SubscriptionInfo2 currentSubscription;
	DbHandler database2;
	
	/**
	 * Id of the subscription being edited, or -1 when none. saveData stores the fields under this
	 * id, so it may change only after the previous values were saved.
	 */
	int subscriptionId;

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
		if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "onItemSelected position="+pos+" id="+id);
		// Saving before the id switches keeps the edits made to the previously shown subscription.
		saveData(false);

		SubscriptionInfo2 item = subscriptionAdapter.getItem(pos);
		// Picking the item that is already current, as the setSelection in
		// selectCurrentSubscription does, leaves the fields untouched.
		if (subscriptionId!=item.getId()) {
			subscriptionId = item.getId();
			initSelectedData();
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "initialization");
		database2 = DbHandler.getInstance(appContext);
		handler = new Handler();
		setContentView(LayoutRes.edit_subscription);
		initToolbarWithIcon(StringResources.subscriptions_title, DrawableRes.ic_home_white, false);

		// -1 means no subscription was requested, so selectCurrentSubscription may pick one.
		subscriptionId = getIntent().getIntExtra("subscription_id", -1);

		subscriptionSpinner = (Spinner) findViewById(ViewIds.subscriptions);

		nameEdit = (EditText) findViewById(ViewIds.subscription_name);
		offerEdit = (EditText) findViewById(ViewIds.subscription_offer);
		subscribeKeywordsEdit = (EditText) findViewById(ViewIds.subscribe_keywords);
		unsubscribeKeywordsEdit = (EditText) findViewById(ViewIds.unsubscribe_keywords);
		subscribeOfferReplayEdit = (EditText) findViewById(ViewIds.subscribe_offer_replay);

		offerTooltip = (ImageView) findViewById(ViewIds.subscription_offer_tooltip);
		subscribeKeywordsTooltip = (ImageView) findViewById(ViewIds.subscrition_keywords_tooltip);
		unsubscribeKeywordsTooltip = (ImageView) findViewById(ViewIds.unsubscrition_keywords_tooltip);
		offerReplayTooltip = (ImageView) findViewById(ViewIds.subscription_offer_replay_tooltip);
		addSubscriptionTooltip = (ImageView) findViewById(ViewIds.add_subscrition_tooltip);
		subscribersEditIcon = (ImageView) findViewById(ViewIds.subscribers_edit);
		addSubscriptionButton = (ImageView) findViewById(ViewIds.add_subscription);
		deleteSubscriptionButton = (ImageView) findViewById(ViewIds.delete_subscriptinon);
		saveButton = (Button) findViewById(ViewIds.btn_save);
		exportButton = (Button) findViewById(ViewIds.btn_export);
		sendMessageButton = (Button) findViewById(ViewIds.btn_send_msg);

		initSubscriptions();
		initButtonListeners();
		// With no subscription requested and an empty list, the add-subscription dialog (id 18)
		// opens at once.
		if (subscriptionId < 0 && subscriptionAdapter.isEmpty()) {
			showDialog(18);
		}

		return true;
	}

	final void initSubscriptions() {
		if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "initSubscriptions _status_id "+subscriptionId);

		ArrayList<SubscriptionInfo2> subscriptions = database2.getSubscriptionsTable().getSubscriptions();

		// A null or empty list clears and disables the fields and the save, export and send
		// buttons; a non-empty list enables them again after an earlier empty state.
		if (subscriptions==null || subscriptions.isEmpty()) {
			setEditEnabled(false);

		} else {
			setEditEnabled(true);
		}

		subscriptionAdapter = new ArrayAdapter<SubscriptionInfo2>(this, android.R.layout.simple_spinner_item, subscriptions);
		subscriptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		subscriptionSpinner.setAdapter(subscriptionAdapter);
		// Running this on the new adapter re-selects subscriptionId in the spinner, so a reload
		// keeps the same subscription shown.
		initSelectedData();
	}

	/**
	 * Fills the fields from the subscription that selectCurrentSubscription resolves. When it resolves
	 * none, the fields keep whatever text they had.
	 */
	private void initSelectedData() {
		if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "initSelectedData");
		currentSubscription = selectCurrentSubscription();
		if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "--initSelectedData currentSubscription : "+(currentSubscription==null?"null":currentSubscription.describe()));

		subscriptionSpinner.setOnItemSelectedListener(this);

		if (currentSubscription!=null) {
			nameEdit.setText(currentSubscription.getName());
			offerEdit.setText(currentSubscription.getSubscribeOffer());
			subscribeKeywordsEdit.setText(currentSubscription.getSubscribeKeywords());
			unsubscribeKeywordsEdit.setText(currentSubscription.getUnsubscribeKeywords());
			subscribeOfferReplayEdit.setText(currentSubscription.getSubscribeReplay());

			getNewInVersionString();
		}
	}

	private void getNewInVersionString() {
	}

	/**
	 * Resolves subscriptionId to an adapter item and selects it in the spinner. With no id
	 * requested and exactly one item, that item's id is adopted: id -1 and a single subscription
	 * with id 7 gives subscriptionId 7. An id not in the adapter, or -1 with zero or several
	 * items, returns null and leaves the spinner as it was.
	 */
	final SubscriptionInfo2 selectCurrentSubscription() {
		if(subscriptionId < 0 && subscriptionAdapter.getCount() == 1)
			subscriptionId = subscriptionAdapter.getItem(0).getId();
		if (subscriptionId>=0) {
			int pos = findSpinnerPosition(subscriptionId);
			if (pos>=0) {
				subscriptionSpinner.setSelection(pos);
				return subscriptionAdapter.getItem(pos);
			}
		}
		return null;
	}

	/**
	 * Linear search by id that returns -1 when no item matches, which the caller treats as no
	 * selection.
	 */
	private int findSpinnerPosition(int subscriptionId) {
		for (int i=0; i<subscriptionAdapter.getCount(); i++) {
			SubscriptionInfo2 item = subscriptionAdapter.getItem(i);
			if (item.getId()==subscriptionId) {
				return i;
			}
		}
		return -1;
	}

	private void setEditEnabled(boolean enabled) {
		if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "-- setEditEnabled enable="+enabled);
		// Disabling also empties the fields, so no text from an earlier subscription stays on
		// screen.
		if (!enabled) {
			nameEdit.setText("");
			offerEdit.setText("");
			subscribeKeywordsEdit.setText("");
			unsubscribeKeywordsEdit.setText("");
			subscribeOfferReplayEdit.setText("");
		}
		nameEdit.setEnabled(enabled);
		offerEdit.setEnabled(enabled);
		subscribeKeywordsEdit.setEnabled(enabled);
		unsubscribeKeywordsEdit.setEnabled(enabled);
		subscribeOfferReplayEdit.setEnabled(enabled);

		saveButton.setEnabled(enabled);
		exportButton.setEnabled(enabled);
		sendMessageButton.setEnabled(enabled);
	}

	private void initButtonListeners() {
		if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "initButtonListeners");
		
		subscribersEditIcon.setOnClickListener(new SubscribersListClickListener(this));
		addSubscriptionButton.setOnClickListener(new AddSubscriberClickListener(this));
		deleteSubscriptionButton.setOnClickListener(new DeleteSubscriptionClickListener(this));
		offerTooltip.setOnClickListener(new OptInTooltipListener(this));
		subscribeKeywordsTooltip.setOnClickListener(new OptInSubscribeKeywordTooltipListener(this));
		unsubscribeKeywordsTooltip.setOnClickListener(new OptInUnsubscribeKeywordTooltipListener(this));
		offerReplayTooltip.setOnClickListener(new OptInReplyTooltipListener(this));
		addSubscriptionTooltip.setOnClickListener(new AddSubscribersTooltipListener(this));
		saveButton.setOnClickListener(new SubscriptionSaveClickListener(this));
		exportButton.setOnClickListener(new ExportClickListener(this));
		sendMessageButton.setOnClickListener(new SendMessageClickListener(this));
	}

	/**
	 * Resolves the subscription again from subscriptionId instead of using currentSubscription.
	 * When none resolves, no dialog is shown.
	 */
	final void showDeleteConfirmation() {
		SubscriptionInfo2 currentSubscriptionAccount = selectCurrentSubscription();
		if (currentSubscriptionAccount==null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResources.delete_title);
		String message = getString(StringResources.delete_subscription_message);
		// Every literal %s in the message text is replaced by the subscription name.
		message = message.replace("%s", currentSubscriptionAccount.getName());
		builder.setMessage(message);
		builder.setPositiveButton(StringResources.btn_ok, new SubscriptionDeleteConfirmListener(this, currentSubscriptionAccount));
		builder.setNegativeButton(StringResources.btn_cancel, new NoOpDialogListener(this));
		builder.create().show();
	}

	/**
	 * Writes all five field values to the row of subscriptionId whenever a subscription is
	 * resolved, even when nothing changed. With forceReload true, or a name that differs from the
	 * held one, the list is reloaded from the database. Otherwise the adapter keeps its items.
	 */
	void saveData(boolean forceReload) {
		if (Logger.enabled) Logger.log("EditSubscriptionMsgStatus", "saveData refresh="+forceReload);
		if (currentSubscription!=null) {
			String name = nameEdit.getText().toString();
			String subscribe = offerEdit.getText().toString();
			String subscribe_keys = subscribeKeywordsEdit.getText().toString();
			String unsubscribe_keys = unsubscribeKeywordsEdit.getText().toString();
			String reply = subscribeOfferReplayEdit.getText().toString();
			database2.getSubscriptionsTable().updateSubscription(subscriptionId, name, subscribe, subscribe_keys, unsubscribe_keys, reply);
			if (forceReload || !name.equals(currentSubscription.getName())) {
				// The reload's setSelection may call onItemSelected, whose saveData must then
				// find the name saved already.
				currentSubscription.setName(name);
				initSubscriptions();
			}
		}
	}

	/**
	 * The managed dialogs shown by showDialog: 18 asks the name of a new subscription, 3 tells that
	 * the changes were saved.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == 18) {
			EditText nameInput = new EditText(this);
			nameInput.setHint(StringResources.status_name);
			builder.setTitle(StringResources.add_subscriptions_title);
			builder.setView(nameInput);
			builder.setPositiveButton(StringResources.btn_add, new AddSubscriptionConfirmListener(this, nameInput));
			builder.setNegativeButton(StringResources.btn_cancel, new NoOpDialogListener(this));
			return builder.create();
		} else if (id == 3) {
			builder.setTitle(StringResources.info_title);
			builder.setMessage(StringResources.settings_changes_saved);
			builder.setPositiveButton(StringResources.btn_ok, new NoOpDialogListener(this));
			return builder.create();
		}
		// Any other id falls through to the dialogs of the base class.
		return super.onCreateDialog(id);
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

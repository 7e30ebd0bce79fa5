/*
 * Keyword dashboard screen built on the billing base. onCreate shows a snackbar when the intent
 * carries a positive "snackbarStr" string id. initialize starts billing, inflates the layout,
 * starts LoadDashboardDataTask to fill the subscriptions table, and wires the buy, unlock and
 * share buttons. refreshBilling reruns the same load task. After a phone logout, the screen
 * finishes with result code -11 and a snackbar string id for the caller.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.callsautoresponder.ui.ScoreBoard;
import com.zalneren.logging.Logger;

public class KeywordDashboard extends KeywordBillingActivity {

	private Button buyKeywordsButton;
	private TableLayout subscriptionsTable;
	private View familiarSubscriptionLayout;
	private ImageButton shareButton;
	ScoreBoard scoreBoard;
	private Button unlockMonthButton;
	private TextView emptyListText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			int snStrId = intent.getIntExtra("snackbarStr", -1);
			if (Logger.enabled) Logger.log("KeywordDashboard", "onCreate snackbarStrId=" + snStrId);
			// Only ids above zero are shown; the -1 default means no snackbar.
			if (snStrId > 0) {
				Snackbar.make(findViewById(android.R.id.content), snStrId, Snackbar.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onPhoneLogoutDone() {
		super.onPhoneLogoutDone();
		// The result carries the logout message under the same "snackbarStr" key that onCreate
		// reads.
		Intent intent = new Intent();
		intent.putExtra("snackbarStr", StringResources.fb_phone_logout_success);
		setResult(-11, intent);
		finish();
	}

	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		if (Logger.enabled) Logger.log("KeywordDashboard", "initialization");
		// Billing is started by the base class before the layout is set.
		super.initialize(savedInstanceState);
		setContentView(LayoutRes.keyword_dashboard);
		initToolbarWithIcon(StringResources.menu_keyword_dashboard,
				DrawableRes.ic_home_white, false);
		
		subscriptionsTable = (TableLayout) findViewById(ViewIds.subscriptions_table);
		unlockMonthButton = (Button) findViewById(ViewIds.btn_unlock_month_familiar);
		buyKeywordsButton = (Button) findViewById(ViewIds.btn_buy_additional_keywords);
		familiarSubscriptionLayout = findViewById(ViewIds.familiar_subscription_layout);
		emptyListText  = (TextView) findViewById(ViewIds.empty_list);
		scoreBoard = (ScoreBoard) findViewById(ViewIds.startView);
		shareButton = (ImageButton) findViewById(ViewIds.share_btn);

		onFirebaseLoginSuccess();
		getNewInVersionString();
		return true;
	}
	
	@Override
	protected void refreshBilling() {
		if (Logger.enabled) Logger.log("KeywordDashboard", "refresh");
		onFirebaseLoginSuccess();
	}
	
	/**
	 * Builds a new task each time, because an AsyncTask instance can execute only once.
	 */
	private void onFirebaseLoginSuccess() {
		LoadDashboardDataTask task = new LoadDashboardDataTask(this, this, 
				subscriptionsTable, emptyListText, familiarSubscriptionLayout);
		task.execute();
	}
	
	/**
	 * Only attaches the three click listeners.
	 */
	private void getNewInVersionString() {
		unlockMonthButton.setOnClickListener(new UnblockMonthClickListener(this));
		buyKeywordsButton.setOnClickListener(new BuyKeywordsClickListener(this));
		shareButton.setOnClickListener(new ShareClickListener(this));
	}
	
}

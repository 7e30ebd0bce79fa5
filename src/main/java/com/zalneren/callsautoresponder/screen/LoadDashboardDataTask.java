/*
 * Loads keyword billing rows from the database in the background and shows them in the dashboard
 * table on the UI thread. onPreExecute shows a progress dialog, doInBackground calls
 * loadDashboardData, and onPostExecute passes the list to showData. showData stops if the task was
 * cancelled, the screen is finishing, or the table or empty-text view has been collected.
 * populateTable then clears every row after the first, adds one row per item in alternating
 * colours, and shows a trial countdown when a particular SKU is present.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.KeywordBillingData;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ColorRes;
import com.zalneren.resources.StringResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class LoadDashboardDataTask extends
		AsyncTask<Void, Void, ArrayList<KeywordBillingData>> {

	/**
	 * Strong reference to the owning screen; it supplies the context, the progress dialog and the
	 * score board.
	 */
	final KeywordDashboard dashboard;

	/**
	 * These references are weak, so showData must check the views for null before it uses them.
	 */
	WeakReference<Context> contextRef;
	WeakReference<TableLayout> tableRef;
	WeakReference<TextView> textRef;
	WeakReference<View> viewRef;

	/**
	 * Both colours are read once in the constructor. Odd row numbers get selectedColor and even
	 * ones get selectedLightColor.
	 */
	int selectedLightColor;
	int selectedColor;

	LoadDashboardDataTask(KeywordDashboard dashboard, Context context,
			TableLayout table, TextView textView, View timerView) {
		super();
		this.dashboard = dashboard;
		contextRef = new WeakReference<Context>(context);
		this.tableRef = new WeakReference<TableLayout>(table);
		this.textRef = new WeakReference<TextView>(textView);
		this.viewRef = new WeakReference<View>(timerView);
		selectedLightColor = CallsAutoresponderApplication
				.getAppContext()
				.getResources()
				.getColor(ColorRes.selected_light_bg);
		selectedColor = CallsAutoresponderApplication.getAppContext().getResources()
				.getColor(ColorRes.selected_bg);
	}

	@Override
	protected ArrayList<KeywordBillingData> doInBackground(Void... params) {
		return loadDashboardData(params);
	}

	@Override
	protected void onPostExecute(ArrayList<KeywordBillingData> keywordsBillingData) {
		showData(keywordsBillingData);
	}

	/**
	 * show spinner
	 */
	protected void onPreExecute() {
		// showData dismisses this dialog only after its cancel and finishing checks pass.
		dashboard.showProgressDialog(0, StringResources.please_wait_title);
	}

	protected ArrayList<KeywordBillingData> loadDashboardData(Void... params) {
		if (Logger.enabled)
			Logger.log("KeywordDashboard",
					"LoadDashboardDataAsyncTask.initDashboardData");

		// Runs off the UI thread. populateTable treats a null list the same as an empty one.
		ArrayList<KeywordBillingData> keywordsBillingData = DbHandler
				.getInstance(dashboard.appContext).getSentListTable().getKeywordsBillingData();
		return keywordsBillingData;
	}

	protected void showData(ArrayList<KeywordBillingData> keywordsBillingData) {
		// Views of a finishing screen are not touched, so nothing is drawn in this case.
		if (isCancelled() || dashboard.isFinishing()) {
			if (Logger.enabled)
				Logger.log("KeywordDashboard",
						"LoadDashboardDataAsyncTask cancelled or finishing -> return");
			return;
		}

		// The dialog is dismissed before the view checks, so it closes even when the views have
		// been collected.
		dashboard.dismissProgressDialog();

		if (Logger.enabled)
			Logger.log("KeywordDashboard",
					"LoadDashboardDataAsyncTask.onPostExecute ");

		TableLayout table = tableRef.get();
		TextView noItemsView = textRef.get();
		View timerView = viewRef.get();
		// The context is only passed on; it is used by SettingsHandler.getInstance in the trial
		// branch.
		Context context = contextRef.get();

		// might unloose reference objects in case system wants free more mem
		if (table == null || noItemsView == null) {
			if (Logger.enabled)
				Logger.log("KeywordDashboard",
						"LoadDashboardDataAsyncTask.onPostExecute on NULL objects");
			return;
		}

		populateTable(context, keywordsBillingData, table, noItemsView,
				timerView);
	}

	protected synchronized void populateTable(Context context,
			ArrayList<KeywordBillingData> keywordsBillingData,
			TableLayout table, TextView noItemsView, View timerView) {

		// Clearing first means a repeated run replaces the rows instead of adding duplicates.
		cleanTable(table);
		if (keywordsBillingData != null && !keywordsBillingData.isEmpty()) {
			Logger.log("KeywordDashboard",
					"initDashboardData : list size=" + keywordsBillingData.size());

			noItemsView.setVisibility(View.GONE);
			// Numbering starts at 1 because cleanTable keeps child 0, so each new row goes
			// directly after the previous one. Example: the third item is inserted at index 3 with
			// selectedColor, since 3 is odd.
			int i = 1;
			for (KeywordBillingData keywordBillingData : keywordsBillingData) {
				boolean isEven = i % 2 == 0;
				int bgColor = isEven ? selectedLightColor : selectedColor;
				addDataRow(table, i, keywordBillingData, bgColor);
				Logger.log("KeywordDashboard",
						" -- next " + keywordBillingData.toString());
				i++;
			}
		} else {
			Logger.log("KeywordDashboard",
					"initDashboardData : empty list");
			noItemsView.setVisibility(View.VISIBLE);
		}

		DbHandler dbHandler = DbHandler.getInstance(dashboard.appContext);
		// Whether this SKU is in the keyword table decides if the trial countdown view is shown.
		boolean isTrialInProgress = dbHandler.getKeywordTable().containsSku(
				"keywordmarketingautoresponder.12month.unlimited.intro.v2");
		timerView.setVisibility(isTrialInProgress ? View.VISIBLE : View.GONE);
		if (isTrialInProgress) {
			SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
			// Uses 0 when the setting is missing, which TrialTimerRunnable turns into a negative
			// time left.
			long endOfSaleTrialTime = settingsHandler.getLong(
					"end_of_sale_trial_time", 0L);
			if (Logger.enabled)
				Logger.log("KeywordDashboard", "endOfSaleTrialTime=" + endOfSaleTrialTime);
			// new Handler() binds to the current thread's looper, which here is the UI thread from
			// onPostExecute. The runnable posted after 50 ms updates the score board once.
			Handler h = new Handler();
			h.postDelayed(new TrialTimerRunnable(this, endOfSaleTrialTime), 50);
		}
	}

	private synchronized void cleanTable(TableLayout table) {
		int totalCount = table.getChildCount();
		Logger.log("KeywordDashboard", "cleanTable childCount=" + totalCount);
		// Child 0 is always kept. For example, with 4 children, views 1 to 3 are removed, and a
		// table with 0 or 1 children is left unchanged.
		if (totalCount > 1) {
			table.removeViews(1, totalCount - 1);
		}
	}

	private synchronized void addDataRow(TableLayout table, int i,
			KeywordBillingData rowData, int bgColor) {

		Logger.log("KeywordDashboard", "#### addNextDataRaw " + rowData.toString());
		TableRow row = new TableRow(dashboard.appContext);
		// FILL_PARENT width makes the row span the table; WRAP_CONTENT height lets it grow with
		// its text.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(params);

		// Each row has two cells: the keyword count label first, then the limit label built from
		// the period and its description.
		String textKeywordCountView = UiUtils.getKeywordLabel(
				dashboard.appContext, rowData.getCount());
		addCellView(row, bgColor, textKeywordCountView);

		String textKeywordPeriodView = UiUtils.getLimitLabel(
				dashboard.appContext, rowData.getPeriod(), rowData.getPeriodDesc());
		addCellView(row, bgColor, textKeywordPeriodView);

		// Inserting at index i depends on cleanTable having left only child 0, so the rows appear
		// in list order.
		table.addView(row, i);
	}

	protected synchronized void addCellView(TableRow row, int bgColor, String text) {
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Each cell gets a 3 px margin on every side and padding of 20 px on the left and 10 px
		// elsewhere.
		params.setMargins(3, 3, 3, 3);
		TextView textKeywordCountView = new TextView(dashboard.appContext);
		textKeywordCountView.setBackgroundColor(bgColor);
		textKeywordCountView.setPadding(20, 10, 10, 10);
		textKeywordCountView.setLayoutParams(params);
		textKeywordCountView.setText(text);
		row.addView(textKeywordCountView);
	}

}

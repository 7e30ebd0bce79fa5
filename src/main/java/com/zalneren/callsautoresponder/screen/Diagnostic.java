/*
 * Runs a six-step check of the device settings the responder relies on and, on request, leads the
 * user through fixing failed steps one at a time. Each step index (the STEP_ constants) selects
 * its layout, progress button, error view, title and entry in stepPassed. A main-thread Handler
 * posts the step runnables after fixed delays, and screens opened by the fix steps come back
 * through onActivityResult request codes that resume the chain at the next step. The last step
 * sends a test SMS, waits on a WaitTestSmsTask, and ends in onTestMessageReceived, which outside
 * code reaches through the static notify methods and the static instance field.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.ui.ProgressCheckButton;
import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class Diagnostic extends BaseActivity {

	private static final String TAG = "Diagnostic";
	/**
	 * Set in initialize and read by the static notify methods and isInstanceActive, so code
	 * without a reference to the screen can still reach it.
	 */
	private static Diagnostic instance = null;

	/**
	 * These values index every per-step array and stepTitles, and fixProcess walks them in
	 * ascending order, so the order here is the order of the check.
	 */
	private static final int STEP_1_PERMISSIONS = 0;
	private static final int STEP_2_PROTECTED_APPS = 1;
	private static final int STEP_3_WHITE_LIST = 2;
	private static final int STEP_4_DATA_USAGE = 3;
	private static final int STEP_5_STOP_APPS = 4;
	private static final int STEP_6_SEND_TEST = 5;
	/**
	 * Public because DiagnosticReport appends the titles of failed steps using the same indices.
	 */
	public static final String [] stepTitles = {
			"Step 1 : permissions",
			"Step 2 : Write settings permission or Do Not Disterb permission",
			"Step 3 : White list",
			"Step 4 : Unrestricted Data Usage",
			"Step 5 : Applications with stop permissions",
			"Step 6 : Send test sms"
	};
	String stopAppNames = new String();
	private LinearLayout[] stepLayouts = new LinearLayout[6];
	private ProgressCheckButton[] stepButtons = new ProgressCheckButton[6];
	TextView[] stepErrorViews = new TextView[6];
	/**
	 * Sized from stepTitles, so it has six entries. All of them start false, which means
	 * hasFailedStep reports a failure until every step has been marked passed.
	 */
	boolean[] stepPassed = new boolean[stepTitles.length];
	Button actionButton;
	ScrollView scrollView;
	/**
	 * Raised to 300 while a fix run is in progress, and set back to 100 when a run finishes or the
	 * screen is destroyed.
	 */
	int waitTimeout = 100;
	/**
	 * In the shown code this drives the test SMS step: onTestMessageReceived acts only while it is
	 * 0 or 1 and sets it to 2, and onTestStepFinished counts step 6 as passed only at 2.
	 */
	private int currentStep = 0;
	private Button reportButton;
	private Button fixButton;
	private Handler stepHandler;

	boolean processing = false;

	/**
	 * Returns true at the first false entry. For example, if only step 4 has not passed, the loop
	 * stops there and returns true.
	 */
	private boolean hasFailedStep() {

		for (boolean aStepPassed : stepPassed) {
			if (!aStepPassed) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts RefreshDiagnosticTask to the UI thread, so it can be called from a background thread.
	 */
	final void stopWait() {

		Logger.debug(TAG, "stopWait ");
		RefreshDiagnosticTask refreshDiagnosticTask = new RefreshDiagnosticTask(this);
		runOnUiThread(refreshDiagnosticTask);
	}

	/**
	 * resetSteps clears the visible state but leaves stepPassed as it is, so fixProcess can still
	 * see which steps passed in the last check.
	 */
	final void startFixProcess() {

		Logger.debug(TAG, "startFixProcess");
		waitTimeout = 300;
		resetSteps();

		fixProcess(STEP_1_PERMISSIONS);
	}

	/**
	 * Shows each step from startStep onward and marks already-passed steps finished. It stops at
	 * the first failed step and opens that step's fix dialog; its FixStep resumes the chain later.
	 * Example: with stepPassed {true, true, false, ...} and startStep 0, steps 1 and 2 are shown
	 * as passed, step 3 is shown, the fixStep3 dialog opens and the loop breaks. The 200 ms sleep
	 * pauses the calling thread before each step.
	 */
	final void fixProcess(int startStep) {

		Logger.debug(TAG, "fixProcess startStep=" + startStep);
		for(int i=startStep; i<stepTitles.length; i++) {

			showNextStep(i);
			Thread.yield();
			try {
				Thread.sleep(200);
			} catch (InterruptedException ignored) {
			}

			if (stepPassed[i]) {
				setStepFinished(i, true);
			} else {
				if (i == STEP_1_PERMISSIONS) {
					fixStep1();
				} else if (i == STEP_2_PROTECTED_APPS) {
					fixStep2();
				} else if (i == STEP_3_WHITE_LIST) {
					fixStep3();
				} else if (i == STEP_4_DATA_USAGE) {
					fixStep4();
				} else if (i == STEP_5_STOP_APPS) {
					fixStep5();
				} else if (i == STEP_6_SEND_TEST) {
					fixStep6();
				}
				break;
			}
		}

	}

	/**
	 * The dialog cannot be dismissed by back or by an outside touch, so OK is the only way out,
	 * and OK hands fixStep to FixStepDialogListener.
	 */
	private void showFixDialog(int stepInd, int messageId, FixStep fixStep) {

		AlertDialog.Builder builder = new AlertDialog.Builder(Diagnostic.this);
		builder.setTitle(StringResources.fix_desc_title);
		builder.setMessage(messageId);
		builder.setCancelable(false);
		builder.setPositiveButton(StringResources.btn_ok, new FixStepDialogListener(this, fixStep));
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	private void fixStep1() {
		Logger.debug(TAG, "fixStep1");
		FixStep fixStep = new PermissionFixStep(this);

		showFixDialog(STEP_1_PERMISSIONS, StringResources.fix_desc_text_1, fixStep);

	}

	/**
	 * Both outcomes restart the check from step 1, so it reruns with whatever permissions are now
	 * held.
	 */
	@Override
	protected void onRequiredPermissionsGranted() {

		Logger.debug(TAG, "onPermissionsRequestSucess");
		restartProcess();
	}

	@Override
	protected void onRequiredPermissionsDenied() {

		Logger.debug(TAG, "onPermissionsRequestFailed");
		restartProcess();
	}

	private void fixStep2() {
		Logger.debug(TAG, "fixStep2");
		// Step 2 only applies when shouldRunStep allows it. Otherwise the chain moves on through
		// continueAfterDelay without a dialog. When getRequiredSettingsAccess returns 11, the Do
		// Not Disturb text is used; for any other value, the write-settings text is used.
		if (shouldRunStep(STEP_2_PROTECTED_APPS)) {
			FixStep fixStep = new VendorSettingsFixStep(this);

			showFixDialog(STEP_2_PROTECTED_APPS,
					CallsAutoresponderApplication.getRequiredSettingsAccess() == 11?StringResources.fix_desc_text_2_donotdisterb:
					StringResources.fix_desc_text_2_writeaccess
					, fixStep);

		} else {
			continueAfterDelay();
		}
	}

	private void fixStep3() {
		Logger.debug(TAG, "fixStep3");
		FixStep fixStep = new ProtectedAppsFixStep(this);

		showFixDialog(STEP_3_WHITE_LIST, StringResources.fix_desc_text_3, fixStep);
	}

	private void fixStep4() {
		Logger.debug(TAG, "fixStep4");
		FixStep fixStep = new DataUsageFixStep(this);

		showFixDialog(STEP_4_DATA_USAGE, StringResources.fix_desc_text_4, fixStep);
	}

	private void fixStep5() {
		Logger.debug(TAG, "fixStep5");
		FixStep fixStep = new ContinueDataUsageFixStep(this);

		showFixDialog(STEP_5_STOP_APPS, StringResources.fix_desc_text_5, fixStep);
	}

	private void fixStep6() {
		Logger.debug(TAG, "fixStep6");
		FixStep fixStep = new StopPermissionFixStep(this);

		showFixDialog(STEP_6_SEND_TEST, StringResources.fix_desc_text_6, fixStep);
	}

	protected int getCurrentStep() {
		return currentStep;

	}

	protected void setCurrentStep(int step) {

		this.currentStep = step;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 12 resumes at step 3 and 21 at step 4. Codes 13 and 14 continue through
		// SettingsPermissionStep after a delay, and 10001 closes the screen. Any other code goes
		// to the base class.
		switch (requestCode) {
			case 12:
				onStep3Returned();
				break;
			case 21:
				onStep4Returned();
				break;
			case 13:
			case 14:
				continueAfterDelay();
				break;
			case 10001:
				finish();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean initialize(Bundle savedInstanceState) {

		Logger.debug(TAG, "initialization");

		instance = this;

		// Every step runnable and the scroll runnable are posted to this Handler, which is created
		// on the thread running initialize.
		stepHandler = new Handler();

		setContentView(LayoutRes.diagnostic);
		initToolbarWithIcon(StringResources.diagnostic_title, -1, false);

		scrollView = (ScrollView)findViewById(ViewIds.scrollView);

		bindStepViews(STEP_1_PERMISSIONS, ViewIds.step_1, ViewIds.step_1_progress_button, ViewIds.step_1_error_msg);
		bindStepViews(STEP_2_PROTECTED_APPS, ViewIds.step_2, ViewIds.step_2_progress_button, ViewIds.step_2_error_msg);
		bindStepViews(STEP_3_WHITE_LIST, ViewIds.step_3, ViewIds.step_3_progress_button, ViewIds.step_3_error_msg);
		bindStepViews(STEP_4_DATA_USAGE, ViewIds.step_4, ViewIds.step_4_progress_button, ViewIds.step_4_error_msg);
		bindStepViews(STEP_5_STOP_APPS, ViewIds.step_5, ViewIds.step_5_progress_button, ViewIds.step_5_error_msg);
		bindStepViews(STEP_6_SEND_TEST, ViewIds.step_6, ViewIds.step_6_progress_button, ViewIds.step_6_error_msg);

		actionButton = (Button)findViewById(ViewIds.action_btn);

		reportButton = (Button)findViewById(ViewIds.report_btn);
		fixButton = (Button)findViewById(ViewIds.fix_btn);

		actionButton.setOnClickListener(new StartStopClickListener(this));
		reportButton.setOnClickListener(new ReportButtonClickListener(this));
		fixButton.setOnClickListener(new FixButtonClickListener(this));

		// Stays hidden until finishDiagnosticProcess finds a failed step.
		reportButton.setVisibility(View.GONE);
		fixButton.setVisibility(View.GONE);

		return true;
	}

	private void bindStepViews(int stepNumber, int stepLayout, int progressButton, int errorMsgId){

		// The step layout and its error text start hidden; showNextStep and updateStepUi reveal
		// them.
		stepLayouts[stepNumber] = (LinearLayout)findViewById(stepLayout);
		stepLayouts[stepNumber].setVisibility(View.GONE);

		stepErrorViews[stepNumber] = (TextView)findViewById(errorMsgId);
		stepErrorViews[stepNumber].setVisibility(View.GONE);

		stepButtons[stepNumber] = (ProgressCheckButton)findViewById(progressButton);
	}

	final void resetSteps() {

		// Hides all six steps and sets currentStep back to 0, which lets the test SMS step accept
		// a new result. stepPassed is not changed here.
		for(int i=STEP_1_PERMISSIONS; i<= STEP_6_SEND_TEST; i++) {
			hideStep(i);
		}
		currentStep = 0;
	}

	private void hideStep(int step) {

		stepLayouts[step].setVisibility(View.GONE);
		stepErrorViews[step].setVisibility(View.GONE);
	}

	private void showStep(View layout) {
		Logger.debug(TAG, "setStepVisibility");
		layout.setVisibility(View.VISIBLE);
		// Alpha is set to 0 after the layout is made visible, so the layout fades in over 800 ms
		// instead of flashing in.
		layout.setAlpha(0);
		layout.animate().setDuration(800).alpha(1.0f);
	}

	final void restartProcess(){
		showNextStep(STEP_1_PERMISSIONS);
		// Shows step 1 at once, then runs BasePermissionStep 1.2 s later.
		stepHandler.postDelayed(new BasePermissionStep(this), 1200);
	}

	final void showNextStep(int stepInd) {

		// Only step 2 can be skipped here. A skipped step stays hidden and its button is not
		// touched. Otherwise the layout fades in, the button goes to state 1, and a scroll to the
		// bottom is scheduled.
		if (shouldRunStep(stepInd)){

			Logger.debug(TAG, "showNextStep stepInd=" + stepInd);
			if (stepInd == STEP_2_PROTECTED_APPS && CallsAutoresponderApplication.getRequiredSettingsAccess() == 11) {

				((TextView)findViewById(ViewIds.step_2_desc)).setText(StringResources.diagnostic_step2_description_donotdisterb);
			}
			showStep(stepLayouts[stepInd]);
			stepButtons[stepInd].setState(1);
			scheduleRedraw();
		} else {
			Logger.debug(TAG, "Ignore step 2 for keyword and sender apps");
		}
	}

	/**
	 * Returns false only for step 2, and only when keywords are configured or the app is not in
	 * responder mode.
	 */
	final boolean shouldRunStep(int step) {

		if (step == STEP_2_PROTECTED_APPS) {
			if (AppConfig.hasKeywords(appContext) || !AppConfig.isResponder(appContext)) {
				return false;
			}
		}
		return true;
	}

	final void scheduleRedraw() {
		// The 100 ms delay lets the newly shown views lay out before ScrollToBottomRunnable runs.
		stepHandler.postDelayed(new ScrollToBottomRunnable(this), 100);
	}

	final void continueAfterDelay() {
		stepHandler.postDelayed(new SettingsPermissionStep(this), 1200);
	}

	/**
	 * Like onStep4Returned and onStep5Returned, this shows its step and then posts that step's
	 * check 1.2 s later.
	 */
	final void onStep3Returned() {

		showNextStep(STEP_3_WHITE_LIST);
		stepHandler.postDelayed(new WhiteListStep(this), 1200);
	}

	final void onStep4Returned() {

		showNextStep(STEP_4_DATA_USAGE);
		stepHandler.postDelayed(new DataUsageStep(this), 1200);
	}

	final void onStep5Returned() {

		showNextStep(STEP_5_STOP_APPS);
		stepHandler.postDelayed(new StopPermissionStep(this), 1200);
	}

	/**
	 * Joins labels with commas and drops the trailing comma. For example, apps A and B give "A,B,"
	 * and then "A,B". For an empty list, substring(0, -1) throws.
	 */
	String joinAppLabels(List<PackageInfo> packageInfoList) {

		StringBuffer apps = new StringBuffer();
		for(PackageInfo packageInfo: packageInfoList) {

			apps.append(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
			apps.append(",");
		}
		return apps.substring(0, apps.length() - 1);
	}

	final void scheduleSendTest() {
		stepHandler.postDelayed(new SmsTestStep(this), 1200);
	}


	/**
	 * Phone number for the test SMS. sendTestSms does nothing and returns false while it is null
	 * or empty.
	 */
	String testNumber;


	/**
	 * The input accepts only digits, and the dialog can only be left through Send, handled by
	 * TextInputConfirmListener, or Cancel, handled by SmsDeniedDialogListener. The dialog is not
	 * shown while the activity is finishing.
	 */
	protected void showSendTestDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(Diagnostic.this);
		builder.setTitle(StringResources.send_test_title);
		builder.setMessage(StringResources.enter_test_number_title);

		final EditText input = new EditText(appContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		input.setHint(StringResources.enter_test_number_default_text);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);

		builder.setCancelable(false);
		builder.setPositiveButton(StringResources.btn_send, new TextInputConfirmListener(this, input));
		builder.setNegativeButton(StringResources.btn_cancel, new SmsDeniedDialogListener(this));

		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		if (!isFinishing())
			alertDialog.show();
	}


	/**
	 * Kept so that onTestMessageReceived and onDestroy can cancel the wait.
	 */
	WaitTestSmsTask waitTestSmsTask;



	final boolean sendTestSms() {

		// Returns false without sending when no number is set. Otherwise it sends through the
		// status whose name matches the localized hidden-status string, with the id cast to int,
		// and then starts waiting for the result.
		if (TextUtils.isEmpty(testNumber)) {
			return false;
		}
		String hiddenName = getResources().getString(StringResources.diagnostic_hidden_status_name);
		long responderId = database.getStatusTable().getStatusIdByName(hiddenName);
		StatusHandlerUtils.startSendTest(false, appContext, (int) responderId, testNumber);

		waitTestSmsTask = new WaitTestSmsTask(this);
		Logger.info(TAG, "sendTest waitTestSmsAsyncTask=" + waitTestSmsTask);
		waitTestSmsTask.execute();

		Logger.info(TAG, "sendTest end");
		return true;
	}


	final void onTestStepFinished() {
		Logger.info(TAG, "endStep6");
		// Step 6 passes only when onTestMessageReceived has set currentStep to 2.
		setStepFinished(STEP_6_SEND_TEST , currentStep == 2);
		scheduleRedraw();
		finishDiagnosticProcess();
	}

	final void startDiagnosticProcess() {

		Logger.info(TAG, "onStartDiagnosticProcess");
		// Empties the log table at the start of a run.
		DbHandler.getInstance(this).getLogTable().deleteAll();
		Logger.info(TAG, "start Diagnostic Process");

	}

	@Override
	protected void onDestroy() {

		Logger.info(TAG, "onDestroy start");

		// Cancels a pending wait so it does not outlive the screen.
		waitTimeout = 100;
		if (waitTestSmsTask!=null) {
			waitTestSmsTask.cancel(true);
			waitTestSmsTask = null;
		}
		super.onDestroy();
	}

	final void finishDiagnosticProcess() {
		Logger.info(TAG, "onFinishDiagnosticProcess");

		// The report and fix buttons appear only when at least one step has not passed. The action
		// button then offers a fresh check.
		reportButton.setVisibility(hasFailedStep() ? View.VISIBLE: View.GONE);
		fixButton.setVisibility(hasFailedStep() ? View.VISIBLE : View.GONE);
		actionButton.setText(StringResources.btn_check_again);
		waitTimeout = 100;

		scheduleRedraw();
	}


	public static void notifyTestMessageReceived() {

		// Does nothing when no Diagnostic screen has been initialized.
		if (instance != null) {
			instance.onTestMessageReceived();
		}
	}

	public static void notifyTestMessageSent() {

		if (instance != null) {
			instance.onTestMessageSent();
		}
	}

	private void onTestMessageSent() {

		// When the app is neither a responder nor using keywords, no reply is expected, so a sent
		// message counts as received.
		boolean needReceiveSms = AppConfig.isResponder(appContext)
				|| AppConfig.hasKeywords(appContext);
		Logger.debug(TAG, "onTestMessageSent needReceiveSms=" + needReceiveSms);
		if (!needReceiveSms){
			onTestMessageReceived();
		}
	}

	private void onTestMessageReceived() {
		Logger.debug(TAG, "onTestMessageReseived");
		// Only the first report while currentStep is 0 or 1 counts. It cancels the wait, moves
		// currentStep to 2 and finishes step 6, so later calls return without doing anything.
		if (currentStep <= 1) {
			if (waitTestSmsTask != null) {
				waitTestSmsTask.cancel();
			}
			currentStep = 2;
			onTestStepFinished();
		}
	}

	public static boolean isInstanceActive() {
		return instance != null;
	}



	final boolean supportsUnrestrictedData() {
		// Before Android N there is no per-app background data restriction, so the step counts as
		// passed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return checkRestrictBackgroundStatus();
		} else {
			return true;
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	private boolean checkRestrictBackgroundStatus() {

		ConnectivityManager connManager = (ConnectivityManager) getSystemService (CONNECTIVITY_SERVICE);
		Logger.debug(TAG, "hasUnrestrictedDataUsageAPI_N isActiveNetworkMetered=" + connManager.isActiveNetworkMetered() + " restrictBackgroundStatus=" + connManager.getRestrictBackgroundStatus());
		// Only RESTRICT_BACKGROUND_STATUS_ENABLED, where Data Saver is on and the app is not
		// whitelisted, fails the check. Any other status passes.
		switch (connManager.getRestrictBackgroundStatus()) {

			case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
				return true;
			case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
				return true;

			case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:

				return false;
			default:
				return true;
		}
	}



	void setStepFinished(int stepInd, boolean res) {
		// A pass becomes result 1 and a failure becomes result 2.
		updateStepUi(stepInd, res ? 1 : 2);
	}

	final void updateStepUi(int stepInd, int stepRes) {

		Logger.debug(TAG, "setStepFinishedUi stepIndex=" + stepInd + " stepResult=" + stepRes);
		stepButtons[stepInd].setState(toStepResult(stepRes));
		// Result 3 marks the step as not passed but does not show its error text; only result 2
		// does.
		boolean passed =  stepRes == 1;
		stepPassed[stepInd] = passed;
		if (stepRes == 2) {
			stepErrorViews[stepInd].setVisibility(View.VISIBLE);
		}
		scheduleRedraw();
	}

	// maps a step result (1 passed, 2 failed, 3) to the progress button state
	private int toStepResult(int stepRes) {

		// Example: a failed step gives result 2, which becomes button state 3. An unknown result
		// gives state 0.
		switch (stepRes) {

			case 1: return 2;
			case 2: return 3;
			case 3: return 4;
			default: return 0;
		}
	}

	final boolean checkSenderList() {

		// Returns whatever requestRequiredPermissions returns, passing whether the contact list
		// table holds any entries of type 1.
		if (!requestRequiredPermissions(database.getContactListTable().hasContactsByType(1), false)) {

			return false;
		}
		return true;
	}

	final boolean isBatteryStepOk() {

		// Without vibrate-off settings the step passes. With them, every system permission must be
		// granted.
		if (!database.getSettingsHolder().hasVibrateOffSettings()) {
			return true;
		}
		return hasAllSystemPermissions();
	}

	/**
	 * Lists installed packages that request KILL_BACKGROUND_PROCESSES, except those isIgnoredPackage
	 * matches. A null or empty package list gives an empty result.
	 */
	final List<PackageInfo> getDangerousPackages() {
		// Labels are loaded only for the log line; only the package name is matched.
		final PackageManager pm = appContext.getPackageManager();
		List<PackageInfo> packages;

		List<PackageInfo> dangerousPackages = new ArrayList<PackageInfo>();

		packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
		if (packages == null || packages.isEmpty()) {
			return dangerousPackages;
		}
		for(PackageInfo packageInfo: packages) {
			String appName = packageInfo.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
			final String appPackage = packageInfo.applicationInfo.packageName;
			Logger.debug(TAG, "next dangerous app appName=" + appName + " appPackage=" + appPackage);
			if (isIgnoredPackage(appPackage)) {
				continue;
			}
			String[] appPermissions = packageInfo.requestedPermissions;
			if (appPermissions!=null) {
				for (String appPermission : appPermissions) {
					// Compares exact permission strings, so a package is added once for each
					// matching entry in requestedPermissions.
					if (Manifest.permission.KILL_BACKGROUND_PROCESSES.equals(appPermission)) {
						Logger.debug(TAG, "KILL_BACKGROUND_PROCESSES permissions found in " + appName);
						dangerousPackages.add(packageInfo);
					}
				}
			}
		}
		return dangerousPackages;
	}

	private boolean isIgnoredPackage(String appPackage) {

		// Matches exact package names and prefixes. A null package name is never ignored and
		// returns false.
		if ("com.android.shell".equals(appPackage) || "android".equals(appPackage)) {
			// system thing
			return true;
		}

		if ("com.verizon.mips.services".equals(appPackage) || "com.verizon.obdm".equals(appPackage)) {
			return true;
		}
		if ("com.viber.voip".equals(appPackage)) {
			return true;
		}
		if ("com.customermobile.preload.vzw".equals(appPackage)) {
			return true;
		}
		if (appPackage!=null && appPackage.startsWith("com.teamviewer")) {
			return true;
		}
		return appPackage != null && appPackage.startsWith("com.samsung.android");
	}

	final boolean isCurrentlyVisible() {

		// Step 3: the app is exempt from battery optimization.
		return isBatteryUnrestricted();
	}
}

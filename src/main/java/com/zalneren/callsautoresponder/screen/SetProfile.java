/*
 * Shows the user's profiles in tabbed pages, one per status type, and turns the selected profile
 * on or off. initialize picks the first tab from the "status_type" extra or from the app
 * configuration, and may send the user to the Help screen instead. activateProfile runs a chain of
 * gates: keyword quota, permissions, write-settings access, battery whitelist and unrestricted
 * data. A gate that needs the user shows a dialog or opens a settings screen and returns false.
 * Dialog clicks and activity results then call activateProfile again with flags cleared, so the
 * same gate is passed over. Pages register as Refreshable listeners and are redrawn through
 * refreshProfileListeners; the static currentInstance lets other code reach the live screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.R;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.callreceiver.StringCallback;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.files.MarketOpener;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;

import java.util.ArrayList;
import java.util.Date;

/**
 * StatusHandlerUtils hands status messages to deliver only while this activity is started, because
 * onStart registers it as the callback and onStop clears it.
 */
public class SetProfile extends BaseActivity implements AdapterView.OnItemSelectedListener, StringCallback {
	
	private static final String TAG = "SetProfile";

	/**
	 * Set in initialize and cleared in onDestroy. refreshScreen and openAddProfileScreen go
	 * through it and do nothing while it is null.
	 */
	public static SetProfile currentInstance;
	private ViewPager viewPager;
	private CheckBox useAsHomeCheckBox;
	private View useAsHomeLayout;
	/**
	 * Decided once in initialize. onDeleteModeChanged reads it so that leaving delete mode does
	 * not show a row that was hidden from the start.
	 */
	private boolean useAsHomeHidden;
	private ProfilePagerAdapter pagerAdapter;
	/**
	 * The profile that activation, deactivation, openSetScreen and the status dialogs work on.
	 * activateProfile returns false when it is null, but the other users read it without a null
	 * check, so it must be set before they run.
	 */
	protected Profile selectedProfile;

	/**
	 * Guarded by this object's monitor: add, remove, clear and the refresh loop all lock it.
	 */
	private ArrayList<Refreshable> profileRefreshListeners = new ArrayList<>();

	protected boolean firstStart;
	protected boolean useProfilesListAsHome;
	/**
	 * Stays -1 until initialize runs. It then selects both the opening tab and the profile type
	 * that getAllItemIds loads.
	 */
	private int currentType = -1;
	private boolean showActivateDescrDialog = false;
	/**
	 * onStart sends its contents as a tracking event whenever it is not empty.
	 */
	private StringBuilder menuPressLog = new StringBuilder();
	boolean checkOnStart = true;
	/**
	 * Stays true until the first onResume, so the resume that follows creation does not refresh
	 * pages that were just built.
	 */
	protected boolean created = true;

	
	protected int getLayoutId() {
		return R.layout.set_profile;
	}

	protected int getTitleId() {
		return R.string.profiles_title;
	}
	
	/**
	 * Duplicate registrations are ignored through contains, which compares with equals, so a page
	 * that attaches twice is still refreshed only once.
	 */
	public synchronized void addProfileRefreshListener(Refreshable fragment) {
		Logger.log(TAG, "addProfileRefreshListener listener=" + fragment);
		if (!profileRefreshListeners.contains(fragment)) {
			profileRefreshListeners.add(fragment);
		}
	}

	public synchronized void removeProfileRefreshListener(Refreshable fragment) {
		if (Logger.enabled) { Logger.log(TAG, "removeProfileRefreshListener listener=" + fragment); }
		profileRefreshListeners.remove(fragment);
	}
	
	/**
	 * Returns false after starting the Help screen; no layout or pager is set up in that case.
	 */
	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		if (Logger.enabled) { Logger.log(TAG, "initialization"); }
		currentInstance = this;

		firstStart = false;

		// The first matching configuration wins. A responder build that also has keywords opens on
		// type 1; with no match the value stays -1.
		int defaultType = -1;
		if (AppConfig.isResponder(appContext)) {
			defaultType = 1;
		} else if (AppConfig.hasKeywords(appContext)) {
			defaultType = 3;
		} else if (AppConfig.isSender(appContext)) {
			defaultType = 2;
		} else if (AppConfig.hasSubscription(appContext)) {
			defaultType = 4;
		}

		Intent intent = getIntent();

		// An explicit "status_type" extra overrides the default computed above.
		currentType = intent.getIntExtra("status_type", defaultType);
		showActivateDescrDialog = intent.getBooleanExtra("show_activate_dialog", false);

		if (Logger.enabled) { Logger.log(TAG, "initialization currentType=" + currentType + " showActivateDescrDialog=" + showActivateDescrDialog); }

		int run_status = settings.getInt("run_status", 1);

		// The redirect to Help happens once: run_status is moved from 3 to 4 before finishing, so
		// the next start shows the profiles.
		if (AppConfig.showHelpScreenOnStart(appContext) && run_status == 3) {
			firstStart = true;
			Intent i = new Intent(appContext, Help.class);
			i.putExtra("first_start", true);
			startActivity(i);
			settings.saveInt("run_status", 4, true);
			finish();
			return false;
		}

		showLowLevelNotificationDialogIfNeeded();

		setContentView(getLayoutId());
		// Chooses between an exit icon and a home icon, and exitApp later uses the same flag.
		useProfilesListAsHome = settings.getBoolean("use_profiles_list_as_home", false);
		
		initToolbarWithIcon(getTitleId(), useProfilesListAsHome ? R.drawable.ic_exit_white : R.drawable.ic_home_white, true);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);

		tabLayout.setupWithViewPager(viewPager);
		// Maps the status type to its tab index in the adapter, so the pager opens on the
		// requested type.
		int position = pagerAdapter.indexOfType(currentType);
		if (Logger.enabled) { Logger.log(TAG, "initialization currentType position=" + position); }
		viewPager.setCurrentItem(position);

		useAsHomeCheckBox = (CheckBox) findViewById(R.id.use_as_home_cb);
		useAsHomeLayout = findViewById(R.id.use_as_home_layout);

		// The row is hidden for keyword builds, and when the account matches and the list is not
		// already home. With a matching account and "use_profiles_list_as_home" set, the row still
		// shows, checked, so the choice can be undone.
		useAsHomeHidden = AppConfig.hasKeywords(appContext) || (isAccountMatched() && !useProfilesListAsHome);
		if (useAsHomeHidden) {
			useAsHomeLayout.setVisibility(View.GONE);
		} else {
			useAsHomeCheckBox.setChecked(useProfilesListAsHome);
			useAsHomeCheckBox.setOnCheckedChangeListener(new ProfileHomeCheckListener(this));
		}

		// The check runs once: "hamper_dlg" is saved as true even when no hampering app is found.
		boolean appsChecked = settings.getBoolean("hamper_dlg", false);
		if (Logger.enabled) { Logger.log(TAG, "appsChecked " + appsChecked); }
		if (!appsChecked) {
			ArrayList<Integer> hamperIds = CallsAutoresponderApplication.getHamperAppIds(appContext);
			if (hamperIds != null && !hamperIds.isEmpty()) {
				Resources resources = appContext.getResources();
				String[] hamperPkgs = resources.getStringArray(R.array.hamper_app_pkgs);
				String[] hamperMsgs = resources.getStringArray(R.array.hamper_app_msgs);
				StringBuilder hamperPkgMsg = new StringBuilder();
				StringBuilder hamperAppsMsg = new StringBuilder();
				hamperAppsMsg.append(getString(R.string.hamper_app_desc));
				for (int i = 0; i < hamperIds.size(); i++) {
					if (Logger.enabled) { Logger.log(TAG, "next hamperIds " + appsChecked); }
					// The message for each entry is picked by the id's value, and each message is
					// appended after the description on its own line.
					hamperAppsMsg.append(hamperMsgs[hamperIds.get(i)]).append("\n");
					hamperPkgMsg.append(hamperPkgs[i]).append(";");
				}
				MessageDialog.newInstanceWithMessage(36, R.string.warning, hamperAppsMsg.toString(),
						R.string.btn_cancel, 0).show(getSupportFragmentManager(), "alertdialog");
			}
			settings.saveBoolean("hamper_dlg", true, true);
		}
		return true;
	}
	
	/**
	 * The adapter is kept in pagerAdapter because getCurrentPagerFragment and onDestroy use it
	 * later.
	 */
	private void setupViewPager(ViewPager viewPager) {
		Logger.log(TAG, "setupViewPager");
		pagerAdapter = new ProfilePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnAttachStateChangeListener(new ProfileAttachListener(this));
	}

	/**
	 * Returns true in both branches. When the account matches or the list is home, the screen
	 * finishes with result -10 so the activity that started it can react to that code; otherwise
	 * BaseActivity handles the exit.
	 */
	@Override
	protected boolean exitApp() {
		if (!isAccountMatched() && !useProfilesListAsHome) {
			super.exitApp();
		} else {
			setResult(-10);
			finish();
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		if (Logger.enabled) { Logger.log(TAG, "onResume"); }
		super.onResume();
		// Refreshes pages only on resumes after the first one, for example after returning from an
		// edit screen.
		if (!created) {
			refreshProfileListeners();
		}
		created = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		StatusHandlerUtils.setCallback(this);

		// The null check guards the tracking call; an empty log sends nothing.
		if (menuPressLog != null && !menuPressLog.toString().isEmpty()) {
			sendTrackEvent("warning_action", "menu_press", menuPressLog.toString());
		}
	}
	
	@Override
	protected void onStop() {
		StatusHandlerUtils.clearCallback();
		super.onStop();
	}
	
	/**
	 * Listeners are cleared under the same lock as the refresh loop. currentInstance is nulled so
	 * that refreshScreen becomes a no-op once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (Logger.enabled) { Logger.log(TAG, "onDestroy"); }
		selectedProfile = null;
		synchronized (this) {
			profileRefreshListeners.clear();
		}
		if (pagerAdapter != null) {
			pagerAdapter.clear();
			pagerAdapter = null;
		}
		viewPager = null;
		currentInstance = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Shows at most one start dialog per call, in this priority: keyword dialogs, activation
	 * description, update prompt, what's-new, the share screen, then the remove-ads reminder.
	 */
	void showStartDialog() {
		if (!showKeywordDialogsOnStart()) {
			if (needShowActivateDescrDialog()) {
				showActivateDescrDialog();
			} else if (settings.getBoolean("need_update", false)) {
				MessageDialog.newInstanceWithTwoButtons(41, R.string.update_dialog_title,
						R.string.update_dialog_main_message, R.string.btn_update, R.string.btn_later).show(getSupportFragmentManager(), "alertdialog");
				// Cleared right after showing, so the update prompt appears once for each time
				// "need_update" is set.
				settings.saveBoolean("need_update", false, true);
			} else if (!showNewInVersionDialogIfNeeded()) {
				// Because of &&, the share counter only advances when links are enabled. With a
				// maxCount of 14, the share screen opens on every 15th eligible call until
				// "done_share_us" is set.
				if (AppConfig.showLinks(appContext) && shouldShowLimitedDialog("count_share_us", "done_share_us", 14)) {
					startActivity(new Intent(appContext, SupportUs.class));
				} else if (!settings.getBoolean("dont_show_remove_adds_reminder", false) && !AppConfig.isAdsRemoved(appContext)) {
					// showRemoveAdsDialog advances its own counter, so the reminder shows on every
					// 15th call that reaches this branch.
					showRemoveAdsDialog();
				}
			}
		}
	}

	/**
	 * Both conditions are needed: the launching intent asked for the description, and the user has
	 * not ticked "don't show" in it.
	 */
	private boolean needShowActivateDescrDialog() {
		boolean dontShowActivateDescription = settings.getBoolean("dont_show_activate_descr", false);

		if (Logger.enabled) { Logger.log(TAG, "needShowActivateDescrDialog showActivateDescrDialog=" + showActivateDescrDialog + " dontShowActivateDescription=" + dontShowActivateDescription); }

		return showActivateDescrDialog && !dontShowActivateDescription;
	}

	private void showActivateDescrDialog() {
		if (Logger.enabled) { Logger.log(TAG, "showActivateDescrDialog"); }
		// The checkbox dialog stores the user's choice under "dont_show_activate_descr", the key
		// that needShowActivateDescrDialog reads.
		MessageDialog.newInstanceWithCheckbox(74, R.string.info_title, R.string.activate_description,
				R.string.btn_ok, "dont_show_activate_descr").show(getSupportFragmentManager(), "activate_description");
	}
	
	protected void showRemoveAdsDialog() {
		if (advanceShowCounter("count_remove_adds", 14)) {
			RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog();
			// Request code 11 matches the branch in onActivityResult that hands the result to
			// onRemoveAddsDialogResult.
			removeAdsDialog.setTargetFragment(getCurrentPagerFragment(), 11);
			if (!isFinishing()) {
				try {
					// FragmentManager throws IllegalStateException when show is called after the
					// state was saved; the reminder is then dropped.
					removeAdsDialog.show(getSupportFragmentManager(), "remove_adds_dialog");
				} catch (IllegalStateException ex) {
				}
			}
		}
	}

	/**
	 * The counter advances only while the done flag is unset, because && skips advanceShowCounter once
	 * doneSetting is true.
	 */
	private boolean shouldShowLimitedDialog(String countSetting, String doneSetting, int maxCount) {
		boolean notDone = !settings.getBoolean(doneSetting, false);
		return notDone && advanceShowCounter(countSetting, maxCount);
	}

	// Advances the counter stored in the given setting; returns true each time it wraps back to zero.
	protected boolean advanceShowCounter(String countSetting, int maxCount) {
		// Worked example with maxCount 14: calls that read 0 to 13 store 1 to 14 and return false.
		// The 15th call reads 14, stores 0 and returns true, so the result is true once every
		// maxCount + 1 calls.
		int count = settings.getInt(countSetting, 0);
		if (Logger.enabled) { Logger.log(TAG, "initLinksDialogs count " + count + " setting " + countSetting + " maxCount " + maxCount); }
		int nextCount = count + 1;
		if (count >= maxCount) {
			nextCount = 0;
		}
		settings.saveInt(countSetting, nextCount, true);
		return nextCount == 0;
	}

	/**
	 * Request codes 67, 68 and 69 are routed by onPositiveDialogClick to the BuyKeywords screen;
	 * 69 also adds "showSpecialDialog".
	 */
	private void showKeywordWarningDialog() {
		MessageDialog.newInstanceWithTwoButtons(67, R.string.warning_title,
				R.string.keyword_warning_msg, R.string.btn_buy, R.string.btn_close).show(getSupportFragmentManager(),
				"keyword_worning");
	}

	private void showKeywordTurnOffDialog() {
		MessageDialog.newInstanceWithTwoButtons(68, R.string.warning_title,
				R.string.keyword_turn_off_msg, R.string.btn_buy, R.string.btn_close).show(getSupportFragmentManager(),
				"keyword_turn_off");
	}

	private void showNeedMoreSubscriptionsDialog() {
		if (Logger.enabled) { Logger.log(TAG, "showNeedMoreSubscriptionsDialog"); }
		MessageDialog.newInstanceWithTwoButtons(69, R.string.warning_title,
				R.string.keyword_add_subscription, R.string.btn_buy, R.string.btn_close).show(getSupportFragmentManager(),
				"keyword_more_subscription");
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		if (Logger.enabled) { Logger.log(TAG, "onContextMenuClosed"); }
		// Relies on viewPager and pagerAdapter, which are null after onDestroy.
		ProfileFragment pagerFragment = getCurrentPagerFragment();
		pagerFragment.clearSelection(menu);
		super.onContextMenuClosed(menu);
	}

	protected ProfileFragment getCurrentPagerFragment() {
		int position = viewPager.getCurrentItem();
		return pagerAdapter.getFragment(position);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Logger.enabled) { Logger.log(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode); }
		// Code 11 is handled on its own. For every other code, data for 3 or 5 first triggers a
		// refresh of that profile. For example, a result for code 3 with RESULT_OK refreshes the
		// profile and then, since 3 is none of 21, 13, 14 or 12, also reaches reQuery in the last
		// branch.
		if (requestCode == 11) {
			onRemoveAddsDialogResult(data);
		} else {
			if ((requestCode == 3 || requestCode == 5) && data != null) {
				int profileId = data.getIntExtra("profile_id", -1);
				StatusHandlerUtils.startRefreshProfile(false, appContext, profileId);
			}
			// Code 21 resumes activation with every optional check off.
			if (requestCode == 21) {
				activateProfile(false, false, false);
			} else if (requestCode == 13 || requestCode == 14) {
				if (hasAllSystemPermissions()) {
					activateProfile(false, false, true);
				} else {
					showIgnoreBatteryOptimizationDialogForVersion();
				}

			} else if (requestCode == 12) {
				if (isBatteryUnrestricted()) {
					activateProfile(false, false, false);
				} else {
					showIgnoreBatteryOptimizationDialog();
				}
			} else {
				if (resultCode == RESULT_OK) {
					reQuery();
				}
			}
		}
	}

	/**
	 * data is read without a null check, so callers must pass a non-null Intent. Types other than
	 * 100 and 200 do nothing.
	 */
	protected void onRemoveAddsDialogResult(Intent data) {
		int type = data.getIntExtra("remove_adds_type", -1);
		if (Logger.enabled) { Logger.log(TAG, "onRemoveAddsDialogClicked type=" + type); }
		if (type == 100) {
			launchPurchase(billingDao.getMenuItemByFeature("remove.ads"));
		} else if (type == 200) {
			inviteFriends();
		}
	}

	private void openMarket() {
		try {
			new MarketOpener(appContext).openMarket();
		} catch (Exception e) {
			if (Logger.enabled) { Logger.log(TAG, "Error open market : " + e.getMessage(), e); }
		}
	}

	private String getProfileStatusText(Profile profile) {
		StringBuilder text = new StringBuilder();
		StringBuilder willStartAt = new StringBuilder();
		
		// 0: the profile runs now, 1: it will start later
		switch (ScheduleUtils.appendStartInString(this, willStartAt, profile, false, 0L)) {
		case 0:
			String template = getString(R.string.status_activated_and_run);
			return template.replace("%s", selectedProfile.getStatus().getName());
		case 1:
			template = getString(R.string.status_will_run_in);
			// Builds "activated" text for the status name, a space, then "will run in" filled with
			// the start description that appendStartInString wrote into willStartAt.
			return text.append(getString(R.string.status_activated).replace("%s", profile.getStatus().getName())).append(" ").append(template.replace("%s", willStartAt.toString())).toString();
		default:
			return "";
		}
	}

	/**
	 * Synchronized, so a page cannot be added or removed while the loop iterates; null entries are
	 * skipped.
	 */
	public synchronized void refreshProfileListeners() {
		for (Refreshable listener : profileRefreshListeners) {
			if (listener != null) {
				listener.refresh();
			}
		}
	}

	@Override
	protected void reQuery() {
		refreshProfileListeners();
	}

	/**
	 * Types 1 to 4 map to the four profile screens. The screen is started with request code 2,
	 * which onActivityResult's last branch answers with reQuery on RESULT_OK.
	 */
	protected void openAddProfileScreen(int type) {
		Class<?> addProfileClass = null;
		switch (type) {
		case 1:
			addProfileClass = CallsAutoresponderApplication.getResponderProfileClass(appContext);
			break;
		case 2:
			addProfileClass = CallsAutoresponderApplication.getSenderProfileClass(appContext);
			break;
		case 3:
			addProfileClass = CallsAutoresponderApplication.getSmsResponderProfileClass(appContext);
			break;
		case 4:
			addProfileClass = CallsAutoresponderApplication.getSignatureProfileClass(appContext);
			break;
		}
		if (Logger.enabled) { Logger.log(TAG, "openAddProfileScreen addProfileClass=" + addProfileClass.getName()); }

		if (addProfileClass != null && currentInstance != null) {
			Intent intent = new Intent(appContext, addProfileClass);
			currentInstance.startActivityForResult(intent, 2);
		}
	}

	/**
	 * Lets code without a reference to the activity refresh the screen that is alive; nothing
	 * happens when there is none.
	 */
	public static void refreshScreen() {
		if (currentInstance != null) {
			currentInstance.refreshProfileListeners();
		}
	}

	@Override
	protected ArrayList<Long> getAllItemIds() {
		return DbHandler.getInstance(appContext).getProfileTable().getProfileIds(currentType, false);
	}

	@Override
	protected boolean processDelete() {
		if (Logger.enabled) { Logger.log(TAG, "processDelete"); }
		// selectedItemIds is the selection that BaseActivity collects while delete mode is on.
		database.getProfileTable().deleteProfiles(selectedItemIds);
		return true;
	}

	/**
	 * Marks item position in the current page's list as checked or not.
	 */
	@Override
	protected void checkDeleteItem(int position, boolean isChecked) {
		getCurrentPagerFragment().setItemChecked(position, isChecked);
	}

	@Override
	protected void onDeleteModeChanged(boolean deleteModeEnabled) {
		// BaseActivity sets the mode while the toolbar is built, before the row is looked up.
		if (useAsHomeLayout == null) return;
		// The use-as-home row is hidden while delete mode is on, and stays hidden if it was hidden at start.
		if (deleteModeEnabled) {
			useAsHomeLayout.setVisibility(View.GONE);
		} else if (!useAsHomeHidden) {
			useAsHomeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRequiredPermissionsGranted() {
		// The granted permissions rerun activation with every check enabled.
		activateProfile(true, true, true);
	}

	@Override
	protected void onRequiredPermissionsDenied() {
		super.onRequiredPermissionsDenied();
		// Redraws the pages from current data after BaseActivity has handled the denial.
		refreshProfileListeners();
	}

	@Override
	protected void onBatterySettingsUnavailable() {
		activateProfile(false, false, false);
	}

	/**
	 * Returns true only when the profile was activated or scheduled. Flags: describeDoNotDisterb
	 * shows the explanation dialog 80 or 89; checkWriteSettingsAccess opens the settings screen
	 * directly; checkWhiteList allows the battery prompt. Trace from turnProfile(true) with access
	 * 12 and missing permissions: (true,true,true) shows dialog 80; its OK calls
	 * (false,true,true), which opens write settings and stores "show_write_settings" false; the
	 * settings result then retries with whitelist checking.
	 */
	public boolean activateProfile(boolean describeDoNotDisterb, boolean checkWriteSettingsAccess, boolean checkWhiteList) {
		Logger.log(TAG, "activateProfile decribeDoNotDisterb=" + describeDoNotDisterb + " checkWriteSettingsAccess=" + checkWriteSettingsAccess + " checkWhiteList=" + checkWhiteList);
		if (selectedProfile == null) {
			return false;
		}
		// When over quota, checkKeywordLimit has already shown dialog 69.
		if (checkKeywordLimit()) {
			return false;
		}

		// A non-empty contact list of kind 1 is passed to requestRequiredPermissions as
		// hasExtraSelection.
		ArrayList<ContactData> contactList = selectedProfile.getStatus().getContactList(1);
		boolean hasExtraSelection = contactList != null && !contactList.isEmpty();

		if (!requestRequiredPermissions(hasExtraSelection, true)) {
			return false;
		}

		// The write-settings gate exists only for responder builds and only while
		// "show_write_settings" is true. After the settings screen has been opened once, the flag
		// is false and later activations skip this gate.
		if (AppConfig.isResponder(appContext)) {
			boolean showWriteSettingsAccess = settings.getBoolean("show_write_settings", true);
			Logger.log(TAG, "activateProfile showWriteSettingsAccess=" + showWriteSettingsAccess);
			if (showWriteSettingsAccess) {
				if (describeDoNotDisterb && !hasAllSystemPermissions()) {
					// Access 12 leads to the write-settings screen, and 11 to the
					// notification-policy screen.
					if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 12) {
						MessageDialog.newInstanceWithTwoButtons(80, R.string.warning_title, R.string.write_settings_access_description,
								R.string.btn_ok, 0).show(getSupportFragmentManager(), "alertdialog");
					} else if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 11) {
						MessageDialog.newInstanceWithTwoButtons(89, R.string.warning_title, R.string.write_settings_access_description,
								R.string.btn_ok, 0).show(getSupportFragmentManager(), "alertdialog");
					}
					return false;
				} else if (checkWriteSettingsAccess && !hasAllSystemPermissions()) {
					if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 12) {
						openWriteSettingsScreen();
					} else if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 11) {
						openNotificationPolicySettings();
					}
					settings.saveBoolean("show_write_settings", false, true);
					return false;
				}
			}
		}

		// Asked at most once, because tryShowWhitelistDialog clears "show_add_app_to_white_list"
		// before showing.
		if (settings.getBoolean("show_add_app_to_white_list", true)
				&& checkWhiteList
				&& !isBatteryUnrestricted()) {
			if (tryShowWhitelistDialog()) {
				return false;
			}
		}

		// Shown once on O_MR1 and later. Below O_MR1, isUnrestrictedDataDialogShown returns true,
		// so this gate is skipped there.
		if (!isUnrestrictedDataDialogShown() && openAppInUnrestrictedDataUsage()) {
			return false;
		}

		if (Logger.enabled) { Logger.log(TAG, "activateProfile id=" + selectedProfile.getProfileId() + " " + selectedProfile.describeProfile()); }

		int[] timeStartArr = selectedProfile.getStartTimeParts();
		int[] dateStartArr = selectedProfile.getStartDateParts();
		int statusType = selectedProfile.getStatus().getType();
		// Default profiles and sender type 3 start at once, with no date checks.
		if (selectedProfile.isDefault() || selectedProfile.isSenderTypeThree()) {
			database.getProfileTable().setProfileActive(selectedProfile.getProfileId(), true);
			StatusHandlerUtils.startActivateProfile(false, appContext, selectedProfile.getProfileId());
			showActivatedAndRunDialog();
			sendTrackEvent("ui_action", selectedProfile.isDefault() ? "default_profile" : "manual_profile", "turn_on");
			return true;
		}
		
		if (Logger.enabled) { Logger.log(TAG, "Looking for correct dates."); }
		// The dates are cleared on a copy so getCorrectStartAndEndDays computes fresh start ([0])
		// and end ([1]) days from now without changing selectedProfile.
		Profile copy = new Profile(selectedProfile);
		copy.setStartDate(null);
		copy.setEndDate(null);
		long[] dateMillis = ScheduleUtils.getCorrectStartAndEndDays(copy, System.currentTimeMillis());
		// A missing start date is filled from the computed day and saved before the date parts are
		// read again.
		if (dateStartArr == null) {
			if (Logger.enabled) { Logger.log(TAG, "startDayArr is null. Set correct Start date."); }
			ScheduleUtils.setStartDay(selectedProfile, dateMillis[0]);
			database.getProfileTable().updateProfile(appContext, selectedProfile);
			dateStartArr = selectedProfile.getStartDateParts();
		}
		
		int[] timeEndArr = selectedProfile.getEndTimeParts();
		int[] dateEndArr;
		if (selectedProfile.getEndDateParts() != null) {
			dateEndArr = selectedProfile.getEndDateParts();
		} else {
			// With no stored end date, the computed end day is used for the end of the window.
			dateEndArr = ScheduleUtils.getDateParts(dateMillis[1]);
		}
		
		Date startTimeAndDate = ScheduleUtils.createDate(timeStartArr[0], timeStartArr[1], dateStartArr[0], dateStartArr[1], dateStartArr[2]);
		long now = System.currentTimeMillis();

		if (Logger.enabled) {
			Logger.log(TAG, "startTimeAndDate=" + startTimeAndDate.toString());
			Logger.log(TAG, "now=" + new Date(now).toString());
		}

		boolean saveIt = false;
		// For sender type 1, correctEndDay reports whether it changed the profile. For sender type
		// 2, the computed start is always taken when positive, and the end too unless some repeat
		// is set. Any change is saved once, below.
		if (selectedProfile.getSenderType() == 1) {
			saveIt = ScheduleUtils.correctEndDay(selectedProfile);
		} else if (selectedProfile.getSenderType() == 2) {
			if (Logger.enabled) { Logger.log(TAG, "setStartAndEnd to SENDER_TYPE_REPEAT responder start=" + new Date(dateMillis[0]).toString() + " end=" + new Date(dateMillis[1]).toString()); }
			if (dateMillis[0] > 0) {
				ScheduleUtils.setStartDay(selectedProfile, dateMillis[0]);
				saveIt = true;
			}
			if (!(selectedProfile.hasRepeat() || selectedProfile.isRepeatWeekly() || selectedProfile.isRepeatMonthly() || selectedProfile.isRepeatYearly())) {
				ScheduleUtils.setEndDay(selectedProfile, dateMillis[1]);
				saveIt = true;
			}
		}

		if (Logger.enabled) { Logger.log(TAG, "saveIt=" + saveIt); }
		if (saveIt) {
			database.getProfileTable().updateProfile(appContext, selectedProfile);
		}

		// Sender status has three outcomes. A start matching now runs at once with dialog 40. A
		// start in the past only shows dialog 38, whose buttons both refresh the pages, and
		// nothing is activated. A future start is activated and reported with the will-run dialog
		// 37.
		if (statusType == 2) {
			if (ScheduleUtils.isTimeMatchNow(selectedProfile.getStartTime(), selectedProfile.getStartMillis(), now)) {
				if (Logger.enabled) { Logger.log(TAG, "sender now = start -> run now"); }
				database.getProfileTable().setProfileActive(selectedProfile.getProfileId(), true);
				StatusHandlerUtils.startActivateProfile(false, appContext, selectedProfile.getProfileId());
				showActivatedAndRunDialog();
			} else if (selectedProfile.getStartMillis() < now) {
				String template = getString(R.string.sender_status_in_past);
				String act = template.replace("%s", selectedProfile.getStatus().getName());
				MessageDialog.newInstanceWithMessage(38, R.string.warning, act,
						R.string.btn_ok, R.string.btn_cancel).show(getSupportFragmentManager(), "alertdialog");
			} else {
				database.getProfileTable().setProfileActive(selectedProfile.getProfileId(), true);
				StatusHandlerUtils.startActivateProfile(false, appContext, selectedProfile.getProfileId());
				showWillRunDialog();
			}
		} else if (statusType == 1 || statusType == 3) {
			Date endTimeAndDate = ScheduleUtils.createDate(timeEndArr[0], timeEndArr[1], dateEndArr[0], dateEndArr[1], dateEndArr[2]);

			long startDateTimeInMillis = selectedProfile.getSenderType() == 1 ? selectedProfile.getStartMillis() : dateMillis[0];
			
			if (ScheduleUtils.isNow(selectedProfile.getStartTime(), selectedProfile.getEndTime(),
					startDateTimeInMillis, endTimeAndDate.getTime(), now)) {
				if (Logger.enabled) { Logger.log(TAG, "responder now = start -> run now"); }
				database.getProfileTable().setProfileActive(selectedProfile.getProfileId(), true);
				StatusHandlerUtils.startActivateProfile(false, appContext, selectedProfile.getProfileId());
				showActivatedAndRunDialog();
			} else if (startTimeAndDate.getTime() < now) {
				if (selectedProfile.getSenderType() == 2) {
					// A repeating profile whose start already passed is moved to the next computed
					// day instead of being refused.
					startProfileInFeature(getResponderNextDay());
					showWillRunDialog();
				} else {
					if (selectedProfile != null && selectedProfile.getStatus() != null) {
						MessageDialog.newInstanceWithTwoButtons(42, R.string.warning, R.string.responder_activated_in_past,
								R.string.btn_ok, R.string.btn_cancel).show(getSupportFragmentManager(), "alertdialog");
					}
					// For other types the past start is refused: dialog 42's OK opens the set
					// screen, and its cancel refreshes the pages.
					return false;
				}
			} else {
				database.getProfileTable().setProfileActive(selectedProfile.getProfileId(), true);
				StatusHandlerUtils.startActivateProfile(false, appContext, selectedProfile.getProfileId());
				showWillRunDialog();
			}
		}
		sendTrackEvent("ui_action", "profile", "turn_on");
		return true;
	}

	protected boolean isUnrestrictedDataDialogShown() {
		// Below O_MR1 this returns true, so activateProfile treats the step as already done.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			return settings.getBoolean("show_unrestricted_data_usage", false);
		}
		return true;
	}

	protected boolean openAppInUnrestrictedDataUsage() {
		Logger.log(TAG, "openAppInUnrestrictedDataUsage");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			Logger.log(TAG, "openAppInUnrestrictedDataUsage");
			// The flag is saved before showing, so the prompt stays one-time even if show throws.
			// In that case the method returns false and activation goes on.
			settings.saveBoolean("show_unrestricted_data_usage", true, true);
			try {
				MessageDialog.newInstanceWithTwoButtons(83, R.string.info_title,
						R.string.set_ignore_background_data_restriction, R.string.btn_ok, R.string.btn_cancel).show(getSupportFragmentManager(), "ignore_background_data_restriction_dialog");
				return true;
			} catch (Exception e) {
				Logger.log(TAG, "openAppInUnrestrictedDataUsage exception " + e.getMessage());
			}
		}
		return false;
	}

	@Override
	protected void onDataSettingsUnavailable() {
		activateProfile(false, false, false);
	}

	/**
	 * Returns true and shows dialog 69 when turning this profile on would exceed the paid keyword
	 * count. Keywords are counted as comma-separated entries; split drops trailing empties, so
	 * "a,b," counts 2. Example: 3 used plus "a,b" is 5, which is over 4 paid, so the result is
	 * true. Empty keywords or a non-keyword build never block.
	 */
	protected boolean checkKeywordLimit() {
		if (AppConfig.hasKeywords(appContext)) {
			int usedKeywordsCount = database.getUsedKeywordsCount();
			int paidKeywordsCount = database.getSentListTable().getPaidKeywordsCount();
			String keywords = selectedProfile.getStatus().getKeyWords();
			if (!TextUtils.isEmpty(keywords)) {
				String[] arrays = keywords.split(",");
				int currentTurnOnProfileKeywordCount = arrays.length;
				if (Logger.enabled) { Logger.log(TAG, "currentTurnOnProfileKeywordCount=" + currentTurnOnProfileKeywordCount + " usedKeywordsCount=" + usedKeywordsCount + " paidKeywordsCount=" + paidKeywordsCount); }
				if (usedKeywordsCount + currentTurnOnProfileKeywordCount > paidKeywordsCount) {
					showNeedMoreSubscriptionsDialog();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when a keyword dialog was shown, which stops showStartDialog from trying the
	 * other start dialogs.
	 */
	protected boolean showKeywordDialogsOnStart() {
		if (AppConfig.hasKeywords(appContext)) {
			boolean showKeywordTurnOffDlg = settings.getBoolean("show_keyword_turn_off_dlg", false);
			if (Logger.enabled) { Logger.log(TAG, "showKeywordDialogsOnStart turnedOff=" + showKeywordTurnOffDlg); }
			if (showKeywordTurnOffDlg) {
				showKeywordTurnOffDialog();
				// The turn-off notice is one-shot: the flag is cleared after showing.
				settings.saveBoolean("show_keyword_turn_off_dlg", false, true);
				return true;
			}
			int usedKeywordsCount = database.getUsedKeywordsCount();
			int paidKeywordsCount = database.getSentListTable().getPaidKeywordsCount();
			if (Logger.enabled) { Logger.log(TAG, "showKeywordDialogsOnStart usedKeywordsCount=" + usedKeywordsCount + " paidKeywordsCount=" + paidKeywordsCount); }
			// While over quota, the warning shows on every start. Only the first time does it
			// record the start moment, under "warninng_time_start", which is kept afterwards.
			if (usedKeywordsCount > paidKeywordsCount) {
				SettingsHandler settingsHandler = SettingsHandler.getInstance(appContext);
				long warningTimeStart = settingsHandler.getLong("warninng_time_start", 0);
				long now = System.currentTimeMillis();
				if (warningTimeStart <= 0) {//start countdown
					if (Logger.enabled) { Logger.log(TAG, "showKeywordDialogsOnStart warningTimeStart=" + warningTimeStart); }
					settingsHandler.saveLong("warninng_time_start", now, true);
					showKeywordWarningDialog();
					return true;
				} else {
					if (Logger.enabled) { Logger.log(TAG, "showKeywordDialogsOnStart warningTimeStart=" + new Date(warningTimeStart).toString()); }
					showKeywordWarningDialog();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onPositiveDialogClick(int requestCode) {
		if (Logger.enabled) { Logger.log(TAG, "doPositiveClick id=" + requestCode); }
		// Codes 80 and 89 re-enter activateProfile at the settings step, 85 continues with no
		// checks, and 86 and 90 continue with the whitelist check. Codes 82 and 83 open the
		// battery and data settings, 41 opens the market, and 42 opens the set screen.
		switch (requestCode) {
		case 38:
		case 40:
			refreshProfileListeners();
			break;
		case 41:
			openMarket();
			break;
		case 42:
			openSetScreen();
			break;
		case 67:
		case 68:
			startActivity(new Intent(appContext, BuyKeywords.class));
			break;
		case 69:
			Intent intent = new Intent(appContext, BuyKeywords.class);
			intent.putExtra("showSpecialDialog", true);
			startActivity(intent);
			break;
		case 80:
		case 89:
			activateProfile(false, true, true);
			break;
		case 82:
			openIgnoreBatteryOptimizationSettings();
			break;
		case 83:
			openUnrestrictedDataSettings();
			break;
		case 85:
			activateProfile(false, false, false);
			break;
		case 86:
		case 90:
			activateProfile(false, false, true);
			break;
		default:
			super.onPositiveDialogClick(requestCode);
			break;
		}
	}

	protected void openSetScreen() {
		if (Logger.enabled) { Logger.log(TAG, "openSetScreen"); }
		// Called from dialog 42, so it requires selectedProfile with a status.
		int profileId = selectedProfile.getProfileId();
		Status status = selectedProfile.getStatus();
		openSetScreenForStatus(status.getType(), profileId, status.getStatusId());
	}

	/**
	 * Unknown status types do nothing. The screen uses request code 3, whose result refreshes the
	 * profile named in "profile_id".
	 */
	protected void openSetScreenForStatus(int statusType, int profileId, int statusId) {
		Class<?> statusClass = getStatusClass(statusType);

		if (statusClass == null) {
			return;
		}

		if (Logger.enabled) { Logger.log(TAG, "openSetScreen id=" + profileId); }
		Intent intent = new Intent(appContext, statusClass);
		intent.putExtra("profile_id", profileId);
		intent.putExtra("status_id", statusId);
		startActivityForResult(intent, 3);
	}

	/**
	 * Request code 5 is handled like code 3 in onActivityResult: the returned profile id is
	 * refreshed.
	 */
	protected void openEditStatusScreen(int statusId, int statusType) {
		Class<?> cls = CallsAutoresponderApplication.getEditStatusActivityClass(statusType);
		Intent intent = new Intent(appContext, cls);
		intent.putExtra("open_add", false);
		intent.putExtra("status_id", statusId);
		intent.putExtra("status_type", statusType);
		if (Logger.enabled) { Logger.log(TAG, "open edit status for status id " + statusId); }
		startActivityForResult(intent, 5);
	}

	/**
	 * Uses the same type-to-screen mapping as openAddProfileScreen; other types give null.
	 */
	protected Class<?> getStatusClass(int type) {
		Class<?> statusClass = null;
		if (type == 1) {
			statusClass = CallsAutoresponderApplication.getResponderProfileClass(appContext);
		} else if (type == 2) {
			statusClass = CallsAutoresponderApplication.getSenderProfileClass(appContext);
		} else if (type == 3) {
			statusClass = CallsAutoresponderApplication.getSmsResponderProfileClass(appContext);
		} else if (type == 4) {
			statusClass = CallsAutoresponderApplication.getSignatureProfileClass(appContext);
		}
		return statusClass;
	}

	@Override
	protected void onNegativeDialogClick(int requestCode) {
		if (Logger.enabled) { Logger.log(TAG, "doNegativeClick id=" + requestCode); }
		// Cancelling dialog 82 leads to dialog 85, whose OK continues activation without the
		// whitelist. Cancelling 83 continues activation directly.
		switch (requestCode) {
		case 38:
		case 42:
			refreshProfileListeners();
			break;
		case 82:
			showIgnoreBatteryOptimizationDialog();
			break;
		case 83:
			activateProfile(false, false, false);
			break;
		default:
			super.onNegativeDialogClick(requestCode);
			break;
		}
	}

	/**
	 * Dialog 82 asks once to take the app off battery optimisation: OK opens that setting, the
	 * other button tells what is missing. True when the dialog was shown.
	 */
	private boolean tryShowWhitelistDialog() {
		// Cleared before the isFinishing check, so the one-time prompt is used up even when the
		// activity is finishing and nothing is shown.
		settings.saveBoolean("show_add_app_to_white_list", false, true);
		if (isFinishing()) return false;
		MessageDialog.newInstanceWithTwoButtons(82, R.string.info_title, R.string.ignore_buttery_optimization_missing,
				R.string.btn_ok, R.string.btn_cancel).show(getSupportFragmentManager(), "alertdialog");
		return true;
	}

	/** Shows iconRes (home or exit) as the toolbar's navigation icon. */
	protected void setHomeBackground(int iconRes) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) toolbar.setNavigationIcon(iconRes);
	}

	private void showIgnoreBatteryOptimizationDialog() {
		// The OK on 85 continues activation with every check off.
		MessageDialog.newInstanceWithTwoButtons(85, R.string.info_title,
				R.string.ignore_buttery_optimization_missing,
				R.string.btn_ok, 0).show(getSupportFragmentManager(), "alertdialog");
	}

	/**
	 * 86 and 90 differ only in request code, by access kind; both OK clicks retry with the
	 * whitelist check. For other access values no dialog is shown.
	 */
	private void showIgnoreBatteryOptimizationDialogForVersion() {
		if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 12) {
			MessageDialog.newInstanceWithTwoButtons(86, R.string.info_title,
					R.string.ignore_buttery_optimization_missing,
					R.string.btn_ok, 0).show(getSupportFragmentManager(), "alertdialog");
		} else if (CallsAutoresponderApplication.getRequiredSettingsAccess() == 11) {
			MessageDialog.newInstanceWithTwoButtons(90, R.string.info_title,
					R.string.ignore_buttery_optimization_missing,
					R.string.btn_ok, 0).show(getSupportFragmentManager(), "alertdialog");
		}
	}

	private void showActivatedAndRunDialog() {
		String template = getString(R.string.status_activated_and_run);
		String act = template.replace("%s", selectedProfile.getStatus().getName());
		// Dialog 40's OK refreshes the pages through onPositiveDialogClick.
		MessageDialog.newInstanceWithMessage(40, R.string.warning, act, R.string.btn_ok, 0).show(getSupportFragmentManager(), "alertdialog");
	}

	private void showWillRunDialog() {
		String act = getProfileStatusText(selectedProfile);
		if (TextUtils.isEmpty(act)) {
			return;
		}
		MessageDialog.newInstanceWithMessage(37, R.string.warning, act, R.string.btn_ok, 0).show(getSupportFragmentManager(), "alertdialog");
	}
	
	/**
	 * Returns true without action when the state already matches. Turning on runs activateProfile
	 * with every check and returns its result. Turning off clears the start date for status type 1
	 * or sender type 2, always clears the end date in memory, then asks StatusHandlerUtils to
	 * remove the profile.
	 */
	protected boolean turnProfile(boolean turnedOn) {
		if (Logger.enabled) { Logger.log(TAG, "turnProfile active=" + turnedOn + " selectedProfile.getIsActive=" + selectedProfile.isActiveNow()); }
		if (selectedProfile.isActiveNow() == turnedOn) {
			return true;
		}
		
		if (turnedOn) {
			if (Logger.enabled) { Logger.log(TAG, "process turn status ON id=" + selectedProfile.getProfileId()); }
			return activateProfile(true, true, true);
		} else {
			if (Logger.enabled) { Logger.log(TAG, "turn status OFF id=" + selectedProfile.getProfileId()); }
			if (selectedProfile.getStatus().getType() == 1 || selectedProfile.getSenderType() == 2) {
				selectedProfile.setStartDate(null);
			}
			selectedProfile.setEndDate(null);
			StatusHandlerUtils.startRemoveProfile(false, appContext, selectedProfile.getProfileId());
			
			// Skipped while finishing, since showing a dialog then has no screen to appear on.
			if (!isFinishing()) {
				String msg = getString(R.string.status_deactivated).replace("%s", selectedProfile.getStatus().getName());
				MessageDialog.newInstanceWithMessage(39, R.string.warning, msg, R.string.btn_close, 0).show(getSupportFragmentManager(), "alertdialog");
			}
		}
		return true;
	}

	/**
	 * Only dateMillis[0] is applied, as the start day; the end value is only logged. The profile
	 * is saved before it is marked active and started, then the pages are redrawn.
	 */
	protected void startProfileInFeature(long[] dateMillis) {
		if (Logger.enabled) { Logger.log(TAG, "startProfileInFeature nextTimeStart=" + new Date(dateMillis[0]).toString() + " nextTimeEnd=" + new Date(dateMillis[1]).toString()); }
		ScheduleUtils.setStartDay(selectedProfile, dateMillis[0]);
		database.getProfileTable().updateProfile(appContext, selectedProfile);
		database.getProfileTable().setProfileActive(selectedProfile.getProfileId(), true);
		StatusHandlerUtils.startActivateProfile(false, appContext, selectedProfile.getProfileId());
		refreshProfileListeners();
	}

	protected long[] getResponderNextDay() {
		// Works on a copy so the computed days do not overwrite selectedProfile's stored dates.
		Profile copy = new Profile(selectedProfile);
		copy.setStartDate(null);
		copy.setEndDate(null);
		long[] dateMillis = ScheduleUtils.getCorrectStartAndEndDays(copy, System.currentTimeMillis());
		if (Logger.enabled) { Logger.log(TAG, "getResponderNextDay start=" + new Date(dateMillis[0]).toString() + " end=" + new Date(dateMillis[1]).toString()); }
		return dateMillis;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void deliver(String str) {
		Snackbar.make(findViewById(android.R.id.content), str, Snackbar.LENGTH_SHORT).show();
	}

	@Override
	protected boolean hasDeleteCheckBox() {
		return true;
	}
}

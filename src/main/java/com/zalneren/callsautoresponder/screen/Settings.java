/*
 * Shows and edits the call and SMS auto-reply settings of one profile, or of the default profile,
 * and writes them back when the user saves. `initialize` works out the profile id from the intent,
 * binds the widgets, and shows or hides sections according to `AppConfig`. It then loads a
 * `SettingsHandler.Data`, copies it into the widgets and attaches the listeners.
 * `bindVibrationListeners` and `initDualSimSettings` read `settingsData`, so they must run after
 * it is loaded. `saveSettings` reads every widget and checks the SMS rate limits, which exist only
 * for the default profile and are kept in the shared settings store. It then saves a new `Data`
 * under the profile id and starts status updates when the running profile depends on the edited
 * one. Permission results, dialog buttons and activity results feed back into the checkbox states.
 */
package com.zalneren.callsautoresponder.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.callsautoresponder.response.CustomSmsUsageMonitor;
import com.zalneren.callsautoresponder.service.DynamicMenuService;
import com.zalneren.callsautoresponder.service.Marker;
import com.zalneren.callsautoresponder.ui.CustomSpinner;
import com.zalneren.logging.Logger;
import com.zalneren.resources.ArrayResources;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

/**
 * Besides being the screen, the activity is the item-selected listener of the default-status
 * spinner, and it is the `Marker` handed to `DynamicMenuService.removeListener` when it is
 * destroyed.
 */
public class Settings extends BaseActivity implements AdapterView.OnItemSelectedListener, Marker {
	
	CustomSpinner statusSpinner;
	ArrayAdapter<Status> statusAdapter;
	
	CheckBox replayContacts;
	CheckBox replayNonContacts;
	CheckBox replayOnce;
	CheckBox replayCallsCheck;
	CheckBox replaySmsCheck;
	CheckBox replayPersonalizedCheck;
	CheckBox replayAnsweredCheck;
	CheckBox notReplayEmergencyCheck;
	CheckBox silentModeCheck;
	CheckBox vibrationOffCheck;
	CheckBox keywordSilentCheck;
	CheckBox ignoreShorterCheck;
	CheckBox ignoreLongerCheck;
	CheckBox ttsCheck;
	CheckBox dualSimCheck;
	
	EditText answerOnceMinField;
	EditText shorterDaysField;
	EditText longerDaysField;
	
	Button saveButton;
	Button cancelButton;
	
	View dualSimRulesView;
	View dualSimNumberView;
	EditText dualSimNumberField;
	
	ImageView sendSmsTooltip;
	ImageView dualSimTooltip;
	ImageView ignoreTooltip;
	ImageView statusTooltip;
	
	TextView generalTitle;
	TextView sendSmsTitle;
	TextView replayRulesTitle;
	TextView dualSimRulesTitle;
	TextView statusRulesTitle;
	TextView ignoreSettingsTitle;
	
	ImageView expandGeneralIcon;
	ImageView expandSendSmsIcon;
	ImageView expandReplayRulesIcon;
	ImageView expandDualSimIcon;
	ImageView expandStatusIcon;
	ImageView expandIgnoreIcon;
	
	ProgressBar apnSearchProgress;
	
	/**
	 * Settings shown on screen. `initialize` loads them through a three-step fallback, and
	 * `saveSettings` replaces them with the newly built object.
	 */
	SettingsHandler.Data settingsData;
	
	View profileDataView;
	TextView profileName;
	TextView profileTime;
	
	ScrollView scrollView;

	CustomSpinner smsLimitPeriodSpinner;
	SeekBar ttsSpeedBar;
	ArrayAdapter<String> timeRangeAdapter;
	
	CheckBox smsLimitCheck;
	CheckBox smsWaitCheck;
	CheckBox smsMaxWaitCheck;
	
	EditText smsLimitField;
	EditText smsMinWaitField;
	EditText smsMaxWaitField;


	boolean saveEnabled = true;
	
	/**
	 * The id -10 marks the default profile, both here and in `initialize` and `saveSettings`. The
	 * value is overwritten from the intent extra, which also defaults to -10.
	 */
	private int profileId = -10;
	/**
	 * Read once from the system clock format and used only to format the profile's start and end
	 * times in the header.
	 */
	protected boolean is24Hour;
	/**
	 * Always set to this activity in `initialize`; `onDestroy` uses it to unregister from
	 * `DynamicMenuService`.
	 */
	Settings settingsActivity;

    /**
     * Follows `settingsData.dualSimModeOn` on API 22 and above and is forced to false below that.
     * `getDualSimResponseNumber` and `saveSettings` read it, so the stored response number is
     * empty whenever it is false.
     */
    boolean dualSimMode = false;
	
	/**
	 * Builds the screen in a fixed order: resolve the profile, bind the views, set section
	 * visibility, fill the profile header, load `settingsData`, and only then fill the widgets and
	 * attach the listeners. Returns true in every path.
	 */
	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		if (Logger.LOG) Logger.debug("Settings", "initialization Settings");

		settingsActivity = this;

		is24Hour = DateFormat.is24HourFormat(appContext);
		setContentView(LayoutRes.settings);
		initToolbarWithIcon(StringResources.settings_title, DrawableRes.ic_home_white, false);

		Intent i = getIntent();
		// Chooses which collapsible section starts expanded; `initExpandListeners` maps 1 to 5 to
		// sections, and 0 or any other value leaves them all closed.
		int openView = i.getIntExtra("open_view", 0);
		profileId = i.getIntExtra("profile_id", -10);

		// An unknown profile id falls back to the default profile, so the rest of the method works
		// on -10 and the header is hidden.
		Profile profile = database.getProfile(profileId, false);
		if(profile == null){
			// Get default profile settings
			profileId = -10;
			profile = database.getProfile(profileId, false);
		}

		scrollView = (ScrollView)findViewById(ViewIds.scrl);
		profileDataView = findViewById(ViewIds.profile_data);
		statusSpinner = (CustomSpinner)findViewById(ViewIds.statuses);
		replayContacts = (CheckBox)findViewById(ViewIds.replay_contacts);
		replayNonContacts = (CheckBox)findViewById(ViewIds.replay_non_contacts);
		replayOnce = (CheckBox)findViewById(ViewIds.replay_once);
		answerOnceMinField = (EditText)findViewById(ViewIds.answer_once_time_min);
		replayCallsCheck = (CheckBox)findViewById(ViewIds.replay_calls);
		replaySmsCheck = (CheckBox)findViewById(ViewIds.replay_sms);
		replayPersonalizedCheck = (CheckBox)findViewById(ViewIds.replay_only_personilized);
		replayAnsweredCheck = (CheckBox)findViewById(ViewIds.replay_even_answered);
		notReplayEmergencyCheck = (CheckBox)findViewById(ViewIds.not_replay_emergency);
		silentModeCheck = (CheckBox)findViewById(ViewIds.silent_mode);
		vibrationOffCheck = (CheckBox)findViewById(ViewIds.vibration_off);
		keywordSilentCheck = (CheckBox)findViewById(ViewIds.keyword_silent_mode);
		ignoreShorterCheck = (CheckBox)findViewById(ViewIds.ignore_shorter);
		ignoreLongerCheck = (CheckBox)findViewById(ViewIds.ignore_longer);
		ttsCheck = (CheckBox)findViewById(ViewIds.text_to_speech);
		dualSimCheck = (CheckBox) findViewById(ViewIds.enable_dual_sim_options);
		
		shorterDaysField = (EditText)findViewById(ViewIds.shorter_days);
		longerDaysField = (EditText)findViewById(ViewIds.longer_days);
	
		saveButton = (Button)findViewById(ViewIds.btn_save);
		cancelButton = (Button)findViewById(ViewIds.btn_cancel);
		
		sendSmsTooltip = (ImageView)findViewById(ViewIds.send_sms_tooltip);
		dualSimTooltip = (ImageView)findViewById(ViewIds.dual_sim_tooltip);
		ignoreTooltip = (ImageView)findViewById(ViewIds.ignore_tooltip);
		statusTooltip = (ImageView)findViewById(ViewIds.status_dependent_tooltip);
	
		generalTitle = (TextView)findViewById(ViewIds.general_settings_title);
		sendSmsTitle = (TextView)findViewById(ViewIds.settings_send_sms_title);
		replayRulesTitle = (TextView)findViewById(ViewIds.replay_rules_settings_title);
		dualSimRulesTitle = (TextView)findViewById(ViewIds.dual_sim_replay_rules_settings_title);
		statusRulesTitle = (TextView)findViewById(ViewIds.status_dependent_rules_settings_title);
		ignoreSettingsTitle = (TextView)findViewById(ViewIds.ignore_settings_title);
		
		expandGeneralIcon = (ImageView)findViewById(ViewIds.expand_general_settings);
		expandSendSmsIcon = (ImageView)findViewById(ViewIds.expand_send_sms_settings);
		expandReplayRulesIcon = (ImageView)findViewById(ViewIds.expand_replay_rules_settings);
		expandDualSimIcon = (ImageView)findViewById(ViewIds.expand_dual_sim_replay_rules_settings);
		expandStatusIcon = (ImageView)findViewById(ViewIds.expand_status_dependent_settings);
		expandIgnoreIcon = (ImageView)findViewById(ViewIds.expand_ignore_settings);
	
		apnSearchProgress = (ProgressBar)findViewById(ViewIds.apnSearchGauge);
		
		ttsSpeedBar = (SeekBar)findViewById(ViewIds.tts_spead);

		smsLimitCheck = (CheckBox)findViewById(ViewIds.set_sms_limit);
		smsWaitCheck = (CheckBox)findViewById(ViewIds.set_sms_wait_time);
		smsMaxWaitCheck = (CheckBox)findViewById(ViewIds.set_sms_responder_max_wait_time);
		
		smsLimitField = (EditText)findViewById(ViewIds.sms_limit);
		smsLimitPeriodSpinner = (CustomSpinner)findViewById(ViewIds.sms_limit_period);
		smsMinWaitField = (EditText)findViewById(ViewIds.sms_min_wait);
		smsMaxWaitField = (EditText)findViewById(ViewIds.sms_responder_max_wait);

		dualSimNumberField = (EditText)findViewById(ViewIds.dual_sim_response_number);

		// These views are kept only as locals because they are needed just to set visibility
		// during initialization.
		View generalTitleLayoutV = findViewById(ViewIds.general_title_layout);
		View generalSettingsV = findViewById(ViewIds.general_settings);
		
		View respRingerLayoutV = findViewById(ViewIds.resp_ringer_layout);
		View respVibrationLayoutV = findViewById(ViewIds.resp_vibration_layout);
		View keywordRingerLayoutV = findViewById(ViewIds.keyword_ringer_layout);
		View ringerVibrationDelimV = findViewById(ViewIds.ringer_vibration_delim);
		View generalDelimV = findViewById(ViewIds.general_delim);
		View ignoreSettingsLayoutV = findViewById(ViewIds.ignore_settings_layout);
		View ignoreSettingsV = findViewById(ViewIds.ignore_settings);
		
		View ttsSettingsV = findViewById(ViewIds.tts_settings);
		View ttsSettingsDelim = findViewById(ViewIds.tts_settings_delim);
		View ttsReadingSpeed = findViewById(ViewIds.tts_reading_spead);
		View defaultStatusSettings = findViewById(ViewIds.default_status_settings);
		View defaultDelim = findViewById(ViewIds.default_delim);

		dualSimRulesView = findViewById(ViewIds.dual_sim_replay_rules_settings);
        dualSimNumberView = findViewById(ViewIds.dual_sim_replay_rules_number_settings);
        
		// SMS rate-limit options are stored app-wide and not per profile. They are therefore
		// initialized and shown only when editing the default profile, and hidden for every other
		// profile.
		if(profileId == -10){
			initSmsLimit();
		}else{
			hideView(ViewIds.send_sms_title_layout);
			hideView(ViewIds.send_sms_settings);
		}
		
		initExpandListeners(openView);
		
		// Responder builds show the general, ringer, vibration and ignore sections. The keyword
		// ringer row appears only when keywords exist, and the default-status picker only when the
		// configuration allows default statuses and editing statuses.
		if(AppConfig.isResponder(appContext)){
			generalTitleLayoutV.setVisibility(View.VISIBLE);
			generalSettingsV.setVisibility(View.VISIBLE);
			
			generalDelimV.setVisibility(View.VISIBLE);
			
			respRingerLayoutV.setVisibility(View.VISIBLE);
			respVibrationLayoutV.setVisibility(View.VISIBLE);
			if(AppConfig.hasKeywords(appContext)){
				keywordRingerLayoutV.setVisibility(View.VISIBLE);
				ringerVibrationDelimV.setVisibility(View.VISIBLE);
			}else{
				keywordRingerLayoutV.setVisibility(View.GONE);
				ringerVibrationDelimV.setVisibility(View.GONE);
			}
			
			ignoreSettingsLayoutV.setVisibility(View.VISIBLE);
			ignoreSettingsV.setVisibility(View.VISIBLE);
			if(AppConfig.hasDefaultStatus(appContext) 
					&& AppConfig.canAddDeleteStatuses(appContext)
					&& AppConfig.isResponder(appContext)){
				defaultStatusSettings.setVisibility(View.VISIBLE);
				defaultDelim.setVisibility(View.VISIBLE);
				// When no default profile status id is greater than zero, the picker stays hidden
				// even though the configuration allows it, and the spinner is never populated.
				int statId = database.getProfileTable().getDefaultProfileStatusId();
				if(statId > 0){
					initStatuses(statId);
				}else{
					defaultStatusSettings.setVisibility(View.GONE);
					defaultDelim.setVisibility(View.GONE);
				}
			}else{
				defaultStatusSettings.setVisibility(View.GONE);
				defaultDelim.setVisibility(View.GONE);
			}
		}else{
			// Without responder mode, keyword support keeps the general section visible but hides
			// the ignore and default-status sections. The inner else branch also removes the
			// replay-rule and status-dependent sections.
			if(AppConfig.hasKeywords(appContext)){
				generalTitleLayoutV.setVisibility(View.VISIBLE);
				generalSettingsV.setVisibility(View.VISIBLE);
				if(AppConfig.isResponder(appContext)){
					respRingerLayoutV.setVisibility(View.VISIBLE);
					respVibrationLayoutV.setVisibility(View.VISIBLE);
					keywordRingerLayoutV.setVisibility(View.VISIBLE);
					ringerVibrationDelimV.setVisibility(View.VISIBLE);
				}else{
					respRingerLayoutV.setVisibility(View.GONE);
					respVibrationLayoutV.setVisibility(View.GONE);
					ringerVibrationDelimV.setVisibility(View.GONE);
					hideView(ViewIds.replay_rules_title_layout);
					hideView(ViewIds.replay_rules_settings);
					hideView(ViewIds.replay_rules_delim);
					hideView(ViewIds.status_dependent_rules_title_layout);
					hideView(ViewIds.status_dependent_rules_settings);
					hideView(ViewIds.replay_once_delim);
				}
				generalDelimV.setVisibility(View.GONE);
				ignoreSettingsLayoutV.setVisibility(View.GONE);
				ignoreSettingsV.setVisibility(View.GONE);
				defaultStatusSettings.setVisibility(View.GONE);
				defaultDelim.setVisibility(View.GONE);
			}else{
				generalTitleLayoutV.setVisibility(View.GONE);
				generalSettingsV.setVisibility(View.GONE);
				generalDelimV.setVisibility(View.GONE);
				ignoreSettingsLayoutV.setVisibility(View.GONE);
				ignoreSettingsV.setVisibility(View.GONE);
				defaultStatusSettings.setVisibility(View.GONE);
				defaultDelim.setVisibility(View.GONE);
				
				hideView(ViewIds.general_settings_delim);
				hideView(ViewIds.status_dependent_rules_title_layout);
				hideView(ViewIds.status_dependent_rules_settings);
				hideView(ViewIds.answer_once_time_layout);
				hideView(ViewIds.answer_once_time_delim);
				hideView(ViewIds.replay_rules_title_layout);
				hideView(ViewIds.replay_rules_settings);
				hideView(ViewIds.replay_rules_delim);
			}
		}
		
		// The header is hidden for the default profile. A scheduled, non-default profile shows its
		// status name and a start-end time range built from elements 0 and 1 of each time-parts
		// array.
		if(profileId == -10){ // default profile
			profileDataView.setVisibility(View.GONE);
		}else{
			profileName = (TextView)findViewById(ViewIds.profile_name);
			profileTime = (TextView)findViewById(ViewIds.time);
			if(profile != null && !profile.isDefault()){
				String profileStatus = profile.getStatus().getName();
				profileName.setText(profileStatus);
				profileTime.setVisibility(View.VISIBLE);
				String startTime = "";
				String endTime = "";
				int[] startTimeParts = profile.getStartTimeParts();
				int[] endTimeParts = profile.getEndTimeParts();
				startTime = ScheduleUtils.formatTime(startTimeParts[0], startTimeParts[1], is24Hour);
				endTime = ScheduleUtils.formatTime(endTimeParts[0], endTimeParts[1], is24Hour);
				profileTime.setText(startTime + " - " + endTime);
			}else{
				String statusName = "";
				if(profile != null && profile.getStatus() != null ){
					statusName = profile.getStatus().getName();
				}
				// The default-profile label is a string resource whose `%s` is replaced by the
				// status name. The name is an empty string when the profile or its status is null.
				String defProfile = getString(StringResources.defaul_status_name).replace("%s", statusName);
				profileName.setText(defProfile);
				profileTime.setVisibility(View.GONE);
			}
				
		}
		// Posting to the scroll view defers the scroll until the view has been laid out, so the
		// screen opens at the top.
		scrollView.post(new ScrollToTopTask(this));
		
		apnSearchProgress.setVisibility(View.GONE);
		 
		// Fallback chain: the profile's own settings, then those of the default profile, then the
		// `SettingsHandler` singleton's data. A profile without stored settings is therefore shown
		// with the inherited defaults.
		settingsData = database.getSettingsHolder().getData(profileId);
		if(settingsData == null && profileId != -10){
			settingsData = database.getSettingsHolder().getData(-10L);
		}
		if (settingsData == null) {
			settingsData = SettingsHandler.getInstance(this).getSettingsData();
		}
		
		// The two contact toggles get their own listeners; `onToggleChanged` and the result codes
		// 26 and 27 in `onRequestPermissionsResult` handle the contacts permission for these
		// boxes.
		replayContacts.setOnCheckedChangeListener(new SettingToggleListener(this));
		replayNonContacts.setOnCheckedChangeListener(new SecondSettingToggleListener(this));
		
		// The two digit fields get both click and focus listeners; the focus listeners are
		// separate objects from the click listeners.
		shorterDaysField.setOnClickListener(new ClearFirstFieldListener(this));
		longerDaysField.setOnClickListener(new ClearSecondFieldListener(this));
		shorterDaysField.setOnFocusChangeListener(new FirstFieldFocusListener(this));
		longerDaysField.setOnFocusChangeListener(new SecondFieldFocusListener(this));
		saveButton.setOnClickListener(new SaveSettingsClickListener(this));
		cancelButton.setOnClickListener(new FinishClickListener4(this));
		
		
		// Must come after `settingsData` is assigned above, because it copies those values into
		// the checkboxes and fields.
		bindVibrationListeners();
		
		sendSmsTooltip.setOnClickListener(new SmsSpeedTooltipListener(this));
		dualSimTooltip.setOnClickListener(new DualSimTooltipListener(this));
		ignoreTooltip.setOnClickListener(new IgnoreTooltipListener(this));
		statusTooltip.setOnClickListener(new StatusTooltipListener(this));
		
		initTtsSettings(ttsSettingsV, ttsSettingsDelim, ttsReadingSpeed);
		
		// Runs last because it reads `settingsData.dualSimModeOn` and attaches the dual-SIM toggle
		// listener.
		initDualSimSettings();
		
		return true;
	}

    /**
     * Lets a contacts toggle stay checked only if `requestContactsPermission` returns true. When
     * it returns false the box is unchecked, and a later grant under code 26 or 27 checks the
     * matching replay box again.
     */
    void onToggleChanged(CheckBox checkBox, boolean isChecked, int permissionId) {
        if(isChecked && !requestContactsPermission(permissionId)){
            checkBox.setChecked(false);
        }
    }

    /**
     * Asks for `READ_CONTACTS` under the given request code; the boolean result comes from the
     * base activity's `requestPermissionsIfMissing`.
     */
    private boolean requestContactsPermission(int requestCode) {
        return requestPermissionsIfMissing(requestCode, new String[]{android.Manifest.permission.READ_CONTACTS}, true);
    }

    /**
     * Creates one `ExpandableSection` per settings block and attaches the same instance to both
     * the title and its arrow icon, so either one toggles the block. The section whose number
     * equals `openView` starts expanded.
     */
    private void initExpandListeners(int openView) {
    	if(Logger.LOG) Logger.debug("Settings", "initExpendListeners openView=" +openView);
		ExpandableSection expandGeneral = new ExpandableSection(this, generalTitle, 
				expandGeneralIcon, ViewIds.general_settings, (openView == 1));
		ExpandableSection expandSendSms = new ExpandableSection(this, sendSmsTitle, 
				expandSendSmsIcon, ViewIds.send_sms_settings, (openView == 2));
		ExpandableSection expandReplayRules = new ExpandableSection(this, replayRulesTitle, 
				expandReplayRulesIcon, ViewIds.replay_rules_settings, (openView == 3));
		ExpandableSection expandDualSim = new ExpandableSection(this, dualSimRulesTitle, 
				expandDualSimIcon, ViewIds.dual_sim_replay_rules_settings, (openView == 4));
		// Also opens when `openView` is 3, together with the replay-rules section. It additionally
		// carries a preference key, the status tooltip and a description string.
		ExpandableSection expandStatusDependent = new ExpandableSection(this, statusRulesTitle, 
				expandStatusIcon, ViewIds.status_dependent_rules_settings, (openView == 3), 
				"show_profile_dependent_tooltip",
				statusTooltip, StringResources.status_dependent_desc);
		ExpandableSection expandIgnore = new ExpandableSection(this, ignoreSettingsTitle, 
				expandIgnoreIcon, ViewIds.ignore_settings, (openView == 5));
		generalTitle.setOnClickListener(expandGeneral);
		expandGeneralIcon.setOnClickListener(expandGeneral);
		sendSmsTitle.setOnClickListener(expandSendSms);
		expandSendSmsIcon.setOnClickListener(expandSendSms);
		replayRulesTitle.setOnClickListener(expandReplayRules);
		expandReplayRulesIcon.setOnClickListener(expandReplayRules);
		dualSimRulesTitle.setOnClickListener(expandDualSim);
		expandDualSimIcon.setOnClickListener(expandDualSim);
		statusRulesTitle.setOnClickListener(expandStatusDependent);
		expandStatusIcon.setOnClickListener(expandStatusDependent);
		ignoreSettingsTitle.setOnClickListener(expandIgnore);
		expandIgnoreIcon.setOnClickListener(expandIgnore);
	}

	/**
	 * Reads the rate-limit values from the shared settings store under the same keys that
	 * `saveSettings` writes. Missing keys give false or zero, so a fresh install shows unchecked
	 * boxes and "0" fields.
	 */
	private void initSmsLimit() {
		boolean hasLimit = settings.getBoolean("has_sms_limit", false);
		boolean hasWaitTime = settings.getBoolean("has_sms_wait_time", false);
		int smsLimit = settings.getInt("sms_limit", 0);
		long smsLimitPeriod = settings.getLong("sms_limit_period", 0L);
		int smsMinWait = settings.getInt("sms_min_period", 0);
		Logger.debug("Settings", "initSmsLimit hasLimit=" + hasLimit + 
				" smsLimit=" + smsLimit + 
				" smsLimitPeriod=" + smsLimitPeriod +
				" hasWaitTime=" + hasWaitTime + 
				" smsMinWait=" + smsMinWait);
		smsLimitCheck.setChecked(hasLimit);
		smsWaitCheck.setChecked(hasWaitTime);
		smsLimitField.setText(String.valueOf(smsLimit));
		smsMinWaitField.setText(String.valueOf(smsMinWait));
		
		// Period choices come from a string array whose positions 0, 1 and 2 map to one day, one
		// hour and one minute in `spinnerPositionToMillis`.
		String[] array = getResources().getStringArray(ArrayResources.time_range);
		timeRangeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
		timeRangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		smsLimitPeriodSpinner.setAdapter(timeRangeAdapter);
		
		// For example, a stored 3600000 gives position 1, while 0 or any value that is not a
		// listed period gives position 0.
		int position = timeToSpinnerPosition(smsLimitPeriod);
		smsLimitPeriodSpinner.setSelection(position);
		
		smsLimitCheck.setOnClickListener(new ClearDelayOnUncheckListener(this));
		smsLimitField.addTextChangedListener(new SmsLimitTextWatcher(this));
		
		smsWaitCheck.setOnClickListener(new ZeroFieldOnUncheckListener(this));
		smsMinWaitField.addTextChangedListener(new SmsMinWaitTextWatcher(this));
		
		// The maximum-wait row for SMS to the responder is filled and wired only in responder or
		// keyword builds; otherwise its three views are removed.
		if(AppConfig.isResponder(appContext) || AppConfig.hasKeywords(appContext)){
			boolean hasMaxWaitTime = settings.getBoolean(
					"has_sms_responder_max_wait_time", false);
			int smsMaxWait = settings.getInt("sms_resp_max_period", 0);
			smsMaxWaitCheck.setChecked(hasMaxWaitTime);
			smsMaxWaitField.setText(String.valueOf(smsMaxWait));
			
			smsMaxWaitCheck.setOnClickListener(new ZeroOtherFieldOnUncheckListener(this));
			smsMaxWaitField.addTextChangedListener(new SmsMaxWaitTextWatcher(this));	
		}else{
			hideView(ViewIds.sms_to_responder_layout);
			hideView(ViewIds.sms_responder_max_wait_layout);
			hideView(ViewIds.sms_responder_delim);
		}
		
		
	}

	/**
	 * Text-to-speech rows are shown and wired only when the configuration includes reading SMS
	 * aloud; otherwise `ttsCheck` gets no click listener here.
	 */
	private void initTtsSettings(View ttsSettingsV, View ttsSettingsDelim,
			View ttsReadingSpeed) {
		if(AppConfig.hasReadSms(appContext)){
			ttsSettingsV.setVisibility(View.VISIBLE);
			ttsSettingsDelim.setVisibility(View.VISIBLE);
			ttsReadingSpeed.setVisibility(View.VISIBLE);
			ttsCheck.setOnClickListener(new MissingTtsCheckListener(this));
		}else{
			ttsSettingsV.setVisibility(View.GONE);
			ttsSettingsDelim.setVisibility(View.GONE);
			ttsReadingSpeed.setVisibility(View.GONE);
		}
	}

	/**
	 * Below API 22 the dual-SIM block is hidden and `dualSimMode` is false. From 22 up, the
	 * checkbox and both dual-SIM views follow `settingsData.dualSimModeOn`. This method also runs
	 * again when permission request 25 is granted.
	 */
	private void initDualSimSettings() {
		Logger.debug("Settings", "initDualSimSettings SDK_INT=" + Build.VERSION.SDK_INT);
		if(Build.VERSION.SDK_INT < 22){
			dualSimMode = false;
			dualSimRulesView.setVisibility(View.GONE);
			hideView(ViewIds.dual_sim_replay_rules_title_layout);
			hideView(ViewIds.dual_sim_depend_delim);
			return;
		}
		dualSimMode = settingsData.dualSimModeOn;
		dualSimCheck.setChecked(settingsData.dualSimModeOn);
		dualSimNumberView.setVisibility(settingsData.dualSimModeOn ? View.VISIBLE : View.GONE);
		dualSimRulesView.setVisibility(settingsData.dualSimModeOn ? View.VISIBLE : View.GONE);
		if(settingsData.dualSimModeOn){
			// The response number field is filled only when dual-SIM mode is on, and a fresh
			// listener replaces any previous one on each call.
			dualSimNumberField.setText(settingsData.replayFromNumber);
		}
		
		dualSimCheck.setOnClickListener(new DualSimToggleListener(this));
	}
	
	/**
	 * Code 25 re-runs the dual-SIM setup, and codes 26 and 27 check the contacts or non-contacts
	 * box again. Each of these happens only when the first result is a grant; all other codes go
	 * to the base activity.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(Logger.LOG) Logger.debug("Settings", "onRequestPermissionsResult requestCode=" + requestCode);
        switch (requestCode) {
            case 25:
            	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		initDualSimSettings();
                }
            	break;
            case 26:
            	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		replayContacts.setChecked(true);
            	}
            	break;
            case 27:
            	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            		replayNonContacts.setChecked(true);
            	}
            	break;
        	default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
	
	/**
	 * Codes 58 and 59 are the missing text-to-speech dialogs from `handleTtsCheckResult`, and 75
	 * and 76 are the zero-value dialogs from `saveSettings`. A positive click on 75 or 76 unchecks
	 * the rate-limit or maximum-wait box, so the next save passes validation.
	 */
	@Override
	protected void onPositiveDialogClick(int requestCode){
		if(Logger.LOG) Logger.debug("Settings", "doPositiveClick id=" + requestCode);
		switch (requestCode) {
			case 58:
			case 59:
				installTtsData();
				break;
			case 75:
				smsLimitCheck.setChecked(false);
				break;
			case 76:
				smsMaxWaitCheck.setChecked(false);
				break;
			default:
				super.onPositiveDialogClick(requestCode);
		}
	}
	
	/**
	 * Declining the text-to-speech install dialogs unchecks the read-aloud box, so the setting is
	 * not kept without a working engine.
	 */
	@Override
	protected void onNegativeDialogClick(int requestCode){
		if(Logger.LOG) Logger.debug("Settings", "doNegativeClick id=" + requestCode);
		switch (requestCode) {
			case 58:
			case 59:
				ttsCheck.setChecked(false);
				break;
			default:
				super.onNegativeDialogClick(requestCode);
		}
		
	}

	/**
	 * Opens the system screen for installing speech data; when no activity handles that intent,
	 * the exception is swallowed and nothing happens.
	 */
	protected void installTtsData() {
    	try{
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(checkTTSIntent);
    	}catch(ActivityNotFoundException e){
    		// nothing to do
    	}
	}
	
	/**
	 * Removes a view by id from the layout so that it takes no space.
	 */
	private void hideView(int viewId){
		View view = findViewById(viewId);
		view.setVisibility(View.GONE);
	}
	/**
	 * Fills the default-status spinner with `getStatuses(1)` and selects the entry matching the
	 * given id. The id passed in is returned unchanged. If the spinner is null, the adapter is
	 * still built but not attached.
	 */
	protected int initStatuses(int statusIdParc){
		if(Logger.LOG) Logger.debug("Settings", "initStatuses status_id " + 
				statusIdParc);

		ArrayList<Status> statuses = database.getStatusTable().getStatuses(1);
		
		statusAdapter = new ArrayAdapter<Status>(this, android.R.layout.simple_spinner_item, statuses);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		if(statusSpinner ==  null){
			if(Logger.LOG) Logger.warn("Settings", "initStatuses for NULL Custom Spinner.");		  
			return statusIdParc;
		}
		
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setOnItemSelectedListener(this);
		

		
		int selectedPosition = findStatusPosition(statuses, statusIdParc);
		if(Logger.LOG) Logger.debug("Settings", "## selectedPosition " + 
				selectedPosition);
		
		statusSpinner.setSelection(selectedPosition);
		statusAdapter.notifyDataSetChanged();
		
		return statusIdParc;
	}
	
	/**
	 * Linear scan that returns the first index whose status id matches. An unknown id or an empty
	 * list gives 0, so the first entry is selected.
	 */
	protected int findStatusPosition(ArrayList<Status> statuses,
			int statusId) {
		for(int i = 0; i < statuses.size(); i++){
			Status status = statuses.get(i);
			if(status.getStatusId() == statusId){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Code 1111 is the speech-data check started by `startTtsDataCheck`. Codes 13 and 14 re-check
	 * the write-settings and notification-policy permissions and uncheck vibration-off when they
	 * are still missing. Every result is also passed to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent params) {
        if(requestCode == 1111) {
            this.handleTtsCheckResult(requestCode, resultCode, params);
        }
		if(requestCode == 13){
			if(!hasWriteSettingsPermission()){
    			vibrationOffCheck.setChecked(false);
    		}
		}else if(requestCode == 14){
			if(!hasNotificationPolicyPermission()){
    			vibrationOffCheck.setChecked(false);
    		}
		}
		super.onActivityResult(requestCode, resultCode, params);
	}
	
	
	
	/**
	 * Copies every value from `settingsData` into the widgets. The silent and vibration permission
	 * listeners are attached only at the end, so these initial `setChecked` calls do not trigger
	 * them.
	 */
	private void bindVibrationListeners() {	
		
		if(Logger.LOG) Logger.debug("Settings", "initSettings onlyOnce=" + settingsData.onlyOnce);
		
		replayContacts.setChecked(settingsData.onlyContacts);
		replayNonContacts.setChecked(settingsData.onlyNonContacts);
		replayOnce.setChecked(settingsData.onlyOnce);
		replayCallsCheck.setChecked(settingsData.callsOnly);
		replaySmsCheck.setChecked(settingsData.smsOnly);
		replayPersonalizedCheck.setChecked(settingsData.onlyPersonalized);
		replayAnsweredCheck.setChecked(settingsData.evenAnswered);
		notReplayEmergencyCheck.setChecked(settingsData.notReplayEmergency);
		silentModeCheck.setChecked(settingsData.needSilent);
		vibrationOffCheck.setChecked(settingsData.needVibrateOff);
		ttsCheck.setChecked(settingsData.needTextToSpeech);
		keywordSilentCheck.setChecked(settingsData.needSilentKeyword);
		// The stored speech rate is turned into a seek-bar position by `UiUtils`; `saveSettings`
		// applies the inverse conversion.
		ttsSpeedBar.setProgress(UiUtils.speechRateToProgress(settingsData.speechRate));
		
		// A digit count of zero means the ignore rule is off. The field still shows a fallback
		// number so the user has a value to start from.
		ignoreShorterCheck.setChecked(settingsData.shorterDigits != 0);
		updateShorterDaysField();
		
		answerOnceMinField.setText(String.valueOf(settingsData.maxDigits));
		
		ignoreLongerCheck.setChecked(settingsData.longerDigits != 0);
		updateLongerDaysField();
		
		initPermissionListeners();
	}

	private void initPermissionListeners() {
		silentModeCheck.setOnCheckedChangeListener(new LegacyPermissionListener(this));
		vibrationOffCheck.setOnCheckedChangeListener(new PermissionCheckListener(this));
	}
	
	/**
	 * Returns `Settings.System.canWrite` for the app. Any exception is logged and treated as not
	 * granted.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected boolean hasWriteSettingsPermission(){
		try{
			boolean canWrite = android.provider.Settings.System.canWrite(appContext);
			Logger.info("Settings", "isHasWriteSettingsPermissionsAPI23" +
					" hasWriteSettingsPermission=" + canWrite);
			return canWrite;
		}catch(Exception e){
			Logger.error("Settings", "isHasWriteSettingsPermissionsAPI23 exception " +
					e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Shows a short Snackbar on the content root with the warning string about turning off
	 * vibration.
	 */
	final void showVibrationWarning() {

		String sms = getString(StringResources.not_allow_turn_off_vibration_only);

		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), sms, Snackbar.LENGTH_SHORT);
		snackbar.show();

	}
	
	/**
	 * Shows 13 when `longerDigits` is 0; for example, 0 gives "13" and 10 gives "10".
	 */
	public void updateLongerDaysField() {
		longerDaysField.setText(String.valueOf(settingsData.longerDigits == 0 ? 13: settingsData.longerDigits));
	}
	
	/**
	 * Shows 5 when `shorterDigits` is 0; for example, 0 gives "5" and 7 gives "7".
	 */
	final void updateShorterDaysField(){
		shorterDaysField.setText(String.valueOf(settingsData.shorterDigits == 0 ? 5 : settingsData.shorterDigits));
	}
	
	/**
	 * Returns false without saving anything when a validation dialog is shown, and true after
	 * writing. All widget states are read first, and SMS limits are validated and stored only for
	 * the default profile.
	 */
	final boolean saveSettings() {
        if(Logger.LOG) Logger.debug("Settings", "saveSettings");
        boolean replayContactsVal = replayContacts.isChecked();
        boolean replayNonContactsVal = replayNonContacts.isChecked();
        boolean replayOnceVal = replayOnce.isChecked();
        boolean replayCallsVal = replayCallsCheck.isChecked();
        boolean replaySmsVal = replaySmsCheck.isChecked();
        boolean gsmSilentModeVal =  silentModeCheck.isChecked();
        boolean vibrationOffVal =  vibrationOffCheck.isChecked();
        boolean ignoreShorterVal = ignoreShorterCheck.isChecked();
        boolean ignoreLongerVal = ignoreLongerCheck.isChecked();
        boolean replayPersonalizedVal = replayPersonalizedCheck.isChecked();
        boolean replayAnsweredVal = replayAnsweredCheck.isChecked();
        boolean notReplayEmergencyVal = notReplayEmergencyCheck.isChecked();
        boolean keywordSilentVal = keywordSilentCheck.isChecked();
    	boolean ttsReadIncomingVal = ttsCheck.isChecked();
    	
    	Editable answerOnceText = answerOnceMinField.getText();
    	
    	int speechRateProgress = ttsSpeedBar.getProgress();
        
		if(profileId == -10){
			boolean hasLimitVal = smsLimitCheck.isChecked();
			boolean hasWaitTimeVal = smsWaitCheck.isChecked();
			boolean hasMaxWaitTimeVal = smsMaxWaitCheck.isChecked();
			
			Editable smsLimitText = smsLimitField.getText();
			int smsLimitVal = 0;
			int smsLimitPeriodPos = smsLimitPeriodSpinner.getSelectedItemPosition();
			long smsLimitPeriod = 0;
			Editable smsMinWaitText = smsMinWaitField.getText();
			int smsMinWaitVal = 0;
			
			Editable smsMaxWaitTimeText = smsMaxWaitField.getText();
			
			int smsMaxWaitTimeVal = 0;
			
			// A checked limit of exactly 0 opens dialog 75 and aborts the save. The period is
			// converted only when the limit is checked; otherwise 0 is stored.
			if(hasLimitVal){
				if(smsLimitText != null && smsLimitText.length() > 0){
					smsLimitVal = Integer.parseInt(smsLimitText.toString());
					if(smsLimitVal == 0){
						MessageDialog dlg = MessageDialog.newInstanceWithTwoButtons(
								75, 
								StringResources.title_error, 
								StringResources.dont_allow_ziro_limit,
								StringResources.uncheck_btn, StringResources.btn_ok);
						dlg.show(getSupportFragmentManager(), "zirolimitdialog");
						return false;
					}
				}
				
				smsLimitPeriod = spinnerPositionToMillis(smsLimitPeriodPos);
			}
			// The minimum wait is parsed only when its box is checked, so an unchecked box saves 0
			// whatever the field holds.
			if(hasWaitTimeVal){
				if(smsMinWaitText != null && smsMinWaitText.length() > 0){
					smsMinWaitVal = Integer.parseInt(smsMinWaitText.toString());
				}
			}
			// A checked maximum wait that is empty or 0 opens dialog 76 and aborts. For example, a
			// blank field leaves the value at 0 and triggers the dialog.
			if(hasMaxWaitTimeVal){
				if(smsMaxWaitTimeText != null && smsMaxWaitTimeText.length() > 0){
					smsMaxWaitTimeVal = Integer.parseInt(smsMaxWaitTimeText.toString());
				}
				
				if(smsMaxWaitTimeVal == 0){
					MessageDialog dlg = MessageDialog.newInstanceWithTwoButtons(
							76, 
							StringResources.title_error, 
							StringResources.dont_allow_ziro_max_waiting,
							StringResources.uncheck_btn, StringResources.btn_ok);
					dlg.show(getSupportFragmentManager(), "zirolimitdialog");
					
					return false;
				}
			}
			if(Logger.LOG) Logger.debug("Settings", "saveSettings hasLimit=" + hasLimitVal + 
					" smsLimit=" + smsLimitVal + 
					" smsLimitPeriod=" + smsLimitPeriod +
					" hasWaitTime=" + hasWaitTimeVal + 
					" smsMinWait=" + smsMinWaitText);
			// Writes the seven keys that `initSmsLimit` reads back; only the last call passes true
			// as the third argument.
			settings.saveBoolean("has_sms_limit", hasLimitVal, false);
			settings.saveBoolean("has_sms_wait_time", hasWaitTimeVal, false);
			settings.saveBoolean("has_sms_responder_max_wait_time", hasMaxWaitTimeVal, false);
			settings.saveInt("sms_limit", smsLimitVal, false);
			settings.saveLong("sms_limit_period", smsLimitPeriod, false);
			settings.saveInt("sms_min_period", smsMinWaitVal, false);
			settings.saveInt("sms_resp_max_period", smsMaxWaitTimeVal, true);
			
			// The usage monitor reloads its limits after the new values are written.
			CustomSmsUsageMonitor usageMonitor = CustomSmsUsageMonitor.getInstance(appContext);
			usageMonitor.initSettings();
		}
		
		// Ignore-digit counts are taken from the fields only when their boxes are checked, so 0 is
		// saved as "off", the same value `bindVibrationListeners` treats as unchecked.
		Editable shorterDaysVal = shorterDaysField.getText();
		int shorterDays = 0;
		if(ignoreShorterVal){
			if(shorterDaysVal != null && shorterDaysVal.length() > 0){
				shorterDays = Integer.parseInt(shorterDaysVal.toString());
			}
		}
		
		Editable longerDaysVal = longerDaysField.getText();
		int longerDays = 0;
		if(ignoreLongerVal){
			if(longerDaysVal != null && longerDaysVal.length() > 0){
				longerDays = Integer.parseInt(longerDaysVal.toString());
			}
		}
		
		// The answer-once value is parsed whenever the field has text; no checkbox gates it.
		int answerOnce = 0;
		if(answerOnceText != null && answerOnceText.length() > 0){
			answerOnce = Integer.parseInt(answerOnceText.toString());
		}
		// Uses the same fallback chain as `initialize`. The previous silent, vibrate-off and
		// keyword-silent flags are passed to the update calls below.
		SettingsHandler.Data prevData = database.getSettingsHolder().getData(profileId);
		if(prevData == null){
			prevData = database.getSettingsHolder().getData(-10L);
		}
		if(prevData == null){
			prevData = SettingsHandler.getInstance(this).getSettingsData();
		}
		String respondFrom = getDualSimResponseNumber();
		if(Logger.LOG) Logger.debug("Settings", "saveSettings dualSimModeOn=" + dualSimMode + " respondFrom=" + respondFrom);
		// The new object also replaces `settingsData`, so the screen's data now matches what was
		// stored.
		settingsData = new SettingsHandler.Data(replayContactsVal, replayNonContactsVal,
					replayOnceVal, 
					answerOnce,
					replayCallsVal, replaySmsVal, 
					replayPersonalizedVal, replayAnsweredVal, notReplayEmergencyVal,
					gsmSilentModeVal, 
					vibrationOffVal, keywordSilentVal,
					shorterDays, longerDays,
					ttsReadIncomingVal,  
					UiUtils.progressToSpeechRate(speechRateProgress),
					dualSimMode, respondFrom);
		database.getSettingsHolder().save(profileId, settingsData);
		// Example: saving profile 3 while profile 3 is running affects it. Saving the default
		// profile (-10) while profile 3 runs affects it only when profile 3 has no stored settings
		// of its own, because it then uses the defaults.
		int workingProfileId = StatusHandlerUtils.getCurrentProfileId(appContext);
		if(workingProfileId > -1){
			boolean isAffected = (profileId > -1 && profileId == workingProfileId);
			if(profileId == -10 && !database.getSettingsHolder().isExist(workingProfileId)){
				isAffected = true;
			}
			if(Logger.LOG) Logger.debug("Settings", 
					"saveSettings workingProfileId=" + workingProfileId + " isAffected=" + isAffected);
			if(isAffected){
				StatusHandlerUtils.startUpdateSettings(false, this, prevData.needSilent, prevData.needVibrateOff);
			}
			
		}
		// Keyword settings are refreshed on every save in keyword builds, whether or not the
		// running profile was affected.
		if(AppConfig.hasKeywords(appContext)){
			StatusHandlerUtils.startUpdateKeywordSettings(false, this, prevData.needSilentKeyword);
		}
		return true;
	}
	
	/**
	 * Returns an empty string when dual-SIM mode is off, so the number field is ignored; otherwise
	 * it returns the field's text.
	 */
	private String getDualSimResponseNumber() {
		if(!dualSimMode){
			return "";
		}
		Editable numberEdit = dualSimNumberField.getText();
		if(numberEdit != null){
			return numberEdit.toString();
		}
		return "";
	}

	@Override
	protected void onDestroy() {
		// settingsActivity is this activity; its listener is removed before it is torn down.
		DynamicMenuService.removeListener(settingsActivity);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Starts the speech-data check on the given activity with request code 1111, which
	 * `onActivityResult` sends to `handleTtsCheckResult`. Returns false when no activity handles
	 * the check.
	 */
	public boolean startTtsDataCheck(Activity activity) {
    	Intent checkTTSIntent = new Intent();
    	checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
    	try{            
    		activity.startActivityForResult(checkTTSIntent, 1111);
    		return true;
    	}catch(ActivityNotFoundException e){
    		return false;
    	}
    }
    
    /**
     * A failed check opens dialog 58. A passed check with a locale set creates an engine: a null
     * engine also opens dialog 58, and missing language data opens dialog 59. A passed check with
     * no locale shows nothing.
     */
    public void handleTtsCheckResult(int requestCode, int resultCode, Intent params) {
    	if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
    		if(CallsAutoresponderApplication.getTtsLocale() != null){
    			TextToSpeech tts = CallsAutoresponderApplication.getTtsHelper().createTts(this, null);
    			if(tts == null){
    				MessageDialog dlg = MessageDialog.newInstanceWithTwoButtons(
    						58, 
    						StringResources.warning, 
    						StringResources.missing_tts_text_dlg,
    						StringResources.btn_add, StringResources.btn_cancel);
    				dlg.show(getSupportFragmentManager(), "alertdialog");
    			}else{
    				// The engine is created only to query the language, and it is shut down right
    				// after `isLanguageAvailable` returns.
    				int lang = tts.isLanguageAvailable(CallsAutoresponderApplication.getTtsLocale());
    				tts.shutdown();
    				if(lang == TextToSpeech.LANG_MISSING_DATA){
        				MessageDialog dlg = MessageDialog.newInstanceWithTwoButtons(
        						59, 
        						StringResources.warning, 
        						StringResources.missing_tts_lang_text_dlg,
        						StringResources.btn_add, StringResources.btn_cancel);
        				dlg.show(getSupportFragmentManager(), "alertdialog");
    				}
    			}
    		}
    	}else{
			MessageDialog dlg = MessageDialog.newInstanceWithTwoButtons(
					58, 
					StringResources.warning, 
					StringResources.missing_tts_text_dlg,
					StringResources.btn_add, StringResources.btn_cancel);
			dlg.show(getSupportFragmentManager(), "alertdialog");
    	}
    }

	/**
	 * Stores the chosen status as the default profile status immediately, outside `saveSettings`,
	 * so Cancel does not undo it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		Status status = statusAdapter.getItem(pos);
		if(status != null){
			database.getProfileTable().setDefaultProfileStatus(status.getStatusId());
		}	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Inverse of `spinnerPositionToMillis`: one minute maps to 2, one hour to 1, and one day or
	 * any other value to 0.
	 */
	private int timeToSpinnerPosition(long smsLimitPeriod) {
		int position = 0;
		if(smsLimitPeriod == 60000){
			position = 2;
		}else if(smsLimitPeriod == 3600000){
			position = 1;
		}else if(smsLimitPeriod == 86400000){
			position = 0;
		}
		
		return position;
	}
	
	/**
	 * Position 0 is a day (86400000 ms), 1 an hour, and 2 a minute; any other position, such as -1
	 * when nothing is selected, gives 0.
	 */
	private long spinnerPositionToMillis(int position) {
		long millis = 0;
		
		switch (position) {
		case 0:
			millis = 86400000;
			break;
		case 1:
			millis = 3600000;
			break;
		case 2:
			millis = 60000;
			break;
		default:
			millis = 0;
			break;
		}
		
		return millis;
	}
}

/*
 * Screen base where the user picks a status for a profile and chooses when it runs: by time, by
 * date, or on chosen weekdays. initialize reads the profile and status ids from the intent, loads
 * or creates the profile, binds the views and listeners, and picks the run mode from the profile's
 * sender type. It then fills the status spinner and posts a delayed restore. The run-mode radios
 * lead to setRepeatByVisibility, which shows the matching sections, writes the sender type and
 * dates into the profile through setRepeatType, and recomputes the start description. Saving
 * checks that the selected status has a message, runs the subclass check, stores the profile and
 * starts a profile refresh. Subclasses supply the layout, title, status type, views, duration
 * handling and validation; profile, startTime, endTime and statusAdapter are shared by all the
 * steps.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.callsautoresponder.ui.CustomSpinner;
import com.zalneren.callsautoresponder.ui.EmptyClickListener;
import com.zalneren.logging.Logger;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.util.ArrayList;

public abstract class SetStatus extends BaseActivity implements AdapterView.OnItemSelectedListener, EmptyClickListener {
	
	static String TAG = "SetStatus";
		
	protected CustomSpinner statusSpinner;
	
	/**
	 * Seven day labels, index 0 Sunday through 6 Saturday, matching the index used by
	 * profile.isRepeatDay and DayClickListener.
	 */
	protected TextView[] weekdayViews;
	/**
	 * Only read in this class; subclasses must fill it before updateDayButtonText runs, indexed
	 * like weekdayTimes.
	 */
	protected Button[] dayButtons;
	
	protected CheckBox repeatWeeklyCheckBox;
	
	protected ImageView addStatusImage;
	protected ImageView editStatusImage;
	protected Button cancelButton;
	protected Button saveButton;
	protected TextView startTimeDescription;
	
	protected RadioButton runByTimeRadio;
	protected RadioButton runByDateRadio;
	protected RadioButton runByWeekdaysRadio;
	
	protected View sendDateView;
	protected View repeatDataView;
	
	protected View runByDateDescriptionView;
	
	/**
	 * Rebuilt on every initStatuses call; getStatusById returns null while it is still unset.
	 */
	protected ArrayAdapter<Status> statusAdapter;
	
	protected Handler refreshHandler;
	/**
	 * Reset in initialize and set true by initCurrentState, even when the status list is empty.
	 */
	protected boolean statusesInitialized;
	
	protected Profile profile;
	
	protected boolean turnedOn;
	
	/**
	 * True until the first onPause; onResume reloads statuses only after that, because initialize
	 * already loaded them on the first start.
	 */
	protected boolean firstStart;
	
	protected boolean longLabels;
	
	protected boolean is24Hour;
	
	/**
	 * Read from the system clock setting in initialize and passed to ScheduleUtils.formatTime by
	 * formatTime.
	 */
	protected boolean use24HourFormat;
	
	/**
	 * Built in initCurrentProfile from the current time, then overridden by the profile's stored
	 * parts; their date fields feed setRepeatType and the start description.
	 */
	protected Time startTime;
	protected Time endTime;
	protected UiUtils weekdayPresenter;
	/**
	 * Only rows 0 to 2 exist, so setDayTime with a dayIndex of 3 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected int [][]weekdayTimes = new int[3][2]; // hour and minute per time slot

	/**
	 * True between onResume and onPause.
	 */
	protected boolean resumed = false;
	
	/**
	 * Assigned as the last step of onStatusSelected.
	 */
	protected int selectedStatusId = 0;
	
	@Override
	protected boolean initialize(Bundle savedInstanceState) {

		statusesInitialized = false;
		
		firstStart = true;
		is24Hour = false;
		
		use24HourFormat = DateFormat.is24HourFormat(appContext);
		if (Logger.enabled){
			Logger.log(TAG, "is 24 format : " + use24HourFormat);
		}
		
		refreshHandler = new RefreshHandler(this);
		weekdayPresenter = new UiUtils(appContext);
		Intent intent = getIntent();
		// A missing extra gives -1: initCurrentProfile then creates a new profile, or takes the
		// first status of this screen's type.
		int profileId = intent.getIntExtra("profile_id", -1);
		int statusId = intent.getIntExtra("status_id", -1);
		if (Logger.enabled){
			Logger.log(TAG, "initialization profileId="+profileId+" statusId="+statusId+" type="+getStatusType());
		}
		
		// The profile must exist and the views must be bound before selectRepeatMode, which reads
		// the sender type and toggles those views.
		initCurrentProfile(profileId, statusId);
		initUi();
		
		// Decides whether day button times are wrapped, e.g. labels of 4 and 2 characters give 6
		// (no wrap), 5 and 5 give 10 (wrap).
		longLabels = getString(StringResources.from).length()
				+ getString(StringResources.to).length() > 8;

		
		// Both optional sections start hidden; selectRepeatMode then shows the one that matches
		// the profile.
		repeatDataView.setVisibility(View.GONE);
		sendDateView.setVisibility(View.GONE);
		
		repeatDataView.setVisibility(View.GONE);
		
		selectRepeatMode();
		
		if (Logger.enabled){
			Logger.log(TAG, "initialization shown_status_id " + profile.getStatusId());
		}
		
		// initSavedData fills the spinner and duration at once; StatusRestoreRunnable receives the
		// saved bundle 200 ms later.
		if (profile != null){
			initSavedData(profile.getStatusId(), savedInstanceState);
			refreshHandler.postDelayed(new StatusRestoreRunnable(this, savedInstanceState), 200);
		}
		return true;
	}
	
	
	/**
	 * Sender type 2 maps to weekdays when the profile repeats weekly or by days and to by-time
	 * otherwise, type 1 maps to by-date, and any other value to by-time. Setting the mode also
	 * rewrites the sender type, so a profile with type 0 leaves here with type 2.
	 */
	protected void selectRepeatMode() {
		if (profile.getSenderType() == 2){
			if (profile.hasRepeat() || profile.hasRepeatByDays()){				
				setRepeatByVisibility(3);
			} else {
				setRepeatByVisibility(1);
			}
		} else if (profile.getSenderType() == 1){
			setRepeatByVisibility(2);
		} else {
			setRepeatByVisibility(1);
		}
	}


	protected void initCurrentProfile(int profileId, int statusId) {
		if (Logger.enabled){
			Logger.log(TAG, "initCurrentProfile profileId="+profileId+ " statusId="+statusId);
		}
		// startTime and endTime both begin at the current moment.
		long currentTime = System.currentTimeMillis();
		Time endTime = new Time();
		endTime.set(currentTime);
		
		startTime = new Time(endTime);
		
		// For status types 1 and 3 the default end is 7,200,000 ms after now, e.g. 14:30 gives
		// 16:30; other types end where they start.
		if (getStatusType() == 1 || getStatusType() == 3){
			// two hours from now
			endTime.set(System.currentTimeMillis() + 7200000L);
		}
		
		this.endTime = new Time(endTime);
		
		if (profileId >= 0){
			profile = database.getProfile(profileId, false);
		}
		// A missing or unknown profile becomes a new one of this screen's type with start and end
		// hour-minute strings taken from the defaults.
		if (profileId < 0 || profile == null){
			profile = new Profile();
			profile.setStatusType(getStatusType());
			profile.setStartTime(ScheduleUtils.formatHourMinute(startTime.hour, startTime.minute));
			profile.setEndTime(ScheduleUtils.formatHourMinute(this.endTime.hour, this.endTime.minute));
		}
		// Stored parts override the defaults: time parts as [hour, minute], date parts as [day,
		// month, year]; each part that is null keeps the default.
		int []startTimeArr = profile.getStartTimeParts();
		if (startTimeArr != null){
			this.startTime.hour = startTimeArr[0];
			this.startTime.minute = startTimeArr[1];
		}
		int []startDate = profile.getStartDateParts();
		if (startDate != null){
			this.startTime.monthDay = startDate[0];
			this.startTime.month = startDate[1];
			this.startTime.year = startDate[2];
		}
		
		
		int []endTimeArr = profile.getEndTimeParts();
		if (endTimeArr != null){
			this.endTime.hour = endTimeArr[0];
			this.endTime.minute = endTimeArr[1];
		}
		int []endDate = profile.getEndDateParts();
		if (endDate != null){
			this.endTime.monthDay = endDate[0];
			this.endTime.month = endDate[1];
			this.endTime.year = endDate[2];
		}
		if (Logger.enabled){
			Logger.log(TAG, "initCurrentProfile startTime="+this.startTime.format2445()+ " endTime=" + this.endTime.format2445());
		}
		// A given id is used only if its row exists, otherwise the profile keeps whatever status
		// it already had; with no id the first status of this type is chosen, if any.
		if (statusId > -1){
			Status status = database.getStatusTable().getStatus(statusId);
			if (status != null){
				profile.setStatusId(statusId);
				profile.setStatusType(status.getType());
				profile.setStatus(status);
			}
		} else {
			Status status = database.getStatusTable().getFirstStatus(getStatusType());
			if (status != null){
				profile.setStatusId(status.getStatusId());
				profile.setStatusType(status.getType());
				profile.setStatus(status);
			}
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		resumed = true;
		// Returning from another screen reloads the list with the profile's status id, which
		// onActivityResult can have replaced, and posts StatusResumeRunnable after 200 ms.
		if (!firstStart){
			int statusId = profile.getStatusId();
			initSavedData(statusId, null);
			refreshHandler.postDelayed(new StatusResumeRunnable(this, statusId), 200);
		}
		// Runs on every resume, including the first.
		scheduleFirstStartTimeRefresh();
	}



	/**
	 * Seconds are left at zero, so the delay ends at the next whole minute. For example, at
	 * 10:15:42 the delay is about 18 s. Message 1 goes to refreshHandler.
	 */
	protected void scheduleFirstStartTimeRefresh() {
		// refresh the start time description at the beginning of the next minute
		long now = System.currentTimeMillis();
		
		Time nowTime = new Time();
		
		nowTime.set(now);
		
		Time refreshTime = new Time();
		refreshTime.year = nowTime.year;
		refreshTime.month = nowTime.month;
		refreshTime.monthDay = nowTime.monthDay;
		refreshTime.hour = nowTime.hour;
		refreshTime.minute = nowTime.minute+1;
		
		if (Logger.enabled){
			Logger.log(TAG, "runFirstStartTimeShow now "+now+" refresh on "+refreshTime.toMillis(true));
		}
		// Milliseconds left until the next whole minute, as described above.
		long delay = refreshTime.toMillis(true)-now;
		refreshHandler.sendEmptyMessageDelayed(1, delay);
	}

	
	@Override
	protected void onPause(){
		// Clearing firstStart here makes the next onResume reload the statuses.
		firstStart = false;
		resumed = false;
		super.onPause();
	}

	
	protected void initUi(){
		// initLayout must run first, since it binds the views that the listener setup uses.
		initLayout();
		initViews();
		setupButtonListeners();
		setupWeekdayListeners();
	}


	protected void initLayout(){
		// The content view must be set before setupContentView looks up the views.
		setContentView(getLayoutId());

		initToolbarWithIcon(getTitleId(), DrawableRes.ic_home_white, false);

		setupContentView();
		

		// When the app config does not allow adding or deleting statuses, the add and edit icons
		// are hidden.
		if (!AppConfig.canAddDeleteStatuses(appContext)){
			addStatusImage.setVisibility(View.GONE);
			editStatusImage.setVisibility(View.GONE);
		}

		setupRunByListeners();
	}


	
	
	protected void setupContentView() {
		
		// setupButtonListeners tolerates a missing add, edit, save or cancel view; the other views
		// are used without null checks, so the layout must contain them.
		statusSpinner = (CustomSpinner) findViewById(ViewIds.statuses);
		weekdayViews = new TextView[7];
		weekdayViews[0] = (TextView) findViewById(ViewIds.w0_sunday);
		weekdayViews[1] = (TextView) findViewById(ViewIds.w1_monday);
		weekdayViews[2] = (TextView) findViewById(ViewIds.w2_tuesday);
		weekdayViews[3] = (TextView) findViewById(ViewIds.w3_wednesday);
		weekdayViews[4] = (TextView) findViewById(ViewIds.w4_thursday);
		weekdayViews[5] = (TextView) findViewById(ViewIds.w5_friday);
		weekdayViews[6] = (TextView) findViewById(ViewIds.w6_saturday);
		repeatWeeklyCheckBox = (CheckBox) findViewById(ViewIds.repeat_weekly);
		addStatusImage = (ImageView) findViewById(ViewIds.add_status);
		editStatusImage = (ImageView) findViewById(ViewIds.edit_status);
		saveButton = (Button) findViewById(ViewIds.btn_save);
		cancelButton = (Button) findViewById(ViewIds.btn_cancel);		
		startTimeDescription = (TextView) findViewById(ViewIds.start_time_description);
		
		runByTimeRadio = (RadioButton) findViewById(ViewIds.choose_run_by_time);
		runByDateRadio = (RadioButton) findViewById(ViewIds.choose_run_by_date);
		runByWeekdaysRadio = (RadioButton) findViewById(ViewIds.choose_run_by_weekdays);
		
		sendDateView = findViewById(ViewIds.send_date);
		repeatDataView = findViewById(ViewIds.repeat_data);
		runByDateDescriptionView = findViewById(ViewIds.run_by_date_description);
		
	
		
	}
	
	
	protected void setupRunByListeners(){
		runByTimeRadio.setOnClickListener(new RepeatByDateClickListener(this));
		runByDateRadio.setOnClickListener(new RepeatByDayClickListener(this));
		runByWeekdaysRadio.setOnClickListener(new RepeatByWeekClickListener(this));
	}
	
	/**
	 * 1 is by time, 2 by date, 3 weekdays. Only mode 2 shows the date picker and its description,
	 * only mode 3 shows the repeat block, and exactly one radio is checked. Modes 1 and 3 set
	 * repeat type 2, mode 2 sets type 1; any other value changes nothing but still refreshes the
	 * description.
	 */
	protected void setRepeatByVisibility(int repeatBy){
		if (Logger.enabled){
			Logger.log(TAG, "setRepeatByVisibility type="+repeatBy);
		}
		if (repeatBy == 1){ // run by time
			sendDateView.setVisibility(View.GONE);
			runByDateDescriptionView.setVisibility(View.GONE);
			repeatDataView.setVisibility(View.GONE);
			
			runByTimeRadio.setChecked(true);
			runByDateRadio.setChecked(false);
			runByWeekdaysRadio.setChecked(false);
			
			setRepeatType(2);
			
		} else if (repeatBy == 2){ // run by date
			sendDateView.setVisibility(View.VISIBLE);
			runByDateDescriptionView.setVisibility(View.VISIBLE);
			repeatDataView.setVisibility(View.VISIBLE);
			
			// In by-date mode the repeat block ends hidden while the date views stay visible.
			repeatDataView.setVisibility(View.GONE);
			
			runByTimeRadio.setChecked(false);
			runByDateRadio.setChecked(true);
			runByWeekdaysRadio.setChecked(false);
			
			setRepeatType(1);
		} else if (repeatBy == 3){ // on week days
			sendDateView.setVisibility(View.GONE);
			runByDateDescriptionView.setVisibility(View.GONE);
			repeatDataView.setVisibility(View.GONE);
			
			// In weekday mode only the repeat block ends visible.
			repeatDataView.setVisibility(View.VISIBLE);
			
			runByTimeRadio.setChecked(false);
			runByDateRadio.setChecked(false);
			runByWeekdaysRadio.setChecked(true);
			
			setRepeatType(2);
		}
		if (Logger.enabled){
			Logger.log(TAG, "changeRepeatByVisibility profile="+profile.describeProfile());
		}
		updateStartStatusDescription();
	}

	

	/**
	 * Each listener gets the same index as its view, so a click on view i refers to day i.
	 */
	protected void setupWeekdayListeners() { 
		weekdayViews[0].setOnClickListener(new DayClickListener(this, 0));
		weekdayViews[1].setOnClickListener(new DayClickListener(this, 1));
		weekdayViews[2].setOnClickListener(new DayClickListener(this, 2));
		weekdayViews[3].setOnClickListener(new DayClickListener(this, 3));
		weekdayViews[4].setOnClickListener(new DayClickListener(this, 4));
		weekdayViews[5].setOnClickListener(new DayClickListener(this, 5));
		weekdayViews[6].setOnClickListener(new DayClickListener(this, 6));
		repeatWeeklyCheckBox.setOnCheckedChangeListener(new StatusActiveCheckListener(this));
	}
	
	

	


	/**
	 * Type 2 sets sender type 2 and removes both dates, so the profile runs on times or weekdays
	 * only. Type 1 sets sender type 1, stores start and end as day, month and year from startTime
	 * and endTime (month is the zero-based Time month, passed unchanged), and clears the weekday
	 * repeats. Any other value is ignored.
	 */
	protected void setRepeatType(int repeatType) {
		if (Logger.enabled){
			Logger.log(TAG, "setRepeatType type="+repeatType);
		}
		if (repeatType == 2){ // by time or on week days, no dates
			profile.setSenderType(2);
			profile.setStartDate(null);
			profile.setEndDate(null);
		} else if (repeatType == 1){ // by date
			profile.setSenderType(1);
			profile.setStartDate(ScheduleUtils.formatHourMinuteSecond(startTime.monthDay, startTime.month, startTime.year));
			profile.setEndDate(ScheduleUtils.formatHourMinuteSecond(endTime.monthDay, endTime.month, endTime.year));
			clearWeekdays();
		}
	}
	
	/**
	 * Clears the weekly flag and all seven repeat days, then redraws the day views and checkbox to
	 * match.
	 */
	protected void clearWeekdays(){
		profile.setRepeatWeekly(false);
		profile.setRepeatDays(false, false, false, false, false, false, false);
		updateWeekdayViews();
	}

	protected void setupButtonListeners() {
		// Each view is checked for null, so a layout may omit any of these four.
		if (addStatusImage != null){
			addStatusImage.setOnClickListener(new StatusClearDateClickListener(this));
		}
		if (editStatusImage != null){
			editStatusImage.setOnClickListener(new StatusResetClickListener(this));
		}
		if (saveButton != null){
			saveButton.setOnClickListener(new StatusOpenClickListener(this));
		}
		if (cancelButton != null){
			cancelButton.setOnClickListener(new StatusCloseClickListener(this));
		}
	}

	/**
	 * The editor class depends on the status type; request code 10 is the one onActivityResult
	 * handles.
	 */
	protected void openEditStatus(int statusId, boolean openAdd) {
		Class clazz = CallsAutoresponderApplication.getEditStatusActivityClass(getStatusType());
		Intent intent = new Intent(appContext, clazz);
		intent.putExtra("open_add", openAdd);
		intent.putExtra("status_id", statusId);
		intent.putExtra("status_type", getStatusType());
		if (Logger.enabled){
			Logger.log(TAG, "open edit status for status id "+statusId);
		}
		startActivityForResult(intent, 10);
		
	}

	/**
	 * Returns false and shows a dialog or defers to the subclass when saving must stop. Checks run
	 * in order: a status is selected, its message has content, then isStatusValid; only then is
	 * the profile saved.
	 */
	protected boolean trySaveStatus() {
		// With no spinner position 0 is used, so the first check passes.
		int selectedPosition = statusSpinner == null ? 0 : statusSpinner.getSelectedItemPosition();
		
		if (Logger.enabled){
			Logger.log(TAG, "## set selectedPosition " +selectedPosition);
		}
		// Spinner returns -1 when nothing is selected, e.g. with an empty list; dialog 63 then
		// offers to add a status.
		if (selectedPosition < 0){
			// The dialog is skipped while the activity is finishing.
			if (!activity.isFinishing()){
				MessageDialog.newInstanceWithTwoButtons(63, StringResources.warning, StringResources.no_status_error_msg,
						StringResources.btn_go_add_status, 0).show(getSupportFragmentManager(),
						"alertdialog");
			}
			return false;
		} else {
			// The status comes from the profile, set by onStatusSelected or initCurrentState, not
			// read from the spinner here.
			Status currentStatus = profile.getStatus();
			
			if (Logger.enabled){
				Logger.log(TAG, "## set shown_status_id " +currentStatus.getStatusId());
			}
			
			/*
			 * Проверим, есть ли данные в шаблоне.
			 */
			Message message = database.getMessageTable().getMessage(currentStatus.getMessageId());
			ArrayList<Attachment> attachments = database.getAttachmentTable().getAttachments(currentStatus.getMessageId());
			// For every type but 4, a missing message row fails, and so does empty text with no
			// attachments; e.g. empty text plus one attachment passes, while a missing row fails
			// whatever the attachments.
			if (getStatusType() != 4 && (message == null || TextUtils.isEmpty(message.getText()) && (attachments == null || attachments.isEmpty()))){
				if (!activity.isFinishing()){
					MessageDialog.newInstanceWithTwoButtons(64, 
							StringResources.warning, StringResources.set_status_empty_message, StringResources.btn_edit, 0).show(getSupportFragmentManager(),
							"alertdialog");
				}
				return false;
			}
			
			// Non-type-2 profiles get their start date rewritten from startTime right before
			// saving; type 2 keeps the null dates set by setRepeatType.
			if (profile.getSenderType() != 2){
				profile.setStartDate(ScheduleUtils.formatHourMinuteSecond(startTime.monthDay, startTime.month, startTime.year));
			}
			
			// A false result from the subclass stops the save with nothing stored.
			if (!isStatusValid(currentStatus)) return false;
			
			sendTrackEvent("ui_action", "button_press", "set_status");
			
			saveProfile();
		}
		
		return true;
	}


	/**
	 * Does nothing without a status; otherwise stores the profile, starts a refresh for its
	 * profile id and records the run mode.
	 */
	protected void saveProfile() {
		Status status = profile.getStatus();
		if (status == null) return;
		if (Logger.enabled){
			Logger.log(TAG, "saveProfile "+status.getName()+" type "+status.getType());
		}
		database.getProfileTable().updateProfile(appContext, profile);
		StatusHandlerUtils.startRefreshProfile(false, appContext, profile.getProfileId());
		sendTrackEvent("ui_action", "set_status_time", getRunTypeLabel(status.getType()));
	}
	/**
	 * The label comes from whichever radio is checked, and is empty when none is.
	 */
	private String getRunTypeLabel(int statusType){
		if (runByTimeRadio.isChecked()){
			return "by_tyme";
		} else if (runByDateRadio.isChecked()){
			return "by_date";
		} else if (runByWeekdaysRadio.isChecked()){
			return "by_week_days";
		}
		return "";
	}


	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		
		if (Logger.enabled){
			Logger.log(TAG, "onSaveInstanceState status_id "+profile.getStatusId()+" turn on "+turnedOn);
		}
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (Logger.enabled){
			Logger.log(TAG, "onActivityResult  requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
		}

		// Code 10 comes from both the add and the edit screen; any result code with data counts,
		// and a missing extra keeps the current id. onResume then reloads with this id.
		if (requestCode == 10 && data != null) {
			int statusId = data.getIntExtra("status_id", profile.getStatusId());
			profile.setStatusId(statusId);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Id -1 opens the editor for a new status; nothing happens when no editor class exists for
	 * this type.
	 */
	protected void openAddStatus() {
		Class clazz = CallsAutoresponderApplication.getEditStatusActivityClass(getStatusType());
		if (clazz != null){
			Intent intent = new Intent(appContext, clazz);
			intent.putExtra("status_id", -1);
			intent.putExtra("status_type", getStatusType());
			startActivityForResult(intent, 10);
		}
	}

	

	
	/**
	 * The list is rebuilt first so getStatusById can find the status for initDuration; an id not
	 * in the list passes null.
	 */
	protected void initSavedData(int statusId, Bundle savedInstanceState) {
		if (Logger.enabled){
			Logger.log(TAG, "initSavedData status_id="+statusId);
		}
		initStatuses(statusId, savedInstanceState);
		initDuration(getStatusById(statusId), savedInstanceState);
		
	}
	
	/**
	 * Loads statuses of this screen's type into a new adapter each call. The result is the
	 * bundle's "current_state" int, or 0 if absent, when a bundle is given, otherwise the passed
	 * id.
	 */
	protected int initStatuses(int statusId, Bundle savedInstanceState) {
		if (Logger.enabled){
			Logger.log(TAG, "initStatuses status_id "+statusId+" type="+getStatusType());
		}
		ArrayList<Status> statuses = loadStatuses();
		statusAdapter = new ArrayAdapter<Status>(this, android.R.layout.simple_spinner_item, statuses);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Without a spinner the adapter is still built, so lookups by id keep working, but no
		// listeners are attached.
		if (statusSpinner == null){
			if (Logger.enabled){
				Logger.warn(TAG, "initStatuses for NULL Custom Spinner.");
			}
			return statusId;
		}
		
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setOnItemSelectedListener(this);
		statusSpinner.setOnEmptyClickListener(this);
		
		// An unknown id, or an empty list, selects position 0.
		int selectedPosition = findStatusPosition(statuses, statusId);
		if (Logger.enabled){
			Logger.log(TAG, "## selectedPosition " +selectedPosition);
		}
		// A changed selection can trigger onItemSelected, which sets the profile's status through
		// onStatusSelected.
		statusSpinner.setSelection(selectedPosition);
		statusAdapter.notifyDataSetChanged();
		return savedInstanceState != null ? savedInstanceState.getInt("current_state", 0) : statusId;
		
	}

	protected ArrayList<Status> loadStatuses() {
		return database.getStatusTable().getStatuses(getStatusType());
	}

	/**
	 * Linear search that returns 0 when the id is absent, unlike getStatusPosition, which returns
	 * -1.
	 */
	protected int findStatusPosition(ArrayList<Status> statuses, int statusId) {
		for (int i=0; i<statuses.size(); i++){
			Status status = statuses.get(i);
			if (status.getStatusId() == statusId){
				return i;
			}
		}
		return 0;
	}
	
	
	
	protected void initCurrentState(int statusId, Bundle savedInstanceState) {
		
		if (Logger.enabled){
			Logger.log(TAG, "initCurrentState status_id "+statusId);
		}
		
		// With no statuses, initialization is marked done and dialog 63 offers to add one.
		if (statusAdapter.isEmpty()){ 
			statusesInitialized = true;
			
			MessageDialog.newInstanceWithTwoButtons(63, StringResources.warning, StringResources.no_status_error_msg,
					StringResources.btn_go_add_status, 0).show(getSupportFragmentManager(),
					"alertdialog");
			return;
		}
		
		setCurrentStatusSelection(statusId);
		// The spinner's position, or 0 when it is missing or unselected, picks the item that
		// becomes the profile's status.
		int selectedPosition = statusSpinner == null ? 0 : statusSpinner.getSelectedItemPosition();
		if (selectedPosition < 0){
			selectedPosition = 0;
		}
		profile.setStatus(statusAdapter.getItem(selectedPosition));
		
		// Falls back to the first item when the selected item is null.
		if (profile.getStatus() == null){
			profile.setStatus(statusAdapter.getItem(0));
		}
		
		statusesInitialized = true;

		
	}

	
	@Override
	protected void onPositiveDialogClick(int dialogId) {
		if (Logger.enabled){
			Logger.log(TAG, "doPositiveClick id="+dialogId);
		}
		// 63 opens a new status, 64 and 65 both edit the profile's current status, and any other
		// id goes to the base class.
		switch (dialogId) {
		case 63: 
			openAddStatus();
			break;
		case 64: {
			openEditStatus(profile.getStatusId(), false);
		}
			break;
		case 65: {
			openEditStatus(profile.getStatusId(), false);
		}
			break;
		default: super.onPositiveDialogClick(dialogId);
			
		}
	}

	protected void setCurrentStatusSelection(int statusId) {
		if (Logger.enabled){
			Logger.log(TAG, "setCurrentStatusSelection for status_id"+statusId);
		}
		// An id not in the adapter leaves the spinner selection unchanged.
		int position = getStatusPosition(statusId);
		if (statusSpinner != null){
			
			if (position >= 0){
				if (Logger.enabled){
					Logger.log(TAG, "## setCurrentStatusSelection selectedPosition "+position);
				}
				statusSpinner.setSelection(position);
			}
		}
	}


	protected int getStatusPosition(int statusId) {
		for (int i=0; i<statusAdapter.getCount(); i++){
			Status st = statusAdapter.getItem(i);
			if (st.getStatusId() == statusId){
				if (Logger.enabled){
					Logger.log(TAG, "getPosition return "+i+" for status id "+statusId);
				}
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Returns null before initStatuses has built the adapter or when the id is not listed.
	 * initDuration can therefore receive null.
	 */
	protected Status getStatusById(int statusId){
		if (statusAdapter == null) return null;
		for (int i=0; i<statusAdapter.getCount(); i++){
			Status st = statusAdapter.getItem(i);
			if (st.getStatusId() == statusId){
				if (Logger.enabled){
					Logger.log(TAG, "getPosition return "+i+" for status id "+statusId);
				}
				return st;
			}
		}
		return null;
	}
	

	protected abstract void onTimeSet(int dayIndex, int dayHour, int dayMinute);



	protected abstract void onDateSet(int index, int year, int month, int day);

	/**
	 * Stores the time in row dayIndex and redraws that row's button.
	 */
	protected void setDayTime(int dayIndex, int newHour, int newMinute) {
		weekdayTimes[dayIndex][0] = newHour;
		weekdayTimes[dayIndex][1] = newMinute;
		updateDayButtonText(dayIndex);

	}

	protected void updateWeekdayViews() {
		for (int i=0; i<7; i++){
			boolean selected = profile.isRepeatDay(i);
			weekdayPresenter.setDayView(weekdayViews, i, selected, false);
		}
		// setChecked can fire StatusActiveCheckListener when the state changes.
		repeatWeeklyCheckBox.setChecked(profile.isRepeatWeekly());
		
	}
	
	protected void updateDayButtonText(int dayIndex) {
		String dayTimes = formatTime(weekdayTimes[dayIndex][0], weekdayTimes[dayIndex][1]);
		// A time text longer than 9 characters, or any text when longLabels is true, has each
		// space replaced by AppConfig.newline; e.g. a 10-character text with one space is split at
		// that space.
		if ((longLabels || dayTimes.length() > 9)){
			dayTimes = dayTimes.replace(" ", AppConfig.newline);
		}
		dayButtons[dayIndex].setText(dayTimes);
	}

	protected String formatTime(int hour, int minute) {
		return ScheduleUtils.formatTime(hour, minute, use24HourFormat);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Exceptions from the status switch are logged and not rethrown from the selection
		// callback.
		try {
			if (Logger.enabled){
				Logger.log(TAG, "SetStatus.onItemSelected position "+position+" id "+id+" was current_status_id " +profile.getStatusId());
			}
			
			onStatusSelected(statusAdapter.getItem(position));
				
			if (Logger.enabled){
				Logger.log(TAG, "SetStatus.onItemSelected set status_id " +selectedStatusId);
			}
		} catch (Exception ex){
			if (Logger.enabled){
				Logger.log(TAG, "SetStatus.onItemSelected exception="+ex.getMessage(), ex);
			}
		}
		
	}
	
	
	@Override
	public void onEmptyClick(View v) {
		// Dialog 63 is the id that onPositiveDialogClick maps to openAddStatus.
		showDialog(63);
	}
	
	/**
	 * Receives null status when the id is not in the list, and a null bundle on selection changes
	 * and resumes.
	 */
	protected abstract void initDuration(Status status, Bundle savedInstanceState);
	
	/**
	 * The profile gets the status first, because initDuration and the description read it.
	 * selectedStatusId is set last, so it keeps the old value if an earlier step throws.
	 */
	private void onStatusSelected(Status selectedStatus) {
		// The profile gets the status first, because initDuration and the description read it from
		// the profile.
		profile.setStatus(selectedStatus);

		initDuration(selectedStatus, null);
		

		updateStartStatusDescription();

		selectedStatusId = selectedStatus.getStatusId();
	}
	
	
	protected void updateStartStatusDescription(){
		// Changes below go to p, the Profile built from profile; the -1 check and sender type
		// check read profile itself.
		Profile p = new Profile(profile);
		if (profile.getStatusId() == -1) return;
		
		// Sender type three shows an empty description and skips the schedule calculation.
		if (profile.isSenderTypeThree()) {
			startTimeDescription.setText("");
			return;
		}
		
		// p gets the on-screen start and end times and loses its dates before the run days are
		// computed.
		p.setStartFromTime(startTime);
		p.setEndFromTime(endTime);
		
		clearProfileDates(p);
		
		if (Logger.enabled){
			Logger.log(TAG, "initStartStatusDescription for "+p.describeProfile());
		}
		long current = System.currentTimeMillis();

		applyRunTime(current, p);

		StringBuilder sb = new StringBuilder();
		// Result 0 means running now, 1 a future start with the built text inserted for %s, -1 a
		// start in the past; any other result shows an empty text.
		int result = ScheduleUtils.appendStartInString(this, sb, 
				p, true, current);
		String description = "";
		switch (result){
		case 0: description = getString(StringResources.status_run_now); break;
		case 1: description = getString(StringResources.status_will_run_in).replace("%s", sb.toString()); break;
		case -1: description = getString(StringResources.status_run_in_past); break;
		}

		if (Logger.enabled){
			Logger.log(TAG, "initStartStatusDescription description="+description);
		}
		startTimeDescription.setText(description);
		startTimeDescription.setVisibility(View.VISIBLE);
	}


	/**
	 * For sender types other than 1, getCorrectStartAndEndDays runs on the current time, its
	 * element 0 is passed to a second call, and that result is set on p.
	 */
	protected void applyRunTime(long current, Profile p) {
		if (profile.getSenderType() != 1){
			ScheduleUtils.setStartEndDaysToProfile(p, ScheduleUtils.getCorrectStartAndEndDays(p, ScheduleUtils.getCorrectStartAndEndDays(p, current)[0]));
		}
	}


	protected void clearProfileDates(Profile p) {
		p.setStartDate(null);
		p.setEndDate(null);
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (Logger.enabled){
			Logger.log(TAG, "SetStatus.onNothingSelected ");
		}
	}
	
	@Override
	protected void onDestroy() {
		if (Logger.enabled){
			Logger.log(TAG, "onDestroy");
		}
		refreshHandler = null;
		super.onDestroy();
	}
	
	protected abstract int getTitleId();

	/**
	 * A false result makes trySaveStatus stop before saving.
	 */
	protected abstract boolean isStatusValid(Status status);

	protected abstract void initViews();

	/**
	 * Empty hook that subclasses may override.
	 */
	protected void showDate() {
		
	}

	protected abstract int getLayoutId();

	/**
	 * Selects the status list and editor class; types 1 and 3 get a two-hour default end, and type
	 * 4 skips the empty-message check.
	 */
	protected abstract int getStatusType();

	/**
	 * Empty hook that subclasses may override.
	 */
	protected void onPickerButtonClick(int dayIndex) {
		
	}
	
}

/*
 * Fills each row of the profile list from a database cursor. newView inflates a row once and
 * caches its child views in a ProfileViewHolder stored as the view's tag. bindView runs for every
 * row shown, recycled ones included: it loads the Profile at the cursor's row, picks one of three
 * binders by status type to fill time, date and settings views, then sets name, alarm, repeat and
 * switch state. It also starts progress polling for sending profiles and attaches fresh listeners
 * that call back into the fragment and its host.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class ProfileCursorAdapter extends CursorAdapter {

    final ProfileFragment fragment;

    /**
     * The cursor starts null and auto-requery is off, so the list stays empty until a cursor is
     * swapped in, and getItem returns null until then.
     */
    public ProfileCursorAdapter(ProfileFragment fragment, Context context) {
        super(context, null, false);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes.profile_item, parent, false);
        ProfileViewHolder holder = new ProfileViewHolder(fragment);
        holder.rootView = view;
        holder.settingsButton = (ImageView) view.findViewById(ViewIds.profile_settings);
        holder.alarmIcon = (ImageView) view.findViewById(ViewIds.has_alarm);
        holder.statusEditButton = (ImageView) view.findViewById(ViewIds.edit_status);
        holder.editTimeButton = (ImageView) view.findViewById(ViewIds.edit_time);
        holder.statusNameView = (TextView) view.findViewById(ViewIds.status_name);
        holder.timeView = (TextView) view.findViewById(ViewIds.time);
        holder.dateView = (TextView) view.findViewById(ViewIds.date);
        holder.repeatLayout = view.findViewById(ViewIds.repeat_data);
        // Index 0 is Sunday through 6 for Saturday; bindView hands the array to bindRepeatDays in
        // that order.
        holder.dayViews = new TextView[7];
        holder.dayViews[0] = (TextView) view.findViewById(ViewIds.w0_sunday);
        holder.dayViews[1] = (TextView) view.findViewById(ViewIds.w1_monday);
        holder.dayViews[2] = (TextView) view.findViewById(ViewIds.w2_tuesday);
        holder.dayViews[3] = (TextView) view.findViewById(ViewIds.w3_wednesday);
        holder.dayViews[4] = (TextView) view.findViewById(ViewIds.w4_thursday);
        holder.dayViews[5] = (TextView) view.findViewById(ViewIds.w5_friday);
        holder.dayViews[6] = (TextView) view.findViewById(ViewIds.w6_saturday);
        holder.repeatIcon = (ImageView) view.findViewById(ViewIds.repeat_weekly_img);
        holder.progressBar = (ProgressBar) view.findViewById(ViewIds.sending_progress);
        // Called once all row fields are set; bindView later reads deleteCheckBox, which belongs
        // to the CheckBoxViewHolder base.
        holder.bindViews(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ProfileViewHolder holder = (ProfileViewHolder) view.getTag();
        boolean showExtras;
        Profile profile = fragment.profileDb.loadProfile(cursor, false);
        int position = cursor.getPosition();
        Status status = profile.getStatus();
        // Without a status or a host nothing below runs, so a recycled row keeps what its previous
        // binding showed.
        if (status != null && fragment.host != null) {
            boolean isWorking = profile.isWorkingNow();
            if (Logger.enabled) {
                Logger.log("ProfileFragment", "bindView for profileId=" + profile.getProfileId() + " isWorking=" + isWorking);
            }
            fragment.setGreyBackground(holder.rootView, isWorking);
            final SwitchCompat switchButton = (SwitchCompat) holder.rootView.findViewById(ViewIds.switchbutton);
            int[] startTime = profile.getStartTimeParts();
            int[] endTime = profile.getEndTimeParts();
            int[] startDate = profile.getStartDateParts();
            int[] endDate = profile.getEndDateParts();
            int sendType = status.getType();
            if (Logger.enabled) {
                Logger.log("ProfileFragment", "Profile=" + profile.describeProfile());
            }
            if (Logger.enabled) {
                Logger.log("ProfileFragment", "Profile STATUS=" + profile.getStatus().describeStatus() + " sendType=" + sendType);
            }
            // Deletion is offered only to profiles that are neither default nor working now; for
            // all others the delete views are hidden.
            if (!profile.isDefault() && !profile.isWorkingNow()) {
                if (fragment.host.bindDeleteItem(position, holder)) {
                    // The cast makes the boxed key a Long; an Integer key never equals a Long, so
                    // contains would miss if the ids are held as Longs.
                    boolean checked = fragment.host.selectedItemIds.contains((long) profile.getProfileId());
                    holder.deleteCheckBox.setChecked(checked);
                }
            } else {
                fragment.host.hideDeleteViews(holder);
            }
            // Type 2 goes to bindSingleStatus, type 3 to bindCombinedStatus, and every other type
            // to bindDefaultStatus. Each binder starts from true and returns whether the repeat
            // row may show.
            if (sendType == 2) {
                showExtras = bindSingleStatus(holder, profile, startTime, startDate, true);
            } else if (sendType == 3) {
                showExtras = bindCombinedStatus(holder, profile, startTime, endTime, startDate, endDate, sendType, true);
            } else {
                showExtras = bindDefaultStatus(holder, profile, startTime, endTime, startDate, endDate, sendType, true);
            }
            // The alarm icon shows only when all four hold: the type is not 2,
            // AppConfig.canSetAlarm is true, the profile has an alarm, and it is not the default.
            if (sendType == 2 || !AppConfig.canSetAlarm(fragment.context) || !profile.hasAlarm() || profile.isDefault()) {
                holder.alarmIcon.setVisibility(View.GONE);
            } else {
                holder.alarmIcon.setVisibility(View.VISIBLE);
            }
            if (profile.isDefault()) {
                String statusName = profile.getStatus().getName();
                // With a template of "%s (default)" and the status name "Busy", the row reads
                // "Busy (default)"; replace swaps every %s.
                String defaultStatusName = fragment.getString(StringResources.defaul_status_name).replace("%s", statusName);
                holder.statusNameView.setText(defaultStatusName);
                holder.repeatLayout.setVisibility(View.GONE);
            } else {
                holder.statusNameView.setText(fragment.getProfileName(profile));
                holder.repeatLayout.setVisibility(showExtras ? View.VISIBLE : View.GONE);
            }
            holder.statusNameView.setVisibility(fragment.getExtraCount());
            if (profile.hasRepeat()) {
                holder.repeatIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift between repeating and non-repeating profiles.
                holder.repeatIcon.setVisibility(View.INVISIBLE);
            }
            // This runs before the listeners below are replaced, so on a recycled row the previous
            // bind's ProfileCheckedListener receives the change. That listener calls turnProfile
            // only if a touch has set pending.
            switchButton.setChecked(profile.isActiveNow());
            if (!profile.isDefault()) {
                fragment.profileStore.bindRepeatDays(profile, null, holder.dayViews, isWorking);
            }
            // Only a type 2 profile that is working now polls. The task tags the bar with this
            // position and profile id, and tasks started for an earlier row on a recycled bar stop
            // once the tag no longer matches.
            if (sendType == 2 && profile.isWorkingNow()) {
                if (Logger.enabled) {
                    Logger.log("ProfileFragment", "add progress gauge profile id=" + profile.getProfileId());
                }
                holder.progressBar.setVisibility(View.VISIBLE);
                ProgressBarUpdateTask task = new ProgressBarUpdateTask(fragment, holder.progressBar, position, profile.getProfileId());
                task.execute();
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            // handle button click
            switchButton.setOnTouchListener(new ProfileTouchListener(this));
            // Fresh listeners are made on every bind so each captures the profile now shown. The
            // touch listener raises pending before the switch reports the change, which is how a
            // user flip is told apart from setChecked.
            switchButton.setOnCheckedChangeListener(new ProfileCheckedListener(this, profile, switchButton));
            holder.statusEditButton.setOnClickListener(new ProfileSendListener(this, profile));
            holder.editTimeButton.setEnabled(!profile.isWorkingNow());
            holder.editTimeButton.setOnClickListener(new ProfileEditListener(this, profile));
        }
    }

    /**
     * Fills time and date for type 3 statuses and hides the settings button. For example, start
     * {9,30} and end {17,0} give formatTime(9,30) + " - " + formatTime(17,0); with only an end
     * time the text starts with " - ".
     */
    private boolean bindCombinedStatus(ProfileViewHolder holder, Profile profile, int[] startTime, int[] endTime, int[] startDate, int[] endDate, int sendType, boolean showExtraContainer) {
        holder.settingsButton.setVisibility(View.GONE);
        boolean showExtras = false;
        // When isSenderTypeThree is true, time and date are both hidden and false is returned, so
        // the repeat row stays hidden.
        if (!profile.isSenderTypeThree()) {
            holder.timeView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if (startTime != null) {
                sb.append(ScheduleUtils.formatTime(startTime[0], startTime[1], fragment.is24Hour));
            }
            if (endTime != null) {
                sb.append(" - " + ScheduleUtils.formatTime(endTime[0], endTime[1], fragment.is24Hour));
            }
            // Sender type 1 shows the date range and returns false. Type 2 keeps the caller's flag
            // only for weekly or by-day repeats. Any other sender type keeps the flag.
            if (profile.getSenderType() == 1) {
                holder.dateView.setText(ScheduleUtils.formatDateRange(startDate, endDate));
                holder.dateView.setVisibility(View.VISIBLE);
            } else if (profile.getSenderType() == 2) {
                holder.dateView.setVisibility(View.GONE);
                if (profile.isRepeatWeekly() || profile.hasRepeatByDays()) {
                    showExtras = showExtraContainer;
                }
            } else {
                showExtras = showExtraContainer;
            }
            holder.timeView.setText(sb.toString());
        } else {
            holder.timeView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
        }
        return showExtras;
    }

    /**
     * Shows the settings button and, for non-default profiles, the time range. A default profile
     * hides time and date and returns the flag unchanged; bindView hides its repeat row anyway.
     */
    private boolean bindDefaultStatus(ProfileViewHolder holder, Profile profile, int[] startTime, int[] endTime, int[] startDate, int[] endDate, int sendType, boolean showExtraContainer) {
        holder.settingsButton.setVisibility(View.VISIBLE);
        if (!profile.isDefault()) {
            holder.timeView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if (startTime != null) {
                sb.append(ScheduleUtils.formatTime(startTime[0], startTime[1], fragment.is24Hour));
            }
            if (endTime != null) {
                sb.append(" - " + ScheduleUtils.formatTime(endTime[0], endTime[1], fragment.is24Hour));
            }
            // As in bindCombinedStatus for sender types 1 and 2, but any other sender type returns
            // true and leaves dateView's visibility as a previous binding left it.
            if (profile.getSenderType() == 1) {
                holder.dateView.setText(ScheduleUtils.formatDateRange(startDate, endDate));
                holder.dateView.setVisibility(View.VISIBLE);
                showExtraContainer = false;
            } else if (profile.getSenderType() == 2) {
                holder.dateView.setVisibility(View.GONE);
                if (!profile.isRepeatWeekly() && !profile.hasRepeatByDays()) {
                    showExtraContainer = false;
                }
            }
            holder.timeView.setText(sb.toString());
        } else {
            holder.timeView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
        }
        // Attached on every path, default profiles included, because only this binder shows the
        // settings button.
        holder.settingsButton.setOnClickListener(new ProfileSettingsListener(this, profile));
        return showExtraContainer;
    }

    /**
     * Fills the one-time layout for type 2 statuses. startTime must be non-null, and startDate too
     * for sender type 1. Sender type 1 gives formatTime(h,m) + " - " + formatShortLocalDate(...),
     * and shows the repeat row only for monthly or yearly repeats.
     */
    private boolean bindSingleStatus(ProfileViewHolder holder, Profile profile, int[] startTime, int[] startDate, boolean showExtras) {
        holder.settingsButton.setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        sb.append(ScheduleUtils.formatTime(startTime[0], startTime[1], fragment.is24Hour));
        if (profile.getSenderType() == 1) {
            sb.append(" - ");
            sb.append(ScheduleUtils.formatShortLocalDate(startDate[0], startDate[1], startDate[2]));
            if (!profile.isRepeatMonthly() && !profile.isRepeatYearly()) {
                showExtras = false;
            }
        } else if (profile.getSenderType() == 2 && !profile.isRepeatWeekly() && !profile.hasRepeatByDays()) {
            showExtras = false;
        }
        holder.timeView.setText(sb.toString());
        holder.timeView.setVisibility(View.VISIBLE);
        holder.dateView.setVisibility(View.GONE);
        return showExtras;
    }

    /**
     * Moves the adapter's cursor to position and loads the profile with true. Any exception,
     * including one from a null cursor, is logged and turned into null.
     */
    @Override
    public Object getItem(int position) {
        try {
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            return fragment.profileDb.loadProfile(cursor, true);
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.logError("ProfileFragment", e.getMessage());
            }
        }
        return null;
    }

}

/*
 * Shows a short status for the active profile: its name, the number of sent responses and the
 * remaining responder time. If StatusHandlerUtils reports no current profile (-1), initialize
 * hands off to handleNoCurrentStatus and returns false. Otherwise it loads the status, reads
 * responder_end_time from SettingsHandler, queues message 1 on a ShortStatusHandler one minute
 * ahead, and wires the three buttons. updateDurationText recomputes the duration from
 * responderEndTime and runs on every resume. The resumed flag tracks whether the screen is in the
 * foreground.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.StatusHandlerUtils;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.files.ScheduleUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class ShortStatus extends BaseActivity {

    /**
     * Kept as a field because updateDurationText writes it after initialize has returned.
     */
    private TextView durationText;
    Handler refreshHandler;

    /**
     * Stays -1 until initialize reads the setting, and -1 is also the default when the setting is
     * absent.
     */
    long responderEndTime = - 1;
    protected boolean resumed = false;

    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        if (Logger.enabled) Logger.log("ShortStatus", "initialization");

        setContentView(LayoutRes.short_status);
        TextView nameView = (TextView) findViewById(ViewIds.status_name);

        durationText = (TextView) findViewById(ViewIds.time_duration);
        ImageView durationImg = (ImageView) findViewById(ViewIds.duration_img);
        TextView durationTextView = (TextView) findViewById(ViewIds.duration_text);
        TextView messagesCountView = (TextView) findViewById(ViewIds.messages_count);

        Button offButton = (Button) findViewById(ViewIds.btn_off);
        Button stopAllButton = (Button) findViewById(ViewIds.btn_app);
        Button cancelButton = (Button) findViewById(ViewIds.btn_cancel);

        int currentProfileId = StatusHandlerUtils.getCurrentProfileId(appContext);

        // no active profile: nothing to show
        if (currentProfileId == -1) {
            CallsAutoresponderApplication.handleNoCurrentStatus(appContext);
            return false;
        }

        // The handler is created only after the profile check, so on the early return
        // refreshHandler stays null and no delayed message is queued.
        refreshHandler = new ShortStatusHandler(this);

        Status curStatus = database.getProfile(currentProfileId, false).getStatus();
        // The "%s" in the widget_status string is replaced with the status name.
        nameView.setText(getString(StringResources.widget_status).replace("%s", curStatus.getName()));

        SettingsHandler settings = SettingsHandler.getInstance(appContext);
        // updateDurationText turns this end time into the shown duration.
        responderEndTime = settings.getLong("responder_end_time", -1);

        // Message 1 is delivered after 60000 ms, i.e. one minute.
        refreshHandler.sendEmptyMessageDelayed(1, 60000);

        int responseCount = StatusHandlerUtils.getRespondCounter(appContext);
        messagesCountView.setText(getString(StringResources.sent_messages_count_txt).replace("%s", String.valueOf(responseCount)));

        // The off button's listener receives the current profile id, so it acts on the profile
        // shown here.
        offButton.setOnClickListener(new ShortStatusDismissListener(this, currentProfileId));
        stopAllButton.setOnClickListener(new ShortStatusConfirmListener(this));
        cancelButton.setOnClickListener(new ShortStatusCloseListener(this));

        return true;
    }

    public void updateDurationText() {
        // If getDurationString returns null, the previous text stays on screen.
        String durationString = ScheduleUtils.getDurationString(this, responderEndTime);
        if (durationString != null)
            durationText.setText(durationString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the duration is refreshed. onPause clears it before calling the
        // parent.
        resumed = true;
        updateDurationText();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared before super.onDestroy(), so code reading refreshHandler after
        // destruction sees null.
        refreshHandler = null;
        super.onDestroy();
    }


}

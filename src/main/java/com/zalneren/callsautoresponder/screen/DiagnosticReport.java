/*
 * Report request screen for a diagnostic run. It reads six step results from the launching intent
 * and appends the titles of failed steps to the request text. After sending, it can also queue a
 * job to upload all stored logs. A local receiver for the server-request-finish broadcast is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.callsautoresponder.service.ServerRequestService;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.StringResources;

public class DiagnosticReport extends Request {

    /**
     * A missing extra reads as false, so that step counts as failed and its title is listed.
     */
    private boolean[] stepResults = new boolean[6];

    private UploadLogsStateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        for(int i=0; i<6; i++) {
            // Keys run from result_step_0 to result_step_5 and use the same index as
            // Diagnostic.stepTitles.
            stepResults[i] = intent.getBooleanExtra("result_step_" + i, false);
        }

        IntentFilter filter = new IntentFilter("com.zalneren.callsautoresponder.SERVER_REQUEST_FINISH");
        receiver = new UploadLogsStateReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void initRequestType() {
        this.requestType = 4;
    }

    @Override
    protected void bindHeader(TextView textView, ImageView imageView,Integer imageRes) {

        // Reassigning imageRes changes only the local parameter. Only the text and the icon are
        // applied to the views.
        imageRes = DrawableRes.ic_menu_bug_report;
        int titleId = StringResources.diagnostic_sent_title;
        int textId =  StringResources.diagnostic_sent_text;
        textView.setText(textId);
        imageView.setImageResource(imageRes);
    }

    @Override
    protected void appendExtraInfo(StringBuilder builder){
        // append  problematic steps
        builder.append(" ");
        builder.append("Following diagnostic tests is failed:");
        // Example: results {true, true, false, true, false, true} append the titles of step 3 and
        // step 5.
        for(int i=0; i<6; i++) {
            if (!stepResults[i]) {
                builder.append(" ");
                builder.append(Diagnostic.stepTitles[i]);
            }
        }
    }

    /** The logs stored in debug mode go with the report (all_logs to log2.php); the receiver hears the end. */
    @Override
    protected void sendRequest() {
        super.sendRequest();
        // Logs are queued only when server logging is enabled. The device ID comes from the
        // debug_user_name setting and defaults to empty.
        if (AppConfig.sendServerLogEnabled(appContext)) {
            ServerRequestService.enqueueWork(appContext, ServerRequestService.class, ServerRequestService.JOB_ID, new Intent(appContext,
                    ServerRequestService.class).setAction(ServerRequestService.ACTION_ALL_LOGS).putExtra("deviceID", settings.getString("debug_user_name", "")));
        }
    }

    @Override
    protected int getNameFieldVisibility() {
        return 0;
    }
}

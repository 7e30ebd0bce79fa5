/*
 * Provides a shared feedback form for subclasses. initialize calls initRequestType before anything
 * else, so requestType is set before the layout, header and buttons are built. Subclasses fill the
 * header through bindHeader and may show the name field or add text through appendExtraInfo.
 * sendRequest turns requestType into a report type string, builds the body from email, message and
 * extra info, and queues it with ServerRequestService.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.callsautoresponder.service.ServerRequestService;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

/**
 * Base for feedback screens. Subclasses set requestType in initRequestType.
 */
public abstract class Request extends BaseActivity {

    EditText nameField;
    EditText messageField;
    EditText emailField;

    protected int requestType;

    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        initRequestType();

        setContentView(LayoutRes.request);

        initHeader();

        nameField = (EditText) findViewById(ViewIds.name);
        messageField = (EditText) findViewById(ViewIds.user_msg);
        emailField = (EditText) findViewById(ViewIds.email);

        nameField.setVisibility(getNameFieldVisibility());

        initButtons();

        return true;
    }

    protected abstract void bindHeader(TextView header, ImageView image, Integer iconRes);

    protected void initHeader() {
        TextView header = (TextView) findViewById(ViewIds.text);
        ImageView image = (ImageView) findViewById(ViewIds.type_image);

        // The toolbar is given -1 as its title.
        Integer iconRes = -1;

        bindHeader(header, image, iconRes);

        initToolbarWithIcon(iconRes, -1, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initButtons() {
        Button sendButton = (Button) findViewById(ViewIds.btn_send);
        Button cancelButton = (Button) findViewById(ViewIds.btn_cancel);

        sendButton.setOnClickListener(new RequestDoneClickListener(this));

        cancelButton.setOnClickListener(new RequestCloseClickListener(this));
    }

    /**
     * The name field is hidden by default; subclasses override this to show it.
     */
    protected int getNameFieldVisibility() {
        return View.GONE;
    }

    protected abstract void initRequestType();

    protected void sendRequest() {

        // With an empty or missing message, finish is requested; the send below is also guarded by
        // the same emptiness check.
        if (messageField == null || messageField.getText() == null || TextUtils.isEmpty(messageField.getText().toString())) {
            finish();
        }

        String reportType;

        // 1 maps to "feature", 4 to "diagnostic_report", and every other value, including 3, to
        // "bug".
        if (requestType == 1) {
            reportType = "feature";
        } else if (requestType == 4) {
            reportType = "diagnostic_report";
        } else {
            reportType = "bug";
        }

        String message = messageField.getText().toString();
        String email = emailField != null && emailField.getText() != null ? emailField.getText().toString() : null;

        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(email)) {
            builder.append(" email: ").append(email).append(" ");
        }

        builder.append(message);
        appendExtraInfo(builder);

        if (!TextUtils.isEmpty(message)) {
            ServerRequestService.enqueueMessage(Request.this, reportType, builder.toString());
            Snackbar.make(findViewById(android.R.id.content), StringResources.toast_report_sent, Snackbar.LENGTH_SHORT).show();
        }
    }
    /**
     * Hook for subclasses to append text after the message; it adds nothing by default.
     */
    protected void appendExtraInfo(StringBuilder builder) {

    }
}

// Stand-in for Facebook Account Kit (account-kit-sdk): the phone login screen; no code is sent by SMS here, so entering a number and confirming logs in with it and returns RESULT_OK with the number in the extra "phone_number"; back returns RESULT_CANCELED.
package com.facebook.accountkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AccountKitActivity extends Activity {

    public static final String PHONE_NUMBER = "phone_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(this);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phone);
        Button next = new Button(this);
        next.setText(android.R.string.ok);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    return;
                }
                AccountKit.logIn(AccountKitActivity.this, number);
                // The result carries the bare number, where Account Kit returns an
                // AccountKitLoginResult under its own key.
                setResult(RESULT_OK, new Intent().putExtra(PHONE_NUMBER, number));
                finish();
            }
        });
        layout.addView(next);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}

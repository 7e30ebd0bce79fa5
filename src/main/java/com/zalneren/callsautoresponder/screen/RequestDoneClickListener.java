package com.zalneren.callsautoresponder.screen;

import android.view.View;

class RequestDoneClickListener implements View.OnClickListener {
    final Request request;

    RequestDoneClickListener(Request request) {
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        // The request is sent before this screen finishes.
        request.sendRequest();

        request.finish();
    }
}

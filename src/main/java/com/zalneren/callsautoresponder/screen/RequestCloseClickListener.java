/*
 * On click, closes the request screen without sending anything; the done listener sends first and
 * then closes.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class RequestCloseClickListener implements View.OnClickListener {
    final Request request;

    RequestCloseClickListener(Request request) {
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        request.finish();
    }
}

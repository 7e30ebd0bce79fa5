/*
 * Click handler that calls finish() on the About instance given at construction, whatever view was
 * clicked.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class AboutCloseListener implements View.OnClickListener {

    final About about;

    AboutCloseListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick(View view) {
        about.finish();
    }
}

/*
 * Click handler that forwards every tap on its view to the About screen's finishDebugOff method.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

class AboutButtonClickListener implements View.OnClickListener {

    final About about;

    AboutButtonClickListener(About about) {
        this.about = about;
    }

    @Override
    public void onClick(View v) {
        about.finishDebugOff();
    }
}

/*
 * Forwards a tap on its view to the help screen, which advances the pager by one page; it keeps no
 * state besides that screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

/**
 * The next button calls Help.showNextPage.
 */
class HelpSkipClickListener implements View.OnClickListener {
    final Help help;

    HelpSkipClickListener(Help help) {
        this.help = help;
    }

    @Override
    public void onClick(View view) {
        help.showNextPage();
    }
}

/*
 * Holds the help screen and, on a tap of its view, moves the help pages one step backward, with no
 * checks or logging of its own.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;

/**
 * The previous button calls Help.showPreviousPage.
 */
class HelpNextClickListener implements View.OnClickListener {
    final Help help;

    HelpNextClickListener(Help help) {
        this.help = help;
    }

    @Override
    public void onClick(View view) {
        help.showPreviousPage();
    }
}

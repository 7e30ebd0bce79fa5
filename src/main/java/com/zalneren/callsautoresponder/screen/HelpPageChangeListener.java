/*
 * Watches page changes in the help pager. Selecting the final page closes the screen, and
 * selecting any other page updates the navigation buttons for that position. Scroll callbacks are
 * left empty.
 */
package com.zalneren.callsautoresponder.screen;

import android.support.v4.view.ViewPager;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

class HelpPageChangeListener implements ViewPager.OnPageChangeListener {
    final Help help;

    HelpPageChangeListener(Help help) {
        this.help = help;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("Help", "onPageSelected position=" + position);
        // reaching the last (empty) page closes the help screen
        if (position >= this.help.helpPager.getAdapter().getCount() - 1) {

            // Only the first-run tutorial records completion, by telling the application and
            // saving run_status 4; help opened later simply closes.
            if (help.isFirstTutorial) {
                CallsAutoresponderApplication.onHelpFinished(help.context);
                help.settings.saveInt("run_status", 4, true);
            }
            help.finish();
        } else {
            help.updateNavButtons(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}

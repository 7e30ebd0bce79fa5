/*
 * Moves the enlarged dot of a HorizontalDottedProgress one step each time its animation repeats,
 * wrapping back to the first dot. Start and end events are ignored.
 */
package com.zalneren.callsautoresponder.ui;

import android.view.animation.Animation;

class ProgressAnimationListener implements Animation.AnimationListener {

    final HorizontalDottedProgress progress;

    ProgressAnimationListener(HorizontalDottedProgress progress) {
        this.progress = progress;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        progress.currentIndex++;
        // With count 10 the index runs 0 through 9 and then returns to 0.
        if (progress.currentIndex >= progress.count) {
            progress.currentIndex = 0;
        }
    }
}

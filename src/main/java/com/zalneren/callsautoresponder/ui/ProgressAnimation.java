/*
 * An Animation with no transformation of its own. Each frame only invalidates the
 * HorizontalDottedProgress so it redraws, acting as a frame clock for the dots.
 */
package com.zalneren.callsautoresponder.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ProgressAnimation extends Animation {

    final HorizontalDottedProgress progress;

    ProgressAnimation(HorizontalDottedProgress progress) {
        this.progress = progress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        progress.invalidate();
    }
}

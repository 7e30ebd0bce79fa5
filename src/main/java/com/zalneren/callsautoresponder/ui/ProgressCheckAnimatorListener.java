/*
 * An animator listener that sets a view INVISIBLE once its fade-out ends, so the fully transparent
 * view keeps its layout space but is no longer shown.
 */
package com.zalneren.callsautoresponder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ProgressCheckAnimatorListener extends AnimatorListenerAdapter {
    final View view;
    final ProgressCheckButton button;

    ProgressCheckAnimatorListener(ProgressCheckButton button, View view) {
        this.button = button;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
    }
}

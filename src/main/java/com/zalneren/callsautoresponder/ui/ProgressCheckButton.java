/*
 * A status indicator that cross-fades between a loading spinner and one of three result icons: ok,
 * error and block. setState takes a code from 1 to 4. Code 1 fades the current view out and the
 * spinner in. Any other code fades the spinner out and the matching icon in. Both fades are view
 * property animations of animationDuration ms, and ProgressCheckAnimatorListener hides each
 * faded-out view when its fade ends. After init only the spinner is visible.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;

public class ProgressCheckButton extends FrameLayout {

    private static final String TAG = ProgressCheckButton.class.getSimpleName();

    private ProgressBar loadingSpinner;

    private ImageButton okButton;

    private ImageButton errorButton;

    private ImageButton blockButton;

    private Context context;

    /**
     * The last code passed to setState, or 0 before any call.
     */
    private int state = 0;

    /**
     * The view that was faded in last, and the one that state 1 fades out. It is null until the
     * first switch.
     */
    private View currentView;

    /**
     * Length in milliseconds of both the fade-in and the fade-out.
     */
    private int animationDuration = 1000;

    public ProgressCheckButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ProgressCheckButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressCheckButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Inflating with this view as the root adds the layout's children directly to this
        // FrameLayout, which is why the findViewById calls below find them.
        inflate(context, LayoutRes.progress_check_button, this);

        this.context = context;

        okButton = findViewById(ViewIds.ok_button);
        errorButton = findViewById(ViewIds.error_button);
        blockButton = findViewById(ViewIds.block_button);
        loadingSpinner = findViewById(ViewIds.loading_spinner);

        resetViews();
    }

    private void resetViews() {
        okButton.setVisibility(View.INVISIBLE);
        errorButton.setVisibility(View.INVISIBLE);
        blockButton.setVisibility(View.INVISIBLE);
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    public void setState(int newState) {
        Logger.debug(TAG, "setState newState=" + newState);
        this.state = newState;
        if (this.state == 1) {
            switchView(currentView, loadingSpinner);
        } else {
            View newView = viewForState(this.state);
            Logger.debug(TAG, "newView=" + newView);
            // An unknown code makes viewForState return null, so the spinner fades out and no icon
            // fades in.
            switchView(loadingSpinner, newView);
        }
    }

    // 1 = loading, 2 = ok, 3 = error, 4 = block
    private View viewForState(int state) {

        switch (state) {
            case 1:
                return loadingSpinner;
            case 2:
                return okButton;
            case 3:
                return errorButton;
            case 4:
                return blockButton;
        }

        return null;
    }

    private void switchView(View oldView, View newView) {

        currentView = newView;

        if (newView != null) {
            // Alpha is set to 0 before the view becomes visible, so it does not flash fully opaque
            // before fading in.
            newView.setAlpha(0f);
            newView.setVisibility(View.VISIBLE);
            newView.animate()
                    .alpha(1f)
                    .setDuration(animationDuration)
                    .setListener(null);
        }

        // oldView is null on a first state-1 call, when no view has been faded in yet. In that
        // case only the new view fades in.
        if (oldView != null)
            oldView.animate()
                    .alpha(0f)
                    .setDuration(animationDuration)
                    .setListener(new ProgressCheckAnimatorListener(this, oldView));
        else {
            Logger.debug(TAG, "oldView=NULL");
        }

    }
}

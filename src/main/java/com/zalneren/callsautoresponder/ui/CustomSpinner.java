/*
 * A Spinner that sends its click to an EmptyClickListener, instead of opening an empty dropdown,
 * when its adapter has no items and such a listener is set.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

    private EmptyClickListener emptyClickListener;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {

        // A null adapter or a missing listener falls through to the normal Spinner click.
        // Returning true marks the click as handled.
        if (getAdapter() != null && getAdapter().getCount() == 0 && emptyClickListener != null) {
            emptyClickListener.onEmptyClick(this);
            return true;
        }

        return super.performClick();
    }


    public void setOnEmptyClickListener(EmptyClickListener listener) {
        emptyClickListener = listener;
    }
}

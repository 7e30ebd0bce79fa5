/*
 * An EditText meant to scroll its own text inside a scrolling parent. While a finger is down it
 * asks the parent not to intercept touch events, and it gives that back when the finger lifts.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CustomScrollableEditText extends EditText {

    public CustomScrollableEditText(Context context) {
        super(context);
    }

    public CustomScrollableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Lifting the finger hands interception back to the parent, so the surrounding container
        // can scroll again.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }
}

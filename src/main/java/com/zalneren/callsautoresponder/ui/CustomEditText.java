/*
 * An EditText that reports a released Back key to an optional BackKeyListener before the input
 * method consumes it, for example while the soft keyboard is open.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    private BackKeyListener backKeyListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the ACTION_UP half of a Back press is reported, so the listener is called once per
        // press. With no listener set, the event passes through untouched.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyListener != null)  {
            backKeyListener.onBackKey(this);
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnBackKeyListener(BackKeyListener listener) {
        backKeyListener = listener;
    }
}

/*
 * A two-digit number display with a label, used by ScoreBoard for days, hours and minutes. init
 * inflates the layout into this FrameLayout, reads the optional unitText attribute and puts it in
 * the label view. setValue then writes the tens digit and the ones digit into two separate text
 * views.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StyleableRes;
import com.zalneren.resources.ViewIds;

public class TimeUnit extends FrameLayout {

    private TextView numberOneView;

    private TextView numberTwoView;

    private TextView unitTextView;

    private Context context;

    private String unitText;

    private static float defaultScale = 1f;

    public TimeUnit(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public TimeUnit(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimeUnit(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {

        Logger.log("TimeUnit", "init");

        inflate(context, LayoutRes.time_unit, this);

        this.context = context;

        // readAttributes reads the context field, so this call has to come after that field is
        // assigned.
        readAttributes(attrs);

        numberOneView = findViewById(ViewIds.number_one);
        numberTwoView = findViewById(ViewIds.number_two);
        unitTextView = findViewById(ViewIds.timeUnitText);
        unitTextView.setText(unitText);
    }

    private void readAttributes(AttributeSet attrs) {

        // A view built in code passes null attrs, so unitText stays null and the label gets no
        // text from here.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.TimeUnit);

        try {
            unitText = a.getString(StyleableRes.TimeUnit_unitText);
        }
        finally {
            a.recycle();
        }
    }

    public void setValue(int value) {

        // Examples: 7 shows as "0" and "7", and 23 as "2" and "3". A value of 100 or more puts the
        // whole quotient in the first view, so 123 shows as "12" and "3".
        int v1 = value / 10;
        int v2 = value % 10;

        numberOneView.setText(String.valueOf(v1));
        numberTwoView.setText(String.valueOf(v2));
    }
}

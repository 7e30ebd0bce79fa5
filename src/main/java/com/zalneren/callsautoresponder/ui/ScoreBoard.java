/*
 * A countdown display that shows days, hours and minutes left through three TimeUnit children.
 * setTimeLeft records an absolute end time on the elapsed-realtime clock, shows the value at once
 * and starts a ScoreBoardTimer that refreshes the display every minute. Detaching from the window
 * cancels the timer. Reattaching restarts it from the time remaining until endTime, so time spent
 * detached is still counted down.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.ViewIds;

public class ScoreBoard extends FrameLayout {

    private TimeUnit daysUnit;

    private TimeUnit hoursUnit;

    private TimeUnit minutesUnit;

    private CountDownTimer timer;

    /**
     * End time on the SystemClock.elapsedRealtime scale, which wall-clock changes do not affect. A
     * value of 0 means no countdown was ever set.
     */
    private long endTime;

    public ScoreBoard(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ScoreBoard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScoreBoard(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        Logger.log("ScoreBoard", "init");

        inflate(context, LayoutRes.score_board, this);

        daysUnit = findViewById(ViewIds.days);
        hoursUnit = findViewById(ViewIds.hours);
        minutesUnit = findViewById(ViewIds.minutes);
    }

    public void setTimeLeft(long millisInFuture) {
        if (Logger.isDebug) Logger.log("ScoreBoard", "startCountDownTimer millisInFuture=" + millisInFuture);
        // The previous timer is cancelled so that only one timer updates the display at a time.
        if (timer != null) {
            timer.cancel();
        }
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
        set(millisInFuture);

        // The tick interval is one minute (60 000 ms), matching the minute resolution of the
        // display.
        timer = new ScoreBoardTimer(this, millisInFuture, 60 * 1000).start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null timer means the countdown was stopped on detach or never started. endTime > 0
        // limits the restart to a countdown that was actually set, and a countdown that has
        // already expired is not restarted.
        if (timer == null && endTime > 0) {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left > 0) {
                setTimeLeft(left);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    final void set(long millis) {
        // Example: 93 784 000 ms splits into 1 day, 2 hours and 3 minutes. The remaining 4 seconds
        // are dropped.
        int [] values = splitTime(millis);
        daysUnit.setValue(values[0]);
        hoursUnit.setValue(values[1]);
        minutesUnit.setValue(values[2]);
    }

    private int[] splitTime(long millis) {
        int days;
        int hours;
        int minutes;

        minutes = (int) (java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
        hours = (int) (java.util.concurrent.TimeUnit.MILLISECONDS.toHours(millis) % 24);
        // Days are the whole count with no modulo, so a 40-day countdown shows 40 days.
        days = (int) (java.util.concurrent.TimeUnit.MILLISECONDS.toDays(millis));

        return new int [] {days, hours, minutes};
    }

}

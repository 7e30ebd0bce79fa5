/*
 * A CountDownTimer that pushes the remaining milliseconds into its ScoreBoard on each tick.
 * onFinish does nothing, so the display keeps the value from the last tick.
 */
package com.zalneren.callsautoresponder.ui;

import android.os.CountDownTimer;

class ScoreBoardTimer extends CountDownTimer {
    final ScoreBoard scoreBoard;

    ScoreBoardTimer(ScoreBoard scoreBoard, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.scoreBoard = scoreBoard;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        scoreBoard.set(millisUntilFinished);
    }

    @Override
    public void onFinish() {

    }
}

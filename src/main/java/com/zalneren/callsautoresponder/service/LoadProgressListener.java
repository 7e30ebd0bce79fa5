/*
 * Scales a step's own 0 to 100 progress into its slice of a larger process and broadcasts the
 * result through the held service; the finish callback goes straight to the static
 * AddContactGroupIntentService.progressListener when one is set.
 */
package com.zalneren.callsautoresponder.service;

import com.zalneren.logging.Logger;

public class LoadProgressListener implements ProgressListener {

    final AddContactGroupIntentService service;

    int startProgress = 0;
    int endProgress = 100;

    int realPercent = 100;

    LoadProgressListener(AddContactGroupIntentService service, int startValue, int endValue) {
        this.service = service;
        startProgress = startValue;
        endProgress = endValue;
        // Slice width: for start 20 and end 60 it is 40, so a step report of 50 becomes 20 + 40 *
        // 50 / 100 = 40 overall; integer division truncates, e.g. 33 gives 20 + 1320 / 100 = 33.
        realPercent =  endProgress - startProgress;
        Logger.debug("AddContactGroupIntentService", "LoadProgressListener mStart=" + startProgress + " mEnd=" + endProgress
                + " processPercent=" + realPercent);
    }

    @Override
    public void onProgress(int persent) {
        // maps the step's own percent into its [start, end] slice of the whole process
        int fullProcessPersent = startProgress + (realPercent * persent ) / 100;
        Logger.debug("AddContactGroupIntentService", "ProgressListener onProgress persent=" + persent + " fullProcessPersent="
                + fullProcessPersent);
        service.sendProgressBroadcast(fullProcessPersent);
    }

    @Override
    public void onFinish(int errorCode, String msg) {
        Logger.debug("AddContactGroupIntentService", "ProgressListener onFinish errorCode=" + errorCode
                + " msg=" + msg + " uiProgressListener=" + AddContactGroupIntentService.progressListener);
        if (AddContactGroupIntentService.progressListener != null) {
            AddContactGroupIntentService.progressListener.onFinish(errorCode, msg);
        }
    }



}

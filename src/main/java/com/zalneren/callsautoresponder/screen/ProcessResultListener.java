/*
 * Receives the outcome of a contact import for the contacts screen. onFinish copies the count and
 * the three id lists onto the activity and posts ProcessFinishRunnable to show them. onProgress
 * posts ProcessErrorRunnable, but only for code 1. Both ignore calls once the screen's activity is
 * null or finishing.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.service.ContactGroupListener;
import com.zalneren.logging.Logger;

import java.util.ArrayList;

public class ProcessResultListener implements ContactGroupListener {
    final GroupContactsActivity activity;

    protected ProcessResultListener(GroupContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish(int okCount, ArrayList<Integer> numbersAdded,
                         ArrayList<Integer> duplicateNumbers, ArrayList<Integer> totalNumbers) {
        if (Logger.enabled) {
            Logger.debug("CustomProcessListener", "onFinish");
        }
        if (activity.activity != null && !activity.activity.isFinishing()) {
            // Set before posting, so the runnable reads this import's values when it runs on the
            // UI thread.
            activity.importOkCount = okCount;
            activity.invalidIds = numbersAdded;
            activity.duplicateIds = duplicateNumbers;
            activity.errorIds = totalNumbers;
            activity.runOnUiThread(new ProcessFinishRunnable(this));
        }
    }

    @Override
    public void onProgress(int errorCode) {
        if (Logger.enabled) {
            Logger.debug("CustomProcessListener", "onError errorCode=" + errorCode);
        }
        if (activity.activity != null && !activity.activity.isFinishing()) {
            // Any other code is only logged.
            if (errorCode == 1) {
                activity.runOnUiThread(new ProcessErrorRunnable(this));
            }
        }
    }
}

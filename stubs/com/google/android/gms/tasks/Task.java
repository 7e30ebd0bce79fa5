// Stand-in for Google Play services Tasks (play-services-tasks): a task that has already succeeded with its result; listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    /** The listener runs later on the main thread, unless the activity has finished by then. */
    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a finishing activity is skipped here; Play services remove the listener
                // once the activity stops.
                if (!activity.isFinishing()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }
}

// Stand-in for Google Play services Tasks (play-services-tasks): called with the task when it has finished.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}

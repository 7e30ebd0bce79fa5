package com.zalneren.callsautoresponder.screen;

import android.widget.ProgressBar;

/**
 * Re-runs the update with a new task for the same bar, position and profile. If the bar was
 * collected, or tagged for another row since, the chain ends here.
 */
class ProgressBarRetryRunnable implements Runnable {

    final ProgressBarUpdateTask task;

    ProgressBarRetryRunnable(ProgressBarUpdateTask updateTask) {
        this.task = updateTask;
    }

    @Override
    public void run() {
        ProgressBar taggedBar = task.barRef.get();
        if (taggedBar == null || !(task.position + "," + task.profileId).equals(taggedBar.getTag())) {
            return;
        }
        ProgressBarUpdateTask anotherTask = new ProgressBarUpdateTask(task.fragment, taggedBar, task.position, task.profileId);
        anotherTask.execute();
    }
}

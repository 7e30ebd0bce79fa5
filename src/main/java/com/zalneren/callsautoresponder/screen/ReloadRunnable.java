/*
 * Posted work that starts a database export through the activity's exportDatabase.
 */
package com.zalneren.callsautoresponder.screen;

class ReloadRunnable implements Runnable {
    final BaseActivity activity;

    ReloadRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exportDatabase();
    }
}

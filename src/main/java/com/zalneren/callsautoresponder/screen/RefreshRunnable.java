package com.zalneren.callsautoresponder.screen;

class RefreshRunnable implements Runnable {
    final BaseActivity activity;

    RefreshRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Posted work that calls onRequiredPermissionsGranted on the activity.
        activity.onRequiredPermissionsGranted();
    }
}

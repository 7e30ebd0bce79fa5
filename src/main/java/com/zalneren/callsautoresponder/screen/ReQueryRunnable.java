/*
 * Runs the loader restart that ProfileFragment.reQuery posts onto the root view, reloading that
 * fragment's profile list.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.logging.Logger;

class ReQueryRunnable implements Runnable {
    final ProfileFragment fragment;

    ReQueryRunnable(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
            // Restarting id 11 drops the old query and calls onCreateLoader again; any exception
            // is logged instead of thrown.
            this.fragment.getLoaderManager().restartLoader(11, null, this.fragment.self);
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.log("ProfileFragment", "reQuery: Exception " + e.getMessage(), e);
            }
        }
    }
}

/*
 * Background wait for the test SMS. The task sleeps 40 seconds off the UI thread, then calls the
 * diagnostic's stopWait, unless it was flagged canceled or the screen is gone. An interrupted
 * sleep calls stopWait at once, from the background thread.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.AsyncTask;

import com.zalneren.logging.Logger;

import java.lang.ref.WeakReference;

class WaitTestSmsTask extends AsyncTask<Void, Void, Void> {

    /**
     * Set only by the no-argument cancel(); AsyncTask's cancel(boolean) does not change it.
     */
    private boolean canceled;
    /**
     * Held weakly so a 40 second wait does not keep a closed Diagnostic activity alive.
     */
    WeakReference<Diagnostic> diagnosticRef;

    WaitTestSmsTask(Diagnostic diagnostic) {
        canceled = false;
        diagnosticRef = new WeakReference<Diagnostic>(diagnostic);
    }

    protected Void doInBackground(Void... params) {
        Logger.log("Diagnostic", "Wait test sms ....");
        try {
            Thread.sleep(40000L);
        } catch (InterruptedException interruptedexception) {
            Logger.debug("Diagnostic", "Wait interrapted.");
            Diagnostic diagnostic = (Diagnostic) diagnosticRef.get();
            // On this path stopWait runs on the background thread, not on the UI thread.
            if (diagnostic != null && !diagnostic.isFinishing())
                stopWaiting(diagnostic);
        }
        Logger.log("Diagnostic", "Stop wait test sms");
        return null;
    }

    private void stopWaiting(Diagnostic diagnostic) {
        Logger.log("Diagnostic", "stopWait ");
        diagnostic.stopWait();
    }

    protected void onPostExecute(Void avoid) {
        Logger.log("Diagnostic", "onPostExecute");
        if (canceled) {
            Logger.log("Diagnostic", "Task canceled. Return.");
            return;
        }
        Diagnostic diagnostic = (Diagnostic) diagnosticRef.get();
        if (diagnostic != null && !diagnostic.isFinishing()) {
            // stopWaiting runs only when getCurrentStep returns 1 or less.
            if (diagnostic.getCurrentStep() <= 1)
                stopWaiting(diagnostic);
        }
    }

    public void cancel() {
        canceled = true;
    }

}

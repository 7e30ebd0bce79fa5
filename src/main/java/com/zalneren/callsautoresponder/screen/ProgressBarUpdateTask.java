/*
 * Polls one profile row's sending progress and draws it on that row's progress bar. The bar is
 * tagged "position,profileId" and held weakly. The background step reads progress only while the
 * tag still matches. The UI step then either hides the bar when done or posts a
 * ProgressBarRetryRunnable that starts a fresh task five seconds later.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.zalneren.callsautoresponder.data.SentData;
import com.zalneren.logging.Logger;

import java.lang.ref.WeakReference;

class ProgressBarUpdateTask extends AsyncTask<Void, Void, SentData>  {

    final ProfileFragment fragment;
    WeakReference<ProgressBar> barRef;
    int position;
    int profileId;

    /**
     * A null bar leaves barRef null and the ids zero, so doInBackground returns null and
     * updateProgressBar stops at once.
     */
    ProgressBarUpdateTask(final ProfileFragment fragment, final ProgressBar bar, final int position, final int profileId) {
        this.fragment = fragment;
        if (bar != null) {
            // tag as "position,profileId" so a recycled row's bar can be recognised
            bar.setTag(position + "," + profileId);
            this.barRef = new WeakReference<>(bar);
            this.position = position;
            this.profileId = profileId;
        }
    }
    
    @Override
    protected SentData doInBackground(Void... params) {
        if (barRef == null) {
            return null;
        }
        if (Logger.enabled) Logger.log("ProfileFragment", "UpdateProgressBarAsyncTask.doInBackground");
        ProgressBar bar = barRef.get();
        if (bar != null) {
            Object tag = bar.getTag();
            if (tag != null) {
                String tagStr = (String) tag;
                String[] parts = tagStr.split(",");
                int taggedPosition = Integer.parseInt(parts[0]);
                int taggedProfileId = Integer.parseInt(parts[1]);
                // A bar re-tagged by a later bind fails this check, so the older task skips the
                // database read.
                if (position == taggedPosition && profileId == taggedProfileId) {
                    SentData sd = fragment.profileDb.getSendingProgress(fragment.context, profileId);
                    if (Logger.enabled) Logger.log("ProfileFragment", "UpdateProgressBarAsyncTask.doInBackground getSendingProgress sentData=" + sd);
                    return sd;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(SentData sentData) {
        updateProgressBar(sentData);
    }

    protected void updateProgressBar(SentData sentData) {
        if (isCancelled() || this.fragment.self == null || sentData == null) {
            if (Logger.enabled) Logger.log("ProfileFragment", "UpdateProgressBarAsyncTask isCancelled -> return");
            return;
        }
        if (Logger.enabled) Logger.log("ProfileFragment", "UpdateProgressBarAsyncTask.onPostExecute " + sentData.toString());
        ProgressBar bar = barRef.get();
        // GONE means the row was rebound to a profile that is not sending, so polling stops.
        if (bar == null || bar.getVisibility() == View.GONE) {
            if (Logger.enabled) Logger.log("ProfileFragment", "UpdateProgressBarAsyncTask.onPostExecute Progress bar is NULL. Return.");
            return;
        }
        if (Logger.enabled) Logger.log("ProfileFragment", "UpdateProgressBarAsyncTask.onPostExecute position" + position);
        Object tag = bar.getTag();
        if (tag != null) {
            String tagStr = (String) tag;
            String[] parts = tagStr.split(",");
            int taggedPosition = Integer.parseInt(parts[0]);
            int taggedProfileId = Integer.parseInt(parts[1]);
            if (position == taggedPosition && profileId == taggedProfileId) {
                int sending = sentData.getSendingCount();
                int sent = sentData.getSentCount();
                int failed = sentData.getErrorCount();
                // With 3 sending, 5 sent and 2 failed, max is 10 and now is 7, so the bar shows 7
                // of 10 and polls again.
                int max = sending + sent + failed;
                int now = sent + failed;
                if (Logger.enabled) Logger.log("ProfileFragment", "progress update profileId=" + profileId + " to progress=" + now + " max=" + max);
                // When nothing has finished yet, for example 4 sending, the bar shows 1 of 100.
                // Since 1 < 100 polling continues, which also happens when all counts are 0.
                if (now == 0) {
                    now = 1;
                    max = 100;
                }
                if (bar.getMax() != max)
                    bar.setMax(max);
                bar.setProgress(now);
                // Each poll needs a new task because an AsyncTask executes only once. When now
                // equals max, for example 8 sent and 2 failed of 10, the bar hides and nothing is
                // posted.
                if (now < max) {
                    // retry
                    fragment.handler.postDelayed(new ProgressBarRetryRunnable(this), 5000);
                } else {
                    bar.setVisibility(View.GONE);
                }
            }
        }
    }


}

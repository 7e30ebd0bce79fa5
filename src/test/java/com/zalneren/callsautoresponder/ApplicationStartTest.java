/*
 * Starts the manifest's Application without Phone and checks both its class and that its start
 * queued the ads configuration job, as recorded in RecordingJobScheduler.work.
 */
package com.zalneren.callsautoresponder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.RecordingJobScheduler.class)
public class ApplicationStartTest {

    @Test
    public void applicationFromTheManifestStartsTheFreeEdition() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CallsAutoresponderFreeApplication);
        // onAppReady queued the ads configuration load
        boolean queued = false;
        for (Object[] job : Phone.RecordingJobScheduler.work) {
            // Each recorded entry holds the JobInfo first; a job counts when its service class is
            // AdsConfigurationUpdateService, and one match is enough.
            queued |= ((android.app.job.JobInfo) job[0]).getService().getClassName()
                    .equals(AdsConfigurationUpdateService.class.getName());
        }
        assertTrue(queued);
    }
}

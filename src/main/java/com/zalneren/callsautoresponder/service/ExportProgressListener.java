/*
 * Progress goes to the held service as a broadcast, while the final result goes to the static
 * ExportLogsIntentService.progressListener if one is set, so progress and completion reach
 * different receivers.
 */
package com.zalneren.callsautoresponder.service;

import com.zalneren.logging.Logger;

public class ExportProgressListener implements ProgressListener {

    final ExportLogsIntentService service;

    public ExportProgressListener(ExportLogsIntentService service) {
        this.service = service;
    }

    @Override
    public void onProgress(int persent) {
        if (Logger.DEBUG) Logger.debug("ExportLogsIntentService",
                "ProgressListener onProgress persent=" + persent);

        service.sendProgressBroadcast(persent);
    }

    @Override
    public void onFinish(int errorCode, String msg) {
        if (ExportLogsIntentService.progressListener != null) {
            ExportLogsIntentService.progressListener.onFinish(errorCode, msg);
        }
    }

}

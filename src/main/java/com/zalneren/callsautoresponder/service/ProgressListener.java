/*
 * Callback for a progress percent and a final error code with message.
 */
package com.zalneren.callsautoresponder.service;

public interface ProgressListener {
    void onProgress(int persent);
    void onFinish(int errorCode, String msg);
}

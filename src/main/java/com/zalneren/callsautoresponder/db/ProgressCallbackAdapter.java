/*
 * Forwards progress from a ProgressListener to a LoadProgressListener by halving only the even
 * values, so 40 becomes 20 and 41 is dropped; finish events are ignored.
 */
package com.zalneren.callsautoresponder.db;

import com.zalneren.callsautoresponder.service.LoadProgressListener;
import com.zalneren.callsautoresponder.service.ProgressListener;

class ProgressCallbackAdapter implements ProgressListener {

    final ContactsHandler resolver;
    final LoadProgressListener reporter;
    ProgressCallbackAdapter(ContactsHandler resolver, LoadProgressListener reporter) {
        this.resolver = resolver;
        this.reporter = reporter;
    }

    @Override
    public void onProgress(int progress) {
        if (progress%2==0){
            reporter.onProgress(progress/2);
        }
    }

    @Override
    public void onFinish(int status, String message) {

    }
}

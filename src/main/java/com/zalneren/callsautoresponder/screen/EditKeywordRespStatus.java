/*
 * Status editor for status type 3. It returns true from onFirebaseLoginSuccess and leaves
 * getNewInVersionString empty.
 */
package com.zalneren.callsautoresponder.screen;

public class EditKeywordRespStatus extends EditStatus {

    @Override
    protected int getStatusType() {
        return 3;
    }

    @Override
    protected boolean onFirebaseLoginSuccess() {
        return true;
    }

    @Override
    protected void getNewInVersionString(){};
}

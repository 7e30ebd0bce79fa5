/*
 * Status editor for status type 1, whose onFirebaseLoginSuccess returns false.
 */
package com.zalneren.callsautoresponder.screen;

public class EditResponderStatus extends EditStatus {

    @Override
    protected int getStatusType() {

        return 1;
    }

    @Override
    protected boolean onFirebaseLoginSuccess() {return false;}

}

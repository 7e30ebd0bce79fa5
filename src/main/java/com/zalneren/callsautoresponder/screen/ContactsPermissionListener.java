/*
 * Click handler that opens the contact picker only when the contacts-read permission is already
 * granted; otherwise it requests the permission and does nothing more on this click.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

class ContactsPermissionListener implements View.OnClickListener {
    final PersonalizedContactList contactList;

    ContactsPermissionListener(PersonalizedContactList contactList) {
        this.contactList = contactList;
    }

    public void onClick(View view) {
        int checkPerms = ContextCompat.checkSelfPermission(contactList.appContext, Manifest.permission.READ_CONTACTS);
        if (checkPerms != PackageManager.PERMISSION_GRANTED) {
            // Request code 4311 identifies this request when the result reaches the activity's
            // permission result callback.
            ActivityCompat.requestPermissions(contactList.activity, new String[]{Manifest.permission.READ_CONTACTS}, 4311);
        } else {
            this.contactList.pickFromContacts();
        }
    }
}

/*
 * Serves as both a dialog button handler and a view click handler that do nothing; each
 * constructor stores one owner and leaves the other field null.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.view.View;

class NoOpClickListener2  implements DialogInterface.OnClickListener, View.OnClickListener {
    EditStatus editStatus;

	MainActivity activity;

    NoOpClickListener2(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

	NoOpClickListener2(MainActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

	@Override
	public void onClick(View v) {
		// NOOP
	}
}

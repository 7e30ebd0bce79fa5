/*
 * Handles the confirm button of the debug-mode dialog. It copies the three text fields onto the
 * About screen, then reports missing data, warns about low-level notifications, or starts debug
 * mode directly. The values are stored on About before the checks, so they are kept whichever
 * branch runs.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalneren.resources.StringResources;
import com.zalneren.logging.Logger;

class DebugModeStartListener implements DialogInterface.OnClickListener {
	final About about;
	final EditText userNameField;
	final EditText userEmailField;
	final EditText bugDescriptionField;
	
	DebugModeStartListener(About about, EditText userNameField, EditText userEmailField, EditText bugDescriptionField) {
		this.about = about;
		this.userNameField = userNameField;
		this.userEmailField = userEmailField;
		this.bugDescriptionField = bugDescriptionField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// As with the cancel button, onFirebaseLoginFailed runs first, before any field is read.
		about.onFirebaseLoginFailed();
		
		about.debugUserName = userNameField.getText().toString();
		about.debugUserEmail = userEmailField.getText().toString();
		about.bugDescription = bugDescriptionField.getText().toString();
		
		if(Logger.enabled) Logger.log("About", "start Debug Mode userName=" +about.debugUserName+
																	" userEmail="+about.debugUserEmail+
																	" bugDescription="+about.bugDescription);
		
		// TextUtils.isEmpty treats null and "" alike. If any one of the three fields is blank,
		// error dialog 43 is shown with only a close button (0 stands for no first button), and
		// debug mode is not started.
		if(TextUtils.isEmpty(about.debugUserName) || TextUtils.isEmpty(about.debugUserEmail) ||
																		TextUtils.isEmpty(about.bugDescription)) {
			MessageDialog.newInstanceWithTwoButtons(43, 
													StringResources.error, StringResources.missing_debug_data, 
													0, StringResources.btn_close).show(about.getSupportFragmentManager(),
																										 "alertdialog");
			return;
		}
		
		// On API 25 and up, startDebugMode is not called here. Warning dialog 81, with turn-off
		// and cancel buttons, is shown instead.
		if(Build.VERSION.SDK_INT >= 25) {
			MessageDialog.newInstanceWithTwoButtons(81, 
													StringResources.warning, StringResources.turn_off_debug_low_level_notifications_text, 
													StringResources.btn_turn_off, StringResources.btn_cancel).show(about.getSupportFragmentManager(),
																										 "alertdialog");
		} else {
			about.startDebugMode();
		}
	}

}

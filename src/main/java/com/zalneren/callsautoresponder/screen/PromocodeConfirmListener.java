/*
 * Handles the confirm button of the promo code dialog. A code that KeywordUtils reports as already
 * used, or one that insertPromoCode cannot store, gets an error dialog. A stored code gets an info
 * dialog, built from the returned counts and period, and a tracking event.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zalneren.callsautoresponder.data.UiUtils;
import com.zalneren.callsautoresponder.files.KeywordUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

class PromocodeConfirmListener implements DialogInterface.OnClickListener {

	final About about;
	
	final EditText input;
	
	PromocodeConfirmListener(About about, EditText input) {
		this.about = about;
		this.input = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Called on every confirm, before the code is checked and whatever the outcome.
		about.onFirebaseLoginFailed();
		
		CharSequence promoCode = input.getText();
		if (Logger.DEBUG) {
			Logger.debug("About", "PromocodeDialog click on positive button");
		}

		if (KeywordUtils.isPromoCodeUsed(about.appContext, promoCode.toString())) {
			MessageDialog messageDialog = MessageDialog.newInstanceWithTwoButtons(71,  
					StringResources.error, StringResources.promocode_duplication_error, StringResources.btn_close, 0);
			messageDialog.show(about.getSupportFragmentManager(), "alertdialog");
		} else {
			// Null means the insert failed; otherwise index 0 feeds the keyword count label and
			// index 1 the period text.
			Integer[] promocodeValues = KeywordUtils.insertPromoCode(about.appContext, promoCode.toString());
			if (promocodeValues == null) {
				MessageDialog messageDialog = MessageDialog.newInstanceWithTwoButtons(71, 
						StringResources.error, 
						StringResources.promocode_insert_error, StringResources.btn_close, 0);
				messageDialog.show(about.getSupportFragmentManager(), "alertdialog");
			} else {
				String countsLabel = UiUtils
						.buildKeywordLabel(about.appContext, promocodeValues[0].intValue(), true);
				// Only the first %s in the resource string is replaced with the count label.
				String message = about.appContext.getResources()
						.getString(StringResources.promocode_inserted_sucessfull)
						.replaceFirst("%s", countsLabel);
				String expiresText = UiUtils.getPeriodTitle(about.appContext, promocodeValues[1].intValue(), StringResources.unlimited_promocode);
				
				MessageDialog msgDialog = MessageDialog.newInstanceWithMessage(70, 
						StringResources.info_title, message + " " + expiresText + ".", 
						StringResources.btn_ok, 0);
				msgDialog.show(about.getSupportFragmentManager(), "alertdialog");
				
				// The tracking event is sent only on this success path.
				about.sendTrackEvent("rewards_action", "add_promo_code", "sucess");
			}
		}
	}
}

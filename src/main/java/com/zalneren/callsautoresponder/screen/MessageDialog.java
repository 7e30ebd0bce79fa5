package com.zalneren.callsautoresponder.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

/**
 * Alert dialog with Title + Message + up to three buttons and an optional
 * "don't show again" checkbox
 */
public class MessageDialog extends DialogFragment {

	/**
	 * Keys for the arguments Bundle. onCreateDialog reads back exactly these strings, so a renamed
	 * key must change on both sides.
	 */
	private static String ARG_ID = "id";
	private static String ARG_TITLE_ID = "title_id";
	private static String ARG_MESSAGE_ID = "message_id";
	private static String ARG_MESSAGE = "message";
	private static String ARG_POSITIVE_BTN_ID = "positive_btn_id";
	private static String ARG_NEGATIVE_BTN_ID = "negative_btn_id";
	private static String ARG_NEUTRAL_BTN_ID = "neutrale_btn_id";
	private static String ARG_DONT_SHOW_AGAIN = "dont_show_again";
    private static String ARG_DONT_SHOW_AGAIN_SETTINGS = "dont_show_again_settings";

	/**
	 * Creates dialog with message and Positive button 
	 * 
	 * @param id - dialogIdentifier 
	 * @param titleId - Id of Dialog title 
	 * @param messageId - Id of Dialog message 
	 * @param positiveBtnId - Id of Positive button Id 
	 * @param settingsTag - settings tag for Do not show again stored in settings
	 */
	public static MessageDialog newInstanceWithCheckbox(int id, int titleId, int messageId, int positiveBtnId, String settingsTag) {
		// Values go into arguments via setArguments rather than fields, so they survive when the
		// system recreates the fragment.
		MessageDialog f = new MessageDialog();

		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		args.putInt(ARG_TITLE_ID, titleId);
		args.putInt(ARG_MESSAGE_ID, messageId);
		args.putInt(ARG_POSITIVE_BTN_ID, positiveBtnId);
        // Only this factory sets the checkbox flag. The others leave it absent, and an absent flag
        // reads as false.
        args.putBoolean(ARG_DONT_SHOW_AGAIN, true);
        args.putString(ARG_DONT_SHOW_AGAIN_SETTINGS, settingsTag);
        
		f.setArguments(args);
		return f;
	}

	/**
	 * Creates dialog with message and three button 
	 * 
	 * @param id - dialogIdentifier 
	 * @param titleId - Id of Dialog title 
	 * @param messageId - Id of Dialog message 
	 * @param positiveBtnId - Id of Positive button Id 
	 * @param negativeBtnId - Id of Negative button Id 
	 * @param neutralBtnId - Id of Neutral button Id 
	 */
	public static MessageDialog newInstanceWithThreeButtons(int id, int titleId, int messageId, int positiveBtnId, int negativeBtnId, int neutralBtnId) {
		MessageDialog f = new MessageDialog();

		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		args.putInt(ARG_TITLE_ID, titleId);
		args.putInt(ARG_MESSAGE_ID, messageId);
		args.putInt(ARG_POSITIVE_BTN_ID, positiveBtnId);
		args.putInt(ARG_NEGATIVE_BTN_ID, negativeBtnId);
		args.putInt(ARG_NEUTRAL_BTN_ID, neutralBtnId);
		f.setArguments(args);
		return f;
	}

	/**
	 * Creates dialog with message and two button 
	 * 
	 * @param id - dialogIdentifier 
	 * @param titleId - Id of Dialog title 
	 * @param messageId - Id of Dialog message 
	 * @param positiveBtnId - Id of Positive button Id 
	 * @param negativeBtnId - Id of Negative button Id 
	 */
	public static MessageDialog newInstanceWithTwoButtons(int id, int titleId, int messageId, int positiveBtnId, int negativeBtnId) {
		MessageDialog f = new MessageDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		args.putInt(ARG_TITLE_ID, titleId);
		args.putInt(ARG_MESSAGE_ID, messageId);
		args.putInt(ARG_POSITIVE_BTN_ID, positiveBtnId);
		args.putInt(ARG_NEGATIVE_BTN_ID, negativeBtnId);
		f.setArguments(args);
		return f;
	}

	/**
	 * Creates dialog with message and two button 
	 * 
	 * @param id - dialogIdentifier 
	 * @param titleId - Id of Dialog title 
	 * @param message - Message to show 
	 * @param positiveBtnId - Id of Positive button Id 
	 * @param negativeBtnId - Id of Negative button Id 
	 */
	public static MessageDialog newInstanceWithMessage(int id, int titleId, String message, int positiveBtnId, int negativeBtnId) {
		// Passes the message as text instead of a resource id. The message id is then absent and
		// reads as 0, so its branch is skipped.
		MessageDialog f = new MessageDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		args.putInt(ARG_TITLE_ID, titleId);
		args.putString(ARG_MESSAGE,  message);
		args.putInt(ARG_POSITIVE_BTN_ID, positiveBtnId);
		args.putInt(ARG_NEGATIVE_BTN_ID, negativeBtnId);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Absent int keys read back as 0. Every id check below treats 0 or a negative value as
		// "not set", so that part is omitted.
		int id = getArguments().getInt(ARG_ID);

		int titleId = getArguments().getInt(ARG_TITLE_ID);
		int messageId = getArguments().getInt(ARG_MESSAGE_ID);
		String message = getArguments().getString(ARG_MESSAGE);
		int positiveBtnId = getArguments().getInt(ARG_POSITIVE_BTN_ID);
		int negativeBtnId = getArguments().getInt(ARG_NEGATIVE_BTN_ID);
		int neutralBtnId = getArguments().getInt(ARG_NEUTRAL_BTN_ID);
		boolean dontShowAgain = getArguments().getBoolean(ARG_DONT_SHOW_AGAIN, false);
        String settingTag = getArguments().getString(ARG_DONT_SHOW_AGAIN_SETTINGS);
        // A null tag becomes "", so the checkbox listener never receives a null key.
        if(settingTag == null){
            settingTag = "";
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (titleId > 0) {
			builder.setTitle(titleId);
		}

		if (messageId > 0) {
			builder.setMessage(messageId);
		}
		// When both a message id and a message string are present, the string wins because it is
		// set last.
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}

		if (positiveBtnId > 0) {
			// Listeners get the dialog id, not the button resource id, so the activity can tell
			// which dialog was answered.
			builder.setPositiveButton(positiveBtnId, new DialogPositiveListener(this, id));
		}

		if (negativeBtnId > 0) {
			builder.setNegativeButton(negativeBtnId, new DialogNegativeListener(this, id));
		}
		if (neutralBtnId > 0) {
			builder.setNeutralButton(neutralBtnId, new DialogNeutralListener(this, id));
		}
		
		// The checkbox is inflated without a parent because the dialog attaches it through
		// setView.
		if (dontShowAgain) {
    		LayoutInflater i = getActivity().getLayoutInflater();
            View inflated = i.inflate(LayoutRes.checkbox, null);
            CheckBox checkbox = (CheckBox) inflated.findViewById(ViewIds.checkbox);
            checkbox.setText(StringResources.dont_show_again);
            checkbox.setOnCheckedChangeListener(new DontShowAgainListener(this, settingTag));
            builder.setView(inflated);
		}
		return builder.create();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Commits allowing state loss, so showing after onSaveInstanceState does not throw. The
		// dialog may then be missing after state restore.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}

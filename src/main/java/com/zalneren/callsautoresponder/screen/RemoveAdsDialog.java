/*
 * Dialog that offers a choice between a pro upgrade and sending an invite, with an optional "don't
 * show again" box. onCreateDialog raises a stored display counter, inflates the layout and keeps
 * the settings and radio views in package fields that its three listeners read. The invite button
 * reports the choice to the target fragment, the later button dismisses, and the checkbox stores
 * the opt-out. These fields are null until onCreateDialog has run.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.logging.Logger;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

public class RemoveAdsDialog extends DialogFragment {

    static String TAG = "RemoveAddsDialog";

    SettingsHandler settings;
    private TextView messageView;
    RadioGroup typeGroup;
    RadioButton proButton;
    RadioButton inviteButton;

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        settings = SettingsHandler.getInstance(getActivity());
        int showCount = settings.getInt("count_dont_show_invite", 0);
        if (Logger.enabled) Logger.log(TAG, "onCreateDialog showCount=" + showCount);
        // The counter rises on every onCreateDialog call, including recreation after a
        // configuration change, and is saved before the dialog shows.
        int newShowCount = showCount + 1;
        settings.saveInt("count_dont_show_invite", newShowCount, true);
        LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(LayoutRes.remove_adds, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(StringResources.choose_remove_adds_type);
		messageView = (TextView) layout.findViewById(ViewIds.textmsg);
        typeGroup = (RadioGroup) layout.findViewById(ViewIds.radioGroup);
        proButton = (RadioButton) layout.findViewById(ViewIds.radioButton1);
        inviteButton = (RadioButton) layout.findViewById(ViewIds.radioButton2);
        messageView.setText(StringResources.choose_remove_adds_type_msg);
        String proText = getResources().getString(StringResources.upgrade_to_pro_version);
        String inviteText = getResources().getString(StringResources.send_invite);
        // If either resource string reads literally "null", the choice is hidden and the invite
        // handler reports type 200.
        if ("null".equals(proText) || "null".equals(inviteText)) {
            typeGroup.setVisibility(View.GONE);
        } else {
            typeGroup.setVisibility(View.VISIBLE);
        }
        CheckBox checkBox = (CheckBox) layout.findViewById(ViewIds.checkbox);
        // This holds for any stored count of 0 or more, so the opt-out box shows from the first
        // display on.
        if (newShowCount >= 1) {
            checkBox.setText(StringResources.dont_show_again);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new RemoveAdsReminderListener(this));
        } else {
            checkBox.setVisibility(View.GONE);
        }
		builder.setView(layout);
		builder.setPositiveButton(StringResources.btn_invite, new RemoveAdsInviteListener(this));
		builder.setNegativeButton(StringResources.btn_later, new RemoveAdsCancelListener(this));
		return builder.create();
	}

	/**
	 * Committing with state loss allowed means showing after the activity has saved its state does
	 * not throw IllegalStateException, though the dialog may then be lost on restore.
	 */
	@Override
	public void show(FragmentManager fm, String tag) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

}

/*
 * Shows an indeterminate progress dialog whose style, title, message and cancelability are fixed
 * when it is created. newInstance stores these in the fragment arguments, onCreate copies them
 * into fields and applies cancelability, and onCreateDialog builds a ProgressDialog from those
 * fields. Cancelling the dialog finishes the host activity.
 */
package com.zalneren.callsautoresponder.screen.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalneren.logging.Logger;

public class ProgressDialogFragment extends DialogFragment {
    private static String TAG = "ProgressDialogFragment";
    private int titleRes;
    private int messageRes;
    private int progressType;

    /**
     * progressType is passed to ProgressDialog.setProgressStyle. Pass -1 as titleRes or messageRes
     * to leave that text out.
     */
    public static ProgressDialogFragment newInstance(int progressType, int titleRes, int messageRes,
                                                     boolean setCancelable) {
        if (Logger.enabled) {
            Logger.debug(TAG, "ProgressDialogFragment type=" + progressType);
        }
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("ProgressDialogFragment.type", progressType);
        args.putInt("ProgressDialogFragment.titleRes", titleRes);
        args.putInt("ProgressDialogFragment.messageRes", messageRes);
        args.putBoolean("ProgressDialogFragment.cancelable", setCancelable);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields stay 0, and cancelability keeps the fragment's default.
        if (args != null) {
            progressType = args.getInt("ProgressDialogFragment.type");
            titleRes = args.getInt("ProgressDialogFragment.titleRes");
            messageRes = args.getInt("ProgressDialogFragment.messageRes");
            boolean cancelable = args.getBoolean("ProgressDialogFragment.cancelable");
            setCancelable(cancelable);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (Logger.enabled) {
            Logger.debug(TAG, "onCreateDialog");
        }
        ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(progressType);
        // A negative id, such as -1, leaves the title unset.
        if (titleRes > -1) {
            dialog.setTitle(titleRes);
        }
        if (messageRes > -1) {
            String msg = getResources().getString(messageRes);
            dialog.setMessage(msg);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with the back key when the dialog is cancelable, closes the
        // whole host screen. The null check covers a fragment that is already detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        super.onCancel(dialog);
    }

    /**
     * Only logs the value; the indeterminate dialog shows no percentage.
     */
    public void setProgress(int persent) {
        if (Logger.enabled) {
            Logger.debug(TAG, "setProgress persent=" + persent);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}

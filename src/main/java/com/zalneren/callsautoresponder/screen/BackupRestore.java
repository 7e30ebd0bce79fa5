/*
 * Drives a two-step restore from a Drive backup: first search for a backup, then download and
 * restore it. The static restoreState decides which step a click performs. A restore-button click
 * runs the base class's Play services, account and network checks, which end in onCredentialReady.
 * That starts either SearchBackupTask or RestoreAppDataTask. Request code 11 separately copies a
 * user-picked file over the local database. Skip and back record a run_status value and close the
 * screen.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.logging.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupRestore extends BackupBaseActivity {

    private View loadingView;
    private View loadingInfo;
    private View searchBackup;
    private View backupInfo;
    private View restoreButtons;
    private Button restoreButton;
    private Button skipButton;

    // 1 while searching for a backup, otherwise restoring the found one
    static int restoreState; 

	/**
	 * backupMessage and skipButtonLabel are string resource ids, and restorButtonVisibility is a
	 * View visibility constant such as View.GONE. Because it is static and looks views up on the
	 * given activity, it can update this layout from code that holds only a BaseActivity.
	 */
	static void showRestoreOptions(BaseActivity activity,
								   int backupMessage, int skipButtonLabel, int restorButtonVisibility) {
		View backupInfo = activity.findViewById(ViewIds.backup_info);
		TextView tvBackupMessage = (TextView) activity
				.findViewById(ViewIds.backup_message);
		View restoreButtons = activity.findViewById(ViewIds.restore_buttons);
		Button restorButton = (Button) activity.findViewById(ViewIds.btn_restore);
		Button skipButton = (Button) activity.findViewById(ViewIds.btn_skip);
		backupInfo.setVisibility(View.VISIBLE);
		restoreButtons.setVisibility(View.VISIBLE);
		restorButton.setVisibility(restorButtonVisibility);
		tvBackupMessage.setText(backupMessage);
		skipButton.setText(skipButtonLabel);
	}
	
	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		// super.initialize has to run first so that credential exists before any click reaches
		// getResultsFromApi.
		super.initialize(savedInstanceState);
		setContentView(LayoutRes.backup_restore);
		Logger.log("BackupRestore", "initialization BackupRestore");
        initToolbar(StringResources.app_label, null, -1, false, false);
        
        loadingView = findViewById(ViewIds.loading);
        loadingInfo = findViewById(ViewIds.loading_info);
        searchBackup = findViewById(ViewIds.search_backup);
        backupInfo = findViewById(ViewIds.backup_info);
        restoreButtons = findViewById(ViewIds.restore_buttons);
        restoreButton = (Button) findViewById(ViewIds.btn_restore);
        skipButton = (Button) findViewById(ViewIds.btn_skip);
        initListeners();
        
        // Reset on every start, so the first credential callback always searches rather than
        // restores, even if another instance changed this static field.
        restoreState = 1;
        // Hides the loading and backup views, shows the search prompt and relabels the restore
        // button as a search button.
        showFirstInfoState();
        
		return true;
	}

	private void showFirstInfoState() {
		Logger.log("BackupRestore", "showFirstInfoState");
		loadingView.setVisibility(View.GONE);
		loadingInfo.setVisibility(View.GONE);
		backupInfo.setVisibility(View.GONE);
		searchBackup.setVisibility(View.VISIBLE);
		restoreButton.setText(StringResources.btn_search);
	}

    private void initListeners() {
        restoreButton.setOnClickListener(new BackupListener(this));
        skipButton.setOnClickListener(new RestoreListener(this));
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logInfo("BackupRestore", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		// The superclass runs first so account-picker (1000) and Play services (1001) results
		// continue the credential checks. Other codes, 11 included, go on to BaseActivity through
		// its default branch.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11: {
			if (resultCode != RESULT_OK)
				return;

			// The document selected by the user won't be returned in the
			// intent.
			// Instead, a URI to that document will be contained in the return
			// intent
			// provided to this method as a parameter.
			// Pull that URI using resultData.getData().
			Uri returnUri = data.getData();
			Logger.logInfo("BackupRestore", "PICK_DB_COPY_FILE returnUri=" + returnUri);
			ParcelFileDescriptor parcelFileDescriptor;
			try {
				// Opened read-only; if the file is not found the method returns before the
				// database is touched.
				parcelFileDescriptor = getContentResolver().openFileDescriptor(returnUri, "r");
			} catch (FileNotFoundException e) {
				Logger.logException("BackupRestore", "File not found.", e);
				return;
			}

			// The file copy sits between two DbHandler.close calls.
			DbHandler.close();
			copyDb(parcelFileDescriptor.getFileDescriptor());
			DbHandler.close();
			break;
		}
		}
	}

    /**
     * Overwrites the autoresponses.db file in the storage context's database directory with the
     * bytes behind the descriptor. Reads go in 1256-byte chunks, so a 3000-byte file is read as
     * 1256, 1256 and 488 bytes, then -1 ends the loop.
     */
    private void copyDb(FileDescriptor fileDescriptor) {
		Logger.logInfo("BackupRestore", "copyDb fileDescriptor=" + fileDescriptor);
		File targetDbFile = CallsAutoresponderApplication.getStorageContext(this).getDatabasePath("autoresponses.db");

		FileInputStream fi = null;
		FileOutputStream os = null;
		try {
			fi = new FileInputStream(fileDescriptor);
			os = new FileOutputStream(targetDbFile);
			byte[] buff = new byte[1256];
			int len;

			while ((len = fi.read(buff)) != -1) {
				os.write(buff, 0, len);
				Logger.logInfo("BackupRestore", "copy " + len + " length");
			}
			os.flush();

		} catch (Exception e) {
			// Failures are logged and not rethrown, so the caller carries on the same way whether
			// or not the copy finished.
			Logger.logException("BackupRestore", "copyDb exception " + e.getMessage(), e);
		} finally {
			// Close errors are ignored so that one failing close does not skip the other.
			try {
				if (fi != null)
					fi.close();
			} catch (IOException e) {
			}
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}

    final void onRestoreButtonClick() {
        Logger.logInfo("BackupRestore", "onRestoreButtonClick restoreState=" + restoreState);
        // Each click reruns the full credential checks; restoreState then picks the search or
        // restore step in onCredentialReady.
        getResultsFromApi();
    }

    @Override
    protected String[] getScopes() {
		// Listing and downloading the backup in the appDataFolder needs the Drive app-data scope.
		return driveScopes;
	}

	@Override
	protected void onCredentialReady(GoogleAccountCredential credential) {
		Logger.logInfo("BackupRestore", "onAccountCredentialReady restoreState=" + restoreState);
		if (restoreState == 1) {
			showProgressDialog(0, StringResources.please_wait_title);
			new SearchBackupTask(activity2, searchBackup, loadingInfo, credential).execute();
		} else {
			// When this returns false the restore waits; case 24 in onRequestPermissionsResult
			// starts the same task once all requested permissions are granted.
			if (!requestPermissionsIfMissing(24, contactsStoragePermissions, true))
					return;
			new RestoreAppDataTask(activity2, loadingView, loadingInfo, credential).execute();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
		if (Logger.enabled)
			Logger.log("BackupRestore", "onRequestPermissionsResult requestCode=" + requestCode);
        switch (requestCode) {
            case 24:
                // An empty result array, which Android delivers when the request is interrupted,
                // starts nothing.
                if (grantResults.length > 0 && areAllGranted(grantResults)) {
                    new RestoreAppDataTask(activity2, loadingView, loadingInfo, credential).execute();
                }
                break;
            default:
                // Other codes, such as the GET_ACCOUNTS request 1003, go to the base class, which
                // hands them to EasyPermissions.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	public void onBackPressed() {
		// Back behaves exactly like Skip, so leaving this screen always records a run_status.
		onSkipButtonClick();
	}

    final void onSkipButtonClick() {
		Logger.logInfo("BackupRestore", "Skip restoreState=" + restoreState);
		// In the search step, skipping saves run_status 3 and reports RESULT_CANCELED; after that
		// it saves 4 and leaves the result unset.
		if (restoreState == 1) {
			settings.saveInt("run_status", 3, true);
			setResult(RESULT_CANCELED);
		} else {
			settings.saveInt("run_status", 4, true);
		}
		finish();
	}

}

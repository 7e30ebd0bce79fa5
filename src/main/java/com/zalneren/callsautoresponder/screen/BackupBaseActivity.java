package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.zalneren.logging.Logger;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base for the Drive backup screens. It builds the credential, then resolves Play services,
 * account and network in that order before handing over to onCredentialReady. Subclasses supply
 * the OAuth scopes through getScopes.
 */
public abstract class BackupBaseActivity extends BaseActivity implements  EasyPermissions.PermissionCallbacks {

	// Read-only scope
	protected final static String[] readOnlyScopes = { "https://www.googleapis.com/auth/drive.metadata.readonly" };
    // Access a user's Google Drive storage and its applications data
	protected final static String[] driveScopes = {"https://www.googleapis.com/auth/drive.appdata",
			"https://www.googleapis.com/auth/drive.metadata", "https://www.googleapis.com/auth/drive.file"};

	protected BaseActivity activity2;

	protected GoogleAccountCredential credential;

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
                                    Intent data) {
		Logger.logInfo("BackupBaseActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
		switch (requestCode) {
		// Account picker result (started in chooseAccount). The name is saved under "accountName"
		// in this activity's preferences, so the next chooseAccount reuses it without a dialog.
		// The check chain then runs again.
		case 1000:
			Logger.logInfo("BackupBaseActivity", "REQUEST_ACCOUNT_PICKER data=" + data + " getExtras=" + (data == null ? "null" : data.getExtras()));
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				Logger.logInfo("BackupBaseActivity", "accountName=" + accountName);
				if (accountName != null) {
					SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
					editor.putString("accountName", accountName);
					editor.apply();
					credential.setSelectedAccountName(accountName);
					getResultsFromApi();
				}
			}
			break;
		// When the result is RESULT_OK the check chain runs again; any other result stops the flow
		// here.
		case 1001:
			if (resultCode == RESULT_OK) {
				getResultsFromApi();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean initialize(Bundle savedInstanceState) {
		activity2 = this;
		
		// Scopes come from the subclass, so its getScopes must not depend on state set
		// up later. The credential must exist before getResultsFromApi runs.
		credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(getScopes()))
			    .setBackOff(new ExponentialBackOff());
		return true;
	}

	@Override
	protected void getResultsFromApi() {
		Logger.logInfo("BackupBaseActivity", "getResultsFromApi v2");
		if (!isPlayServicesAvailable()) {
			acquirePlayServices();
		} else if (credential.getSelectedAccountName() == null) {
			chooseAccount();
		} else if (!isNetworkAvailable()) {
			Logger.logInfo("BackupBaseActivity", "No network connection available.");
		} else {
			onCredentialReady(credential);
		}
	}

	/**
	 * Attempts to set the account used with the API credentials. If an account
	 * name was previously saved it will use that one; otherwise an account
	 * picker dialog will be shown to the user. Note that the setting the
	 * account to use with the credentials object requires the app to have the
	 * GET_ACCOUNTS permission, which is requested here if it is not already
	 * present. The AfterPermissionGranted annotation indicates that this
	 * function will be rerun automatically whenever the GET_ACCOUNTS permission
	 * is granted.
	 */
	@AfterPermissionGranted(1003)
	private void chooseAccount() {
		Logger.logInfo("BackupBaseActivity", "chooseAccount");
		if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
			String accountName = getPreferences(Context.MODE_PRIVATE).getString("accountName", null);
			Logger.logInfo("BackupBaseActivity", "hasPermissions for accountName=" + accountName);
			if (accountName != null) {
				credential.setSelectedAccountName(accountName);
				getResultsFromApi();
			} else {
				// Start a dialog from which the user can choose an account
				Logger.logInfo("BackupBaseActivity", "Start a dialog from which the user can choose an account");
				startActivityForResult(credential.newChooseAccountIntent(), 1000);
			}
		} else {
			Logger.logInfo("BackupBaseActivity", "no GET_ACCOUNTS permission");
			// Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(this, "This app needs to access your Google account (via Contacts).",
                    1003, Manifest.permission.GET_ACCOUNTS);
		}
	}

	/**
	 * Checks whether the device currently has a network connection.
	 * 
	 * @return true if the device has a network connection, false otherwise.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network.
		return (networkInfo != null && networkInfo.isConnected());
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Logger.logInfo("BackupBaseActivity", "onPermissionsGranted requestCode=" + requestCode);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Logger.logInfo("BackupBaseActivity", "onPermissionsDenied requestCode=" + requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
		Logger.logInfo("BackupBaseActivity", "onRequestPermissionsResult requestCode=" + requestCode);
		switch (requestCode) {
		// EasyPermissions reruns chooseAccount through @AfterPermissionGranted(1003) once
		// GET_ACCOUNTS is granted.
		case 1003:
			// Receive permissions results
			EasyPermissions.onRequestPermissionsResult(
					requestCode, permissions, grantResults, this);
			break;
		default:
			super
					.onRequestPermissionsResult(requestCode, permissions,
							grantResults);
		}
	}

	protected abstract void onCredentialReady(GoogleAccountCredential credential);
	
	protected abstract String[] getScopes(); 

}

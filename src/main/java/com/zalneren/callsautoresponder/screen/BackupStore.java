/*
 * Uploads a backup of the app's data to Drive. A click on the backup button goes to
 * BackupButtonClickListener, built with this activity. Once the base class has resolved Play
 * services, account and network, onCredentialReady checks WRITE_EXTERNAL_STORAGE. It then either
 * starts StoreBackupTask at once or requests the permission under code 23 and starts the task from
 * onRequestPermissionsResult. The static uploadInProgress flag and the static showBackupDone
 * helper let code outside this class track the upload and switch the screen to its finished state.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.zalneren.resources.DrawableRes;
import com.zalneren.resources.LayoutRes;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

public class BackupStore extends BackupBaseActivity {

    /**
     * Static, so it is shared by every instance of this screen; initialize resets it to false.
     */
    static boolean uploadInProgress;

	/**
	 * backupMessage is a string resource id. The call hides the uploading view, shows the message
	 * and turns the backup button into a visible close button.
	 */
	static void showBackupDone(BaseActivity activity, int backupMessage) {
		View backupInfo = activity.findViewById(ViewIds.uploading);
		backupInfo.setVisibility(View.GONE);
		TextView backupDescription = (TextView) activity
				.findViewById(ViewIds.backup_description);
		Button backupButton = (Button) activity.findViewById(ViewIds.btn_backup);
		backupDescription.setText(backupMessage);
		backupButton.setText(StringResources.btn_close);
		backupButton.setVisibility(View.VISIBLE);
	}

    @Override
	protected boolean initialize(Bundle savedInstanceState) {
		// Must run before anything else so the credential, with driveScopes from getScopes, is
		// built.
		super.initialize(savedInstanceState);
		setContentView(LayoutRes.backup_store);
		Logger.log("BackupStore", "initialization BackupStore");
		
        uploadInProgress = false;
		
		initToolbarWithIcon(StringResources.app_backup, DrawableRes.ic_home_white, false);
		
		// The uploading indicator starts hidden and stays hidden until other code shows it.
		findViewById(ViewIds.uploading).setVisibility(View.GONE);
		Button backupButton = (Button) findViewById(ViewIds.btn_backup);
		backupButton.setOnClickListener(new BackupButtonClickListener(this));
	
		return false;
	}
	
	@Override
	protected String[] getScopes() {
		return driveScopes;
	}

	@Override
	protected void onCredentialReady(GoogleAccountCredential credential) {
		Logger.log("BackupStore", "onAccountCredentialReady mCredential=" + credential);
		// The check uses the application context, while the request goes through activity2, which
		// the base class set to this instance.
		if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    23);
        } else {
			new StoreBackupTask(this, credential).execute();
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (Logger.enabled)
            Logger.log("BackupStore", "onRequestPermissionsResult requestCode=" + requestCode);
        switch (requestCode) {
            case 23:
                // Only a non-empty result with every permission granted starts the upload; a
                // denial leaves the screen idle.
                if (grantResults.length > 0 && areAllGranted(grantResults)) {
                    new StoreBackupTask(this, credential).execute();
                }
                break;
            default:
                // Other request codes, including the GET_ACCOUNTS request, are left to the base
                // class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

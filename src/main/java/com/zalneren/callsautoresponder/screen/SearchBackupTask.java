/*
 * Looks up an existing backup in the user's Drive app data folder off the main thread, then
 * updates the restore screen with the outcome. The constructor builds a Drive client from the
 * given credential and keeps the activity and both views only through weak references.
 * doInBackground pages through the folder and wraps the first file's modified time and the summed
 * sizes in an AuthToken. It wraps a recoverable auth exception instead when one occurs.
 * onPostExecute chooses one of four screen states from that object.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

public class SearchBackupTask extends AsyncTask<Void, Void, AuthToken> {
    /**
     * Weak references let the activity and views be collected if the screen goes away before the
     * lookup finishes; onPostExecute checks each one.
     */
    private WeakReference<View> progressView;
    private WeakReference<View> infoView;
    private WeakReference<BaseActivity> activityRef;
    private Drive drive = null;

    public SearchBackupTask(final BaseActivity activity, View progress, View info, GoogleAccountCredential credential) {
        progressView = new WeakReference<View>(progress);
        infoView = new WeakReference<View>(info);
        activityRef = new WeakReference<BaseActivity>(activity);

        // The Drive SDK relies on a few objects which we need to create - specifically an HttpTransport,
        // a JsonFactory, and a GoogleAccountCredential.
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        com.google.api.client.json.jackson2.JacksonFactory jsonFactory = com.google.api.client.json.jackson2.JacksonFactory.getDefaultInstance();
        // As you might have guessed, this constructor creates a new Drive instance.
        drive = new Drive.Builder(transport, jsonFactory, credential)
                .setRootUrl(activity.getString(com.zalneren.callsautoresponder.R.string.drive_root_url))
                .setApplicationName(activity.getString(StringResources.app_name))
                .build();
    }


    @Override
    protected AuthToken doInBackground(Void... voids) {
        Logger.info("BackupRestore", "SearchAppDataTask.doInBackground");
        try {
            // A recoverable auth failure carries its exception out so onPostExecute can launch the
            // consent screen. Any other failure becomes an AuthToken built with no arguments.
            return searchAppDataFiles();
        } catch (UserRecoverableAuthIOException e) {
            return new AuthToken(e);
        } catch (Exception e) {
            e.printStackTrace();
            return new AuthToken();
        }
    }

    /**
     * Lists the files in the app data folder and returns the first file's modified time together
     * with the total size of all files.
     *
     * @throws Exception if listing the app data folder on Drive fails.
     */
    private AuthToken searchAppDataFiles() throws Exception {
        Logger.info("BackupRestore", "SearchAppDataTask.searchFilesInAppDataFolder");
        Drive.Files.List request = drive.files().list()
                .setSpaces("appDataFolder")
                .setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size)")
                .setPageSize(20);

        String pageToken = null;
        DateTime backupTime = null;
        long backupSize = 0;
        // Each pass fetches one page and passes its token to the next request, and the loop stops
        // when the token is null or empty. Example: two pages with sizes 100 and 250 give
        // backupSize 350, and backupTime is the modified time of the first file Drive returns.
        do {
            FileList files = request.execute();
            for (File file : files.getFiles()) {
                Logger.info("BackupRestore", "Found file: " + file.getName() + " crTime=" + file.getCreatedTime() + " size=" + file.getSize());
                if (backupTime == null) {
                    backupTime = file.getModifiedTime();
                }
                backupSize += file.getSize();
            }

            request.setPageToken(files.getNextPageToken());
            pageToken = request.getPageToken();
        } while (pageToken != null && pageToken.length() > 0);

        Logger.info("BackupRestore", "SearchAppDataTask.searchFilesInAppDataFolder" + " backupTime=" + backupTime + " backupSize=" + backupSize);
        return new AuthToken(backupTime, backupSize);
    }

    @Override
    protected void onPostExecute(AuthToken result) {
        Logger.info("BackupRestore", "SearchAppDataTask.onPostExecute");
        if (isCancelled()) {
            return;
        }
        final View loadingView = progressView.get();
        final View loadingInfoView = infoView.get();
        BaseActivity activity = activityRef.get();

        // If any reference has been collected, the screen is gone and nothing is updated.
        if (loadingView == null || loadingInfoView == null || activity == null) {
            Logger.info("BackupRestore", "SearchAppDataTask.onPostExecute loadingInfoView is NULL. Return.");
            return;
        }
        activity.dismissProgressDialog();

        Button restoreButton = (Button) activity.findViewById(ViewIds.btn_restore);
        // A backup counts as found only when it has a modified time and a positive second value,
        // which this method shows as the backup size.
        if (result.getDateTime() != null && result.getTimestamp() > 0) {
            Logger.info("BackupRestore", "SearchAppDataTask.onPostExecute db found.");
            TextView backupTimeView = (TextView) loadingInfoView.findViewById(ViewIds.backup_time);
            TextView backupSizeView = (TextView) loadingInfoView.findViewById(ViewIds.backup_size);
            View restoreButtons = activity.findViewById(ViewIds.restore_buttons);
            long backupTime = result.dateTime.getValue();

            String dateTime = dateFormat.format(backupTime);
            // The %s placeholder in the backup_size template is replaced with the number, so a
            // value of 350 appears as 350 in the text.
            String backupSize = loadingInfoView.getContext().getString(StringResources.backup_size).replace("%s", String.valueOf(result.timestamp));
            backupTimeView.setText(dateTime);
            backupSizeView.setText(backupSize);
            restoreButton.setText(StringResources.btn_restore);
            loadingView.setVisibility(View.GONE);
            loadingInfoView.setVisibility(View.VISIBLE);
            restoreButtons.setVisibility(View.VISIBLE);
            BackupRestore.restoreState = 2;
        } else if (result.getAuthException() != null) {
            Logger.info("BackupRestore", "UserRecoverableAuthIOException. Start AUTHORIZATION.");
            // Request code 1001 matches the code StoreBackupTask uses for the same kind of
            // authorization request.
            activity.startActivityForResult(result.getAuthException().getIntent(), 1001);
        } else if (result.getTimestamp() == 0) {
            Logger.info("BackupRestore", "Backup not found");
            loadingView.setVisibility(View.GONE);
            BackupRestore.showRestoreOptions(activity, StringResources.backup_not_found, StringResources.btn_close, View.GONE);
        } else {
            Logger.info("BackupRestore", "General error.");
            loadingView.setVisibility(View.GONE);
            activity.findViewById(ViewIds.restore_buttons).setVisibility(View.VISIBLE);
            BackupRestore.showRestoreOptions(activity, StringResources.backup_general_error, StringResources.btn_skip, View.VISIBLE);
        }
    }

    /**
     * The pattern is day/month/year followed by hh:mm on a 12-hour clock. SimpleDateFormat is not
     * thread-safe, and this static instance is used only from onPostExecute, which runs on the
     * main thread.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm");

}

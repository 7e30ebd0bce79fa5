/*
 * Uploads a fresh backup to the user's Drive app data folder off the main thread, then prunes
 * older copies. doInBackground serializes and uploads the database, uploads each attachment file,
 * and then deletes every app-data file whose id is not among the ones just created. The result is
 * an Integer code: 1 for success, 2 when an authorization screen was launched, and 3 when the
 * activity is gone or an upload failed. onPreExecute shows the uploading state, and onPostExecute
 * shows the finished state.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

class StoreBackupTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Held weakly so a closed screen can be collected mid-upload; each phase checks it again.
     */
    private WeakReference<BaseActivity> activityRef;
    private Drive drive = null;

    StoreBackupTask(final BaseActivity activity, GoogleAccountCredential credential) {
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
    protected void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.findViewById(ViewIds.uploading).setVisibility(View.VISIBLE);
            activity.findViewById(ViewIds.btn_backup).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // This flag is set before the cancel check, so even a cancelled task marks the upload as
        // done. BackupButtonClickListener then closes the screen on the next click.
        BackupStore.uploadInProgress = true;
        if (isCancelled()) {
            return;
        }
        BaseActivity baseActivity = activityRef.get();
        if (baseActivity != null) {
            if (result == 2) {
                // Authorization request started, no message is shown.
                return;
            }
            int messageId;
            // Code 3, from a lost activity or any exception, falls through to the error message.
            if (result == 1) {
                messageId = StringResources.backup_upload_sucessfull;
            } else {
                messageId = StringResources.backup_upload_error;
            }
            BackupStore.showBackupDone(baseActivity, messageId);
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Logger.info("BackupStore", "StoreAppDataRequestTask.doInBackground");
        BaseActivity activity = activityRef.get();
        // Returns 3 without contacting Drive when the activity has been collected, because
        // DbHandler needs it to serialize the database.
        if (activity == null) {
            return 3;
        }
        try {
            storeFilesOnDrive(activity);
            return 1;
        } catch (UserRecoverableAuthIOException e) {
            // The recovery intent is launched with request code 1001 and the task reports 2, so
            // onPostExecute shows no message.
            activity.startActivityForResult(e.getIntent(), 1001);
            return 2;
        } catch (Exception e) {
            Logger.error("BackupStore",
                    "storeFileOnGoogleDrive exception: " + e.getMessage(), e);
            return 3;
        }
    }

    /**
     * Uploads run first and pruning runs last, so the old backup is deleted only after the new
     * database and every attachment have been stored. An exception from any upload propagates
     * before removePrevStoredFiles runs, which leaves the earlier files in place.
     */
    private ArrayList<File> storeFilesOnDrive(Activity activity)
            throws Exception {
        Logger.info("BackupStore", "storeFileOnGoogleDrive");
        ArrayList<File> files = new ArrayList<File>();
        File file = storeDatabase(activity);
        files.add(file);
        ArrayList<File> attachments = collectAttachments();
        files.addAll(attachments);
        removePrevStoredFiles(files);
        return files;
    }

    private ArrayList<File> collectAttachments() throws Exception {
        ArrayList<File> result = new ArrayList<File>();
        // A null listing is treated as no attachments.
        java.io.File[] attachments = FileUtils.listAttachmentFiles();
        if (attachments == null) {
            return result;
        }
        for (java.io.File attachment : attachments) {
            // The .nomedia file and both database file names are skipped, because the serialized
            // database is uploaded separately by storeDatabase.
            if (!attachment.getName().equals(".nomedia") &&
                    !attachment.getName().equals("serialized_autoresponses.db") &&
                    !attachment.getName().equals("autoresponses.db")) {
                String mimeType = FileUtils.getMimeType(attachment);
                Logger.info("BackupStore", "storedAttachments next: file=" + attachment.getPath() + " mimeType=" + mimeType);
                File driveAttachment = storeFile(attachment, attachment.getName(), mimeType);
                result.add(driveAttachment);
            } else {
                Logger.info("BackupStore", "Don't store. Continue. " + attachment.getName());
            }
        }
        return result;
    }

    /**
     * Lists the app data folder page by page, 20 ids at a time, and deletes every file that is not
     * in currentFiles. Errors are only logged, so a failed prune still leaves doInBackground
     * reporting success.
     */
    private void removePrevStoredFiles(ArrayList<File> currentFiles) {
        Logger.info("BackupStore", "removePrevStoredFiles");
        try {
            Drive.Files.List request = drive.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id)")
                    .setPageSize(20);
            Drive.Files files = drive.files();

            FileList fileList = null;
            do {
                fileList = request.execute();
                if (fileList != null && fileList.getFiles() != null) {
                    for (File file : fileList.getFiles()) {
                        Logger.info("BackupStore", "Found file: id=" + file.getId());
                        // Example: with ids a1 and b2 just uploaded, a listed file with id c3
                        // fails this check and is deleted, while a1 and b2 stay.
                        if (!isExistById(currentFiles, file)) {
                            Logger.info("BackupStore", "Delete from Google Drive file: id=" + file.getId());
                            files.delete(file.getId()).execute();
                        }
                    }
                    request.setPageToken(fileList.getNextPageToken());
                }
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        } catch (Exception e) {
            Logger.error("BackupStore",
                    "removePrevStoredFiles ioe=" + e.getMessage(), e);
        }
    }

    /**
     * Linear search by id. A null list returns false.
     */
    private boolean isExistById(ArrayList<File> storedNow, File file) {
        if (storedNow == null) {
            Logger.info("BackupStore", "isExistById: file=" + (file == null ? "null" : file.getId()) + " false : empty array");
            return false;
        }
        for (File storedFile : storedNow) {
            if (storedFile.getId().equals(file.getId())) {
                Logger.info("BackupStore", "isExistById: file=" + (file == null ? "null" : file.getId()) + " true");
                return true;
            }
        }
        Logger.info("BackupStore", "isExistById: file=" + (file == null ? "null" : file.getId()) + " false. default.");
        return false;
    }

    // Uploads the serialized database file
    private File storeDatabase(Activity activity) throws Exception {
        // DbHandler writes the database to a temporary file, which is uploaded under a fixed name
        // and then removed. The removal is skipped if the upload throws.
        java.io.File fileToStore = DbHandler.getInstance(activity).serializeDataBase();
        File result = storeFile(fileToStore, "serialized_autoresponses.db", "application/x-sqlite3");
        DbHandler.getInstance(activity).deleteTemporaryDbFile();
        return result;
    }


    private File storeFile(java.io.File fileContent, String fileName, String mimeType) throws Exception {
        Logger.info("BackupStore", "storeDbFile name=" + fileName + " mimeType=" + mimeType + " filePath=" + fileContent);
        File body = new File();
        body.setName(fileName);
        body.setMimeType(mimeType);
        // Placing the file under appDataFolder keeps it in the app-private Drive space that the
        // listing and pruning queries search.
        body.setParents(Collections.singletonList("appDataFolder"));

        FileContent mediaContent = new FileContent(mimeType, fileContent);

        // Only the id field is requested back, which is the only field isExistById compares.
        File file = drive.files()
                .create(body, mediaContent)
                .setFields("id")
                .execute();
        Logger.info("BackupStore", "storeFile File ID: " + file.getId() + " length=" + fileContent.length());
        return file;
    }

}

/*
 * Restores app data from the Google Drive appDataFolder space. onPreExecute swaps the restore
 * buttons for a loading view. doInBackground lists every file page by page and routes each one by
 * name to a database restore or an attachment download. onPostExecute hides the progress views and
 * shows restore options that match the integer result: 1 restored, -2 no database file found, -1
 * failure. The views and activity are held through weak references, and onPostExecute returns
 * early if any of them has been cleared. One Drive client built in the constructor serves both the
 * listing and every download.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.resources.StringResources;
import com.zalneren.resources.ViewIds;
import com.zalneren.logging.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

class RestoreAppDataTask extends AsyncTask<Void, Long, Integer> {
	private WeakReference<View> viewRef;
	private WeakReference<View> loadingInfoViewRef;
	private WeakReference<BaseActivity> activityRef;
	private com.google.api.services.drive.Drive drive = null;

	RestoreAppDataTask(BaseActivity activity, View view, View loadingInfoView, GoogleAccountCredential credential) {
		viewRef = new WeakReference<View>(view);
		loadingInfoViewRef = new WeakReference<View>(loadingInfoView);
		activityRef = new WeakReference<BaseActivity>(activity);
		
		HttpTransport mHttpTransport = com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport();
		com.google.api.client.json.jackson2.JacksonFactory mJsonFactory = com.google.api.client.json.jackson2.JacksonFactory.getDefaultInstance();
		// The client is built on the constructing thread from the given credential, with the root
		// URL and application name taken from resources.
		drive = new com.google.api.services.drive.Drive.Builder(mHttpTransport, mJsonFactory, credential)
		        .setRootUrl(activity.getString(com.zalneren.callsautoresponder.R.string.drive_root_url))
		        .setApplicationName(activity.getString(StringResources.app_name))
		        .build();
	}

	@Override
	protected void onPreExecute() {
		BaseActivity activity = activityRef.get();
		View loadingView = viewRef.get();
		View buttonsView = activity.findViewById(ViewIds.restore_buttons);
		if(activity != null && loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			buttonsView.setVisibility(View.GONE);
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Logger.logInfo("BackupRestore", "RestoreAppDataRequestTask.doInBackground");
		BaseActivity activity = activityRef.get();
		try {
			// If the activity has already been collected, no restore is tried and the method falls
			// through to -1.
			if(activity != null) {
				// This is true only when a database file was restored. A folder holding only
				// attachments still gives -2, even though those attachments were written.
				if(searchFilesInAppDataFolder(activity)) {
					// The profile table is told only after the database content has been replaced.
					DbHandler.getInstance(activity).getProfileTable().onDataRestored();
					
					return 1;
				} else {
					return -2;
				}
			}
		
		} catch (UserRecoverableAuthIOException e) {
			// The intent carried by the exception is launched with request code 1001 so the user
			// can grant Drive access. The task itself still reports -1.
			activity.startActivityForResult(e.getIntent(), 1001);
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Logger.logInfo("BackupRestore", "RestoreAppDataRequestTask.onPostExecute result="+result);
		
		if (!isCancelled()) {
			View loadingView = viewRef.get();
			View loadingInfoView = loadingInfoViewRef.get();
			BaseActivity activity = activityRef.get();
			if(loadingView == null || loadingInfoView == null || activity == null) {
				Logger.logInfo("BackupRestore", "SearchAppDataTask.onPostExecute loadingInfoView is NULL. Return.");
				return;
			}
			loadingView.setVisibility(View.GONE);
			loadingInfoView.setVisibility(View.GONE);
			
			// For example, result 1 shows backup_done with an OK button and the last option GONE.
			// Both error codes show the skip button with that option VISIBLE.
			if(result == 1) {
				BackupRestore.showRestoreOptions(activity, StringResources.backup_done, StringResources.btn_ok, View.GONE);
			} else {
				if(result == -2) {
					BackupRestore.showRestoreOptions(activity, StringResources.backup_old_version_error, StringResources.btn_skip, View.VISIBLE);
				} else {
					BackupRestore.showRestoreOptions(activity, StringResources.backup_general_error, StringResources.btn_skip, View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Lists the appDataFolder 20 files per request and restores each file by name.
	 * autoresponses.db goes to restoreFullDataBase, serialized_autoresponses.db goes to
	 * restoreDataBase, and every other name is saved as an attachment. Returns whether either
	 * database file was restored. Exceptions from Drive or from a restore stop the walk and reach
	 * doInBackground.
	 */
	boolean searchFilesInAppDataFolder(Activity activity) throws Exception {
		Logger.logInfo("BackupRestore", "RestoreAppDataRequestTask.searchFilesInAppDataFolder");
		boolean dbRestored = false;
		com.google.api.services.drive.Drive.Files.List request = drive.files().list()
				.setSpaces("appDataFolder")
				.setFields("nextPageToken, files(id, name, mimeType, modifiedTime, size)")
				.setPageSize(20);

		do {
		  FileList files = request.execute();

		  for(File f: files.getFiles()) {
			  Logger.logInfo("BackupRestore", "Found file: " +f.getName()+" mimeType="+f.getMimeType()+" modifiedTime="+f.getModifiedTime()+" id="+f.getId()+" size="+f.getSize());
			  if(f.getName().equals("autoresponses.db")) {
				  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					  // full database files are skipped on Android 9 and up
					  continue;
				  }
				  // Because of the continue above, this branch is reached only below Android 9. On
				  // newer devices a folder holding just this file returns false.
				  restoreFullDataBase(activity, f);
				  dbRestored = true;
			  } else if(f.getName().equals("serialized_autoresponses.db")) {
				  restoreDataBase(activity, f);
				  dbRestored = true;
			  } else {
				  restoreAttachment(f);
			  }
		  }

		  // The loop repeats while the next-page token is non-empty. For example, 45 files take
		  // three requests of 20, 20 and 5, and the last response carries no token.
		  request.setPageToken(files.getNextPageToken());
		} while(request.getPageToken() != null && request.getPageToken().length() > 0);
		
		return dbRestored;
	}
	
	private void restoreAttachment(File f) throws Exception {
		Logger.logInfo("BackupRestore", "RestoreAppDataRequestTask.restoreAttachment file: " +f.getName());
		// Attachments go into the "attachments" storage dir. The Drive file name becomes the local
		// file name.
		java.io.File attachmentsStorageDir = FileUtils.getStorageDir("attachments", -1);
		java.io.File dstFile = new java.io.File(attachmentsStorageDir, f.getName());
		// A name that resolves outside that dir, such as one starting with "../", is logged and
		// not downloaded.
		if(!isInsideDir(attachmentsStorageDir, dstFile)) {
			Logger.logInfo("BackupRestore", "RestoreAppDataRequestTask.restoreAttachment skip file outside attachments folder: " +f.getName());
			return;
		}
		downloadFile(f, dstFile);
	}

	/**
	 * Compares canonical paths, so "." and ".." segments and symlinks are resolved before the
	 * prefix test. A null dir falls back to the canonical path of "", which is the working
	 * directory.
	 */
	private static boolean isInsideDir(java.io.File dir, java.io.File file) throws IOException {
		String dirPath = (dir == null ? new java.io.File("") : dir).getCanonicalPath();
		// The trailing separator keeps a sibling such as "attachments2/x" from matching the prefix
		// "attachments".
		if(!dirPath.endsWith(java.io.File.separator)) {
			dirPath = dirPath + java.io.File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	private void restoreFullDataBase(Activity activity, File f) throws Exception {
		Logger.logInfo("BackupRestore", "RestoreAppDataRequestTask.restoreFullDataBase file: " +f.getName());
		// The download target is the live database file under the storage context's database path,
		// not a temporary copy.
		java.io.File tmpFile = CallsAutoresponderApplication.getStorageContext(activity).getDatabasePath("autoresponses.db");
		
		// Writes straight over the app's database path, then calls DbHandler.close().
		downloadFile(f, tmpFile);
		DbHandler.close();
	}

	private void restoreDataBase(Activity activity, File f) throws Exception {
		Logger.logInfo("BackupRestore", "RestoreAppDataRequestTask.restoreDataBase file: " +f.getName()+" size="+f.getSize());
		// The serialized backup is first downloaded into a temp file, and deSerializeDataBase then
		// loads the database from it.
		java.io.File tmpFile = DbHandler.getInstance(activity).createTempDbFile();
		downloadFile(f, tmpFile);

		DbHandler.getInstance(activity).deSerializeDataBase(tmpFile);
	}
	
	private void downloadFile(File f, java.io.File dstFile) throws IOException {
		OutputStream outputStream = null;

		try {
		    // FileOutputStream truncates an existing file at dstFile. The finally block closes the
		    // stream whether or not the download throws.
		    outputStream = new FileOutputStream(dstFile);
		    drive.files().get(f.getId())
		        .executeMediaAndDownloadTo(outputStream);
		    
		    outputStream.flush();
		    
		    Logger.logInfo("BackupRestore", "Restore file finished.");
		} finally {
		    if(outputStream != null) {
		        outputStream.close();
		    }
		}
	}
}

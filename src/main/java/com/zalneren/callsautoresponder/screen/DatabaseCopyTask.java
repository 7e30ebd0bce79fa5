/*
 * Copies the app's database file to external storage on a background thread. onPreExecute shows a
 * progress dialog, and doInBackground delegates to copyDatabaseToSdCard. onPostExecute then passes
 * the boolean result to onCopyFinished, which dismisses the dialog and shows a success or failure
 * snackbar. The task keeps the BaseActivity it reports to for its whole run.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.logging.Logger;
import com.zalneren.resources.StringResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class DatabaseCopyTask extends AsyncTask<Void, Void, Boolean> {

    final BaseActivity activity;

    DatabaseCopyTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgressDialog(0, StringResources.please_wait_title);
    }

    protected Boolean copyDatabaseToSdCard(Void... arg0) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        boolean filesCopied = false;
        try {
            File deviceDBFile = new File(CallsAutoresponderApplication.getDatabaseFilePath(activity));

            Logger.log("BaseActivity", "deviceDBFile path=" + deviceDBFile.getPath() + " ="
                    + deviceDBFile.length());
            // Asks for a storage directory under "db"; a null result makes the code below fall
            // back to /mnt/sdcard.
            File outputDirectory = FileUtils.getStorageDir("db", -1);

            Logger.log("BaseActivity", "output directory path=" + outputDirectory);

            // The child name starts with a separator, but File(parent, child) joins them into a
            // single path ending in autoresponses.db.
            File dbSdFile = new File(outputDirectory == null ? new File(
                    "/mnt/sdcard") : outputDirectory, File.separator
                    + "autoresponses.db");
            Logger.log("BaseActivity", "sdCardDBFile=" + dbSdFile.getPath().toString());

            // Parent directories are created up front; a failed mkdirs is only logged, and any
            // later failure shows up as an exception caught below.
            if (!dbSdFile.getParentFile().exists()) {
                boolean dirCreated = dbSdFile.getParentFile().mkdirs();
                Logger.log("BaseActivity", "directory "
                        + dbSdFile.getParentFile()
                        + " directory was created " + dirCreated);
            }
            // A failed delete is only logged; the FileOutputStream opened below truncates the file
            // in either case.
            if (dbSdFile.exists()) {
                boolean deleted = dbSdFile.delete();
                Logger.log("BaseActivity", "delete old db file " + deleted);
            }
            if (!dbSdFile.getParentFile().exists()) {
                boolean mkdirs = dbSdFile.getParentFile().mkdirs();
                Logger.log("BaseActivity", "create parent directory " + mkdirs);
            }

            // createNewFile returns false when the file already exists; the result is only logged,
            // because FileOutputStream creates or truncates the file anyway.
            boolean newFilecreated = dbSdFile.createNewFile();
            Logger.log("BaseActivity", "createNewFile " + newFilecreated);

            // Open stream from the input file
            myInput = new FileInputStream(deviceDBFile);
            // Open the empty db as the output stream
            myOutput = new FileOutputStream(dbSdFile);
            // Transfer bytes from input file to the output file
            byte[] buffer = new byte[1256];
            int length;
            // read returns -1 at end of file. Each chunk of up to 1256 bytes is written with its
            // exact length, so a short last read of 500 bytes writes only those 500.
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
                Logger.log("BaseActivity", "write " + length + " bytes");
            }
            myOutput.flush();
            // Set only after every byte has been written and flushed; an exception before this
            // point leaves the result false.
            filesCopied = true;
        } catch (Exception e) {
            Logger.log("BaseActivity",
                    "copyApplicationDBToSDCard() - Database file copy to SD card failed.", e);
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                if (myInput != null) {
                    myInput.close();
               }
            } catch (Exception e) {
                Logger.log( "BaseActivity", "Catched Exception", e);
            }
            try {
                if(myOutput !=null){
                    myOutput.close();
                }
            } catch (Exception e) {
                Logger.log( "BaseActivity", "Catched Exception", e);
            }
        }

        return filesCopied;
    }

    /**
     * Runs through onPostExecute; result is never null, because copyDatabaseToSdCard always
     * returns a primitive boolean that is boxed.
     */
    protected void onCopyFinished(Boolean result) {
        activity.dismissProgressDialog();
        if (result) {
            activity.showSnackbar(
                    "Database was copied to SD card root directory",
                    Snackbar.LENGTH_SHORT);
        } else {
            activity.showSnackbar(
                    "Database wasn't copied to SD card root directory",
                    Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return copyDatabaseToSdCard(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onCopyFinished(result);
    }

}

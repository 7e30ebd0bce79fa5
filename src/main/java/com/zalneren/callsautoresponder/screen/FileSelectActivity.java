/*
 * Hands a copy of the app's autoresponses.db database to the activity that started this one, then
 * finishes at once without showing a screen. onCreate copies the database file into a tmp folder
 * under the app's files directory via copyFileToDir. It then asks FileProvider for a content URI
 * of the copy and puts that URI, with read permission, into the result intent. When the copy or
 * the URI fails, the result is RESULT_CANCELED with no data.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSelectActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("FileSelectActivity", "onCreate");

		Intent intent = new Intent("com.zalneren.callsautoresponder.ACTION_RETURN_DBFILE");

		File requestFile = CallsAutoresponderApplication.getStorageContext(this).getDatabasePath("autoresponses.db");
        
		Logger.debug("FileSelectActivity", "requestFile="+requestFile.getAbsolutePath());
		File privateFile = copyFileToDir(requestFile, getApplicationContext().getFilesDir(), "tmp", requestFile.getName());
        Logger.debug("FileSelectActivity", "filesDirFile="+(privateFile != null ? privateFile.getAbsolutePath() : null));
		
		// Get a URI for the copied file using FileProvider
		Uri fileUri;
		try {
			// getUriForFile throws IllegalArgumentException for a file outside the paths
			// configured for this provider authority, and that case ends the same way as a failed
			// copy.
			fileUri = privateFile != null ? FileProvider.getUriForFile(this, "com.zalneren.callsautoresponder.fileprovider", privateFile) : null;
		} catch (IllegalArgumentException e) {
			Logger.warn("FileSelectActivity", "The selected file can't be shared: " + requestFile.toString());
			fileUri = null;
		}

		// Set result and finish if we got something here
		if (fileUri != null) {
			Logger.debug("FileSelectActivity", "fileUri="+fileUri.toString());
			// The grant flag lets the receiving app read the content URI without any permission of
			// its own on the provider.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(fileUri, getContentResolver().getType(fileUri));
			setResult(RESULT_OK, intent);
		} else {
			intent.setDataAndType(null, "");
			setResult(RESULT_CANCELED, intent);
		}

		Logger.debug("FileSelectActivity", "finish");
		finish();
	}

    /**
     * Copies requestFile to toDir/dirName/name, replacing any file already there. It returns the
     * new file, or null after any exception. The copy moves one byte per read and write through
     * unbuffered streams, and both streams are closed in finally with close errors ignored.
     */
    private File copyFileToDir(File requestFile, File toDir, String dirName, String name) {
		Logger.debug("FileSelectActivity", "copyFile requestFile="+requestFile+" toDir="+toDir+" name="+name);
		File toFile=null;
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        //create output 
	    	File appDir = new File(toDir, dirName);
	    	if (!appDir.exists()) {
	    		// Only this one folder level is created; if it can't be made, createNewFile below
	    		// throws and the method returns null.
	    		appDir.mkdir();
	    	}
	    	toFile = new File(appDir, name);
	    	// An earlier copy is removed, so each call starts from a new empty file.
	    	if (toFile.exists ()) toFile.delete ();
	        toFile.createNewFile();
	        //start copy
	        in = new FileInputStream(requestFile);
	        out = new FileOutputStream(toFile);
	        //Read/Write
	        int read = 0;
	        while((read = in.read())!=-1){
	            out.write(read);
	        }
	    
	    } catch(Exception e) { //Catch exception if any
	    	Logger.error("FileSelectActivity", "copyFile exception "+e.getMessage(), e);
	    	// A partly written file can stay on disk, but the caller gets null and cancels the
	    	// result.
	    	toFile = null;
	    } finally {
	        if(in != null){
	        	try {
					in.close();
				} catch (IOException e) {
				}
	        }

	        if(out != null){
	        	try {
					out.close();
				} catch (IOException e) {
				}
	        }
	    }
	    return toFile;
	}
}

/*
 * Exposes files in the MMS directory through content URIs. openFile and delete resolve the URI
 * path against that directory and refuse, through isWithin, any path whose canonical form lies
 * outside it. query, insert and update do nothing, and getType returns null.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.mms.util.MmsUtils;
import com.zalneren.callsautoresponder.data.AppConfig;
import com.zalneren.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MmsContentProvider extends ContentProvider {

	/**
	 * Clients must address this authority, which changes with AppConfig.getProviderName.
	 */
	public static String getAuthority()
    {
        return "com.zalneren." + AppConfig.getProviderName() + ".native.mms";
    }
	private final static String TAG = "MmsContentProvider";

	@Override
	public boolean onCreate() {
		return true;
	}

	/*
	 * Deletes the file under the MMS directory that the uri path points to.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        // delete resolves against MmsUtils.getDirPath while openFile uses
        // MmsUtils.getMmsDirectory, so the two act on the same files only while both return the
        // same location.
        String path = MmsUtils.getDirPath();
        File file = new File(path, uri.getPath());
        if (!isWithin(new File(path), file))
        {
            return count;
        }
        if (file.exists())
        {
            boolean isOk = file.delete();
            // Returns 1 when the file was removed, and 0 when it was missing, outside the
            // directory or could not be deleted.
            count = isOk ? 1 : 0;

            Logger.log(TAG, "#### delete File uri="+uri.toString()+" result=" + isOk);
        }

        return count;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Logger.log(TAG, "#### openFile=" + uri.toString()
                + " mode=" + mode
                + " path=" + uri.getPath() );

        File file = MmsUtils.getMmsDirectory();
        File base = file;
        file = new File(file, uri.getPath());
        if (!isWithin(base, file))
        {
            throw new FileNotFoundException(uri.getPath());
        }

        // Only the exact mode "r" opens read-only; every other mode, such as "rw" or "w", opens
        // write-only, creating the file if needed and truncating it.
        ParcelFileDescriptor desc = ParcelFileDescriptor.open(file,
                TextUtils.equals(mode, "r") ? ParcelFileDescriptor.MODE_READ_ONLY : ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        return desc;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; for
     * example, "/../x" resolves outside the base and gives false. The trailing separator stops a
     * sibling directory whose name starts with the base name from matching, and it also rejects
     * the base directory itself. Any IOException counts as outside.
     */
    private static boolean isWithin(File base, File file)
    {
        try
        {
            String basePath = new File(base, "").getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

}

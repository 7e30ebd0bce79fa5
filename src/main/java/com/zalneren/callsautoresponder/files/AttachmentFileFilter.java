/*
 * Narrows a directory listing to files whose names start with the given prefix and are not on the
 * exclusion list. Any exception during the check is logged in debug builds, and the file is then
 * rejected.
 */
package com.zalneren.callsautoresponder.files;

import com.zalneren.logging.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

class AttachmentFileFilter implements FileFilter {
	
	String prefix;
	ArrayList<String> excludedNames;
	
	public AttachmentFileFilter(String prefix, ArrayList<String> excludedFiles) {
		this.prefix = prefix;
		excludedNames = excludedFiles;
	}

	@Override
	public boolean accept(File file) {
		try {
			String fileName = file.getName();
			
			if (!fileName.startsWith(this.prefix)) {
				return false;
			}
			
			// Exact, case-sensitive name match.
			for (String excludedFileName : excludedNames) {
				if (fileName.equals(excludedFileName)) {
					return false;
				} 
			} 
			
			return true;
				
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Logger.log("FileUtils", "AttachmentsFileFilter exception: ", e);
			}
		}
		return false;
	}
}

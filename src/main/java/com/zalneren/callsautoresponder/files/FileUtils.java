/*
 * Static helpers that turn attachment URIs into local files, names, sizes, MIME types and scaled
 * images for the app's attachments folder. Content URIs are resolved through ContentResolver
 * queries, while file URIs and plain paths go straight to java.io.File. Copies flow from a source
 * stream, optionally recompressed by getResizedImageBytes, through createOutputFile and
 * getStorageDir into "<external storage>/<app dir>/attachments", or into internal app storage when
 * external storage is unmounted or short of space. Copied files are named with
 * getAttachmentPrefix, which deleteUnusedAttachments and createAttachmentFileName rely on to match
 * files back to an id. Failures are logged and reported as null, -1, 0 or an empty result instead
 * of being thrown.
 */
package com.zalneren.callsautoresponder.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils {

	/**
	 * Single-column projection for the provider's file-path column, used by getDataPath.
	 */
	private static final String[] DATA_COLUMNS = { MediaStore.MediaColumns.DATA };

	/**
	 * Returns "" for a null URI. For a content URI, "" also comes back when the query has no rows,
	 * because the path fallback only runs when the row holds a null name. On any exception,
	 * whatever name was found so far is returned.
	 */
	public static String getDisplayName(Context activity, Uri uri) {
		if (uri == null) {
			return "";
		}
		String displayName = "";
		String scheme = uri.getScheme();
		if (!TextUtils.isEmpty(scheme) && scheme.equals("file")) {
			displayName = uri.getLastPathSegment();
		} else {
			Cursor cursor = null;
			try {
				final String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };
				cursor = activity.getContentResolver().query(uri, projection, null, null, null);
				if ((cursor != null && cursor.getCount() > 0)) {
					cursor.moveToPosition(0);
					displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
				}

				// A row with a null DISPLAY_NAME falls back to the provider's file path. If
				// getRealPathFromUri returns null, getFileNameFromPath throws, and the catch below
				// returns null.
				if (displayName == null) {
					displayName = getFileNameFromPath(getRealPathFromUri(uri, activity.getContentResolver()));
				}

				if (displayName == null && Logger.enabled) {
					Logger.warn("FileUtils", "Fail to extract attachment file name");
				}
			} catch (Exception ex) {
				if (Logger.enabled)
					Logger.debug("FileUtils", uri.toString() + " cannot get media file name", ex);
				return displayName;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return displayName;
	}

	public static boolean fileExists(Uri uri) {
		return (uri != null && !TextUtils.isEmpty(uri.getPath()) && new File(uri.getPath()).exists());
	}
	
	/**
	 * Returns a local path for the URI, or null when it is neither an existing file nor resolvable
	 * through the provider's DATA column.
	 */
	public static String getRealPathFromUri(Uri contentUri, ContentResolver contentResolver) {

		if (fileExists(contentUri)) {
			String filePath = contentUri.toString();
			filePath = filePath.replace("file:", "");
			return filePath.replace("///", "/");
		}

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// A null cursor or a missing column throws here, and the catch turns that into a null
			// result.
			cursor = contentResolver.query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug("FileUtils", "getRealPathFromURI", e);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the text after the last separator, e.g. "/sdcard/x/a.jpg" gives "a.jpg". A path
	 * without a separator is returned whole, and the path must not be null.
	 */
	public static String getFileNameFromPath(String path) {
		if (path.contains(File.separator)) {
			return path.substring(path.lastIndexOf(File.separator) + 1, path.length());
		}
		return path;
	}

	/**
	 * Loads the image scaled to fit 200 pixels and rotated by the given
	 * orientation.
	 * 
	 * @param orientation
	 *            rotation in degrees; if negative it is read from the content
	 *            provider
	 */
	public static Bitmap loadResizedBitmap(Context context, Uri pictureUri, int orientation) {
		Bitmap result = null;
		Float ratio = 1.0f;
		try {
			// Returns null when every decode attempt in decodeBitmap fails. IOExceptions and
			// Errors from later steps are caught below, so the method may return the unscaled or
			// unrotated bitmap it had reached at that point.
			result = decodeBitmap(context, pictureUri);
			if (result == null) {
				return null;
			}

			// Figure out what angle to rotate it
			Matrix rotateMatrix = null;

			if (orientation < 0) {
				orientation = getImageOrientation(context, pictureUri);
			}
			if (Logger.enabled) {
				Logger.debug("FileUtils", "orientation: " + orientation);
			}

			// The aspect ratio chooses which side is pinned to 200. For example, 3000x4000 gives
			// 0.75, so the bitmap is scaled to 150x200, and 4000x3000 gives 1.333, so it becomes
			// 200x150.
			Float bitmapRatio = (float) result.getWidth() / (float) result.getHeight();
			if (Logger.enabled) {
				Logger.debug("FileUtils", "createScaledBitmap ratio: " + bitmapRatio);
			}

			Bitmap scaled = null;
			if ((int) (200.0f * bitmapRatio) <= 200) {
				scaled = Bitmap.createScaledBitmap(result, (int) (200.0f * bitmapRatio), 200, false);
			} else {
				scaled = Bitmap.createScaledBitmap(result, 200, (int) (200.0f / bitmapRatio), false);
			}
			result = scaled;

			rotateMatrix = new Matrix();

			// Rotate the scaled image
			rotateMatrix.postRotate(orientation);

			if (Logger.enabled) {
				Logger.debug("FileUtils", "rotate Bitmap orientation: " + orientation);
			}
			// Rotating after scaling keeps the matrix work on the small 200-pixel image. Passing
			// true enables filtering, which smooths non-right angles.
			result = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), rotateMatrix, true);

		} catch (IOException e) {
			if (Logger.enabled) {
				Logger.debug("FileUtils", "Image resize error FileNotFoundException :", e);
			}
		} catch (Error e) {
			if (Logger.enabled)
				Logger.debug("FileUtils", "Image resize error :", e);
		}
		return result;
	}

	/**
	 * Decode a bitmap from a file. It will try multiple times adjusting the
	 * sample size.
	 * 
	 * @param pictureUri
	 *            URI to the input file
	 * @return bitmap or null if decoding failed.
	 */
	private static Bitmap decodeBitmap(Context context, Uri pictureUri) throws FileNotFoundException {
		// Opens a fresh stream on each pass because a decoded stream cannot be rewound.
		Bitmap b = null;

		int retry = 0;
		int sampleSize = 1;

		InputStream in = null;

		BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
		// retry only advances on passes that end without OutOfMemoryError, so a null decode is
		// retried at the same sample size. Each OutOfMemoryError doubles the sample size (1, 2, 4,
		// ...) without using up a retry. Any other exception ends decoding with null.
		while (b == null && retry < 3) {
			try {
				if (Logger.enabled) {
					Logger.debug("FileUtils", "Try create bitmap sampleSize: " + sampleSize + " attempts " + retry);
				}
				sizeOptions.inSampleSize = sampleSize;
				in = context.getContentResolver().openInputStream(pictureUri);
				b = BitmapFactory.decodeStream(in, null, sizeOptions);
				retry++;
			} catch (OutOfMemoryError e) {
				sampleSize = sampleSize * 2;
				if (Logger.enabled) {
					Logger.debug("FileUtils", "OutOfMemoryError creating bitmap. sampleSize: " + sampleSize);
				}
			} catch (Exception e) {
				if (Logger.enabled) {
					Logger.debug("FileUtils", "Exception : " + e.getMessage());
				}
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						/* ignore */
					}
				}
			}
		}

		return b;
	}

	/**
	 * Returns the provider's ORIENTATION value from the first row. Returns 0 when the cursor is
	 * null or empty, or when the query throws, for example on file URIs or providers without that
	 * column.
	 */
	public static int getImageOrientation(Context context, Uri pictureUri) {
		try {
			Cursor cursor = context.getContentResolver().query(pictureUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null,
					null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getInt(0);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.warn("FileUtils", "Error get orientation from " + pictureUri);
			}
		}
		return 0;
	}

	/**
	 * Copies an asset into the attachments folder.
	 * 
	 * @return file uri of the copy, or null on failure
	 */
	public synchronized static Uri copyAssetToAppDir(Context context, String filenameAndFolder) {
		AssetManager am = context.getAssets();
		InputStream afIS = null;
		FileOutputStream afOs = null;

		StringBuilder fullAtachmentPath = new StringBuilder();
		try {
			afIS = am.open(filenameAndFolder);

			// createOutputFile fills fullAtachmentPath with the absolute path it picked, external
			// or internal, and the returned URI is built from it.
			afOs = createOutputFile(context, afIS, "attachments", getFileNameFromPath(filenameAndFolder), fullAtachmentPath, true);
			copyStreamAndFlush(afIS, afOs);
			return Uri.parse("file:" + fullAtachmentPath.toString());

		} catch (Exception e) {
			if (Logger.enabled) {
				Logger.debug("FileUtils", "copyFileFromAssetsToAppDir exception:", e);
			}
		} finally {
			if (afIS != null) {
				try {
					afIS.close();
				} catch (IOException e) {
				}
			}
			if (afOs != null) {
				try {
					afOs.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Copies a file into the attachments folder.
	 * 
	 * @param attachmentId
	 *            id used for the local file name prefix
	 * @param fileType
	 *            if 2, the image is resized before copying
	 * @param sourceUri
	 *            uri of the file to be copied
	 * @param orientation
	 *            orientation of the source, only logged
	 * @return the file uri, or null on failure
	 */
	public static Uri copyAndResizeToAppFolder(Context context, int attachmentId, int fileType, Uri sourceUri, int orientation) {

		InputStream in = null;
		FileOutputStream out = null;
		StringBuilder fullPath = new StringBuilder();
		try {
			final String localFileName;

			if (Logger.enabled) {
				Logger.debug("FileUtils", "copyToAppFolder orientation " + orientation);
			}

			String fName = getFileNameFromUri(sourceUri);
			String ext = getFileExtensionFromUri(context, sourceUri);

			if (Logger.enabled) {
				Logger.debug("FileUtils", "copyAndResize fname " + fName + " ext " + ext);
			}

			StringBuilder sb = new StringBuilder();
			sb.append(getAttachmentPrefix(attachmentId));
			sb.append(fName);
			if (ext != null) {
				sb.append(".");
				sb.append(ext);
			}
			localFileName = sb.toString();
			if (Logger.enabled) {
				Logger.debug("FileUtils", "Local file name: " + sb);
			}

			// Type 2 goes through getResizedImageBytes, so the stored copy is a recompressed JPEG.
			// Every other type is copied byte for byte. Only IOException is caught, so runtime
			// exceptions from these helpers reach the caller.
			if (fileType == 2) {
				byte[] resizedImageInBytes = getResizedImageBytes(context, sourceUri);
				if (resizedImageInBytes == null) {
					return null;
				}
				in = new ByteArrayInputStream(resizedImageInBytes);
			} else {
				in = streamFromUri(context, sourceUri);
				if (in == null) {
					return null;
				}
			}

			// An existing file with the same name is replaced, so re-copying for the same id and
			// source overwrites the earlier copy.
			out = createOutputFile(context, in, "attachments", localFileName, fullPath, true);
			copyStreamAndFlush(in, out);
			return Uri.parse("file:" + fullPath.toString());

		} catch (IOException e) {
			if (Logger.enabled)
				Logger.debug("FileUtils", "copyAndResize:IOException", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Creates the output file in the app folder on external storage, or in
	 * internal storage if that is not available.
	 * 
	 * @param folder
	 *            subfolder of the app folder
	 * @param fullPath
	 *            receives the full path of the created file
	 * @param isNoMedia
	 *            - if true, create .nomedia file
	 * @return the output stream, or null if the input stream is null
	 */
	private static FileOutputStream createOutputFile(Context context, InputStream in, String folder, String localFileName,
			StringBuilder fullPath, boolean isNoMedia) throws IOException {
		// Returns null for a null stream. copyStreamAndFlush would then throw, which both callers
		// catch.
		if (in == null) {
			if (Logger.enabled) {
				Logger.debug("FileUtils", "InputStream is NULL. Cannot create File in application directory");
			}
			return null;
		}
		if (Logger.enabled) {
			Logger.debug("FileUtils", "createOutFileInAplicationDir localDir:" + folder + " localFilename:" + localFileName
					+ " isNoMidia:" + isNoMedia);
		}

		FileOutputStream out;
		// available() serves as the size estimate for the free-space check. For the
		// ByteArrayInputStream used on resized images, this is the full byte count. For other
		// streams, it may be smaller than the real size.
		File storageDir = FileUtils.getStorageDir(folder, in.available());

		if (storageDir != null) {
			if (isNoMedia) {
				// The ".nomedia" marker is created once per folder. Its presence keeps media
				// scanners from indexing the attachments.
				File f = new File(storageDir + "/.nomedia");
				if (!f.exists()) {
					f.createNewFile();
				}
			}
			File file = new File(storageDir, localFileName);
			if (file.exists()) {
				boolean deleted = file.delete();
				if (Logger.enabled) {
					Logger.debug("FileUtils", "Attachment " + localFileName + " exist. Delete it before coping " + deleted + ".");
				}
			}
			file.createNewFile();
			if (file.isDirectory() && Logger.enabled) {
				Logger.debug("FileUtils", "IS DIRECTORY");
			}
			out = new FileOutputStream(file);
			fullPath.append(file.getAbsolutePath());
		} else {
			fullPath.append(context.getFilesDir().getAbsolutePath());
			fullPath.append(File.separator);
			fullPath.append(localFileName);
			out = context.openFileOutput(localFileName, Context.MODE_PRIVATE);
		}
		return out;
	}

	/**
	 * Copies in 2048-byte chunks until read returns -1 (or 0), then flushes. Closing both streams
	 * is left to the caller.
	 */
	private static void copyStreamAndFlush(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[2048];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * Decodes the image scaled down to fit 720x1280 and compresses it as JPEG
	 * to fit the byte limit.
	 * 
	 * @return the JPEG bytes, or null on failure
	 */
	public static byte[] getResizedImageBytes(Context context, Uri mUri) {

		if (Logger.enabled)
			Logger.debug("FileUtils", "getResizedImageData()");
		ContentResolver cr = context.getContentResolver();
		InputStream is = null;
		ByteArrayOutputStream out = null;
		int originalImgWidth = -1;
		int originalImgHeight = -1;
		try {
			is = cr.openInputStream(mUri);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// Bounds-only decode reads width and height without allocating pixels. If opening
			// fails, both stay -1, so the scale loop below leaves the factor at 1.
			BitmapFactory.decodeStream(is, null, opt);

			originalImgWidth = opt.outWidth;
			originalImgHeight = opt.outHeight;
		} catch (FileNotFoundException e) {
			if (Logger.enabled)
				Logger.debug("FileUtils", "IOException caught while opening stream", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		int wlimit = 720;
		int hlimit = 1280;
		float initialScaleFactor = 1.0f;
		// Shrinks by 0.75 until both sides fit 720x1280. For example, 3000x4000 needs 0.75^5 ≈
		// 0.237, giving about 712x949, because 0.75^4 still leaves the width at 949.
		while (originalImgWidth * initialScaleFactor > wlimit || originalImgHeight * initialScaleFactor > hlimit) {
			initialScaleFactor = initialScaleFactor * 0.75f;
		}

		if (Logger.enabled)
			Logger.debug("FileUtils", "getResizedImageData: wlimit=" + wlimit + ", hlimit=" + hlimit + ", originalImgWidth="
					+ originalImgWidth + ", originalImgHeight=" + originalImgHeight + ", initialScaleFactor=" + initialScaleFactor + ", mUri="
					+ mUri);

		float scaleFactor = initialScaleFactor;

		// width / height ratio of the decoded image
		float ratio = 1.0f;
		Bitmap bm = null;
		int byteLimit = 120832;

		int quality = 95;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// An image already within the limits is decoded whole at sample size 1, with no aspect
			// refit.
			if (originalImgHeight <= hlimit && originalImgWidth <= wlimit) {
				is = cr.openInputStream(mUri);
				options.inSampleSize = 1;
				try {
					bm = BitmapFactory.decodeStream(is, null, options);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				int sampleSize = 1;
				try {
					if (Logger.enabled)
						Logger.debug("FileUtils", "starting fast sample size calculation with sample size of " + sampleSize);
					is = cr.openInputStream(mUri);
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, options);
					// Picks a subsampling factor from the bounds so the first full decode is
					// already near the target. If this step fails, sampleSize stays 1.
					sampleSize = calculateSampleSize(options, wlimit, hlimit);
					options.inJustDecodeBounds = false;
					if (Logger.enabled)
						Logger.debug("FileUtils", "fast sample size calculation returned sample size of " + sampleSize);
				} catch (Exception e) {
					if (Logger.enabled)
						Logger.debug("FileUtils", "could not perform fast sample size calculation", e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}

				int decodeAttempt = 1;
				// Up to 4 decode attempts, and each OutOfMemoryError doubles the sample size. A
				// successful decode is refit into the 720x1280 box using the decoded aspect ratio.
				// For example, a ratio of 0.75 gives 960 > 720, so the result is 720x960.
				do {
					options.inSampleSize = sampleSize;
					try {
						is = cr.openInputStream(mUri);
						bm = BitmapFactory.decodeStream(is, null, options);
						ratio = (float) options.outWidth / (float) options.outHeight;
						if (bm != null) {
							if ((int) (ratio * 1280.0f) <= 720) {
								bm = Bitmap.createScaledBitmap(bm, (int) (ratio * 1280.0f), 1280, false);
							} else {
								bm = Bitmap.createScaledBitmap(bm, 720, (int) (720.0f / ratio), false);
							}
						}
					} catch (OutOfMemoryError e) {
						if (Logger.enabled)
							Logger.debug("FileUtils", "getResizedImageData: img too large to decode (OutOfMemoryError), may try with larger sampleSize. Curr sampleSize="
									+ sampleSize);
						sampleSize *= 2;
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
					decodeAttempt++;
				} while (bm == null && decodeAttempt < 5);
			}

			if (bm == null) {
				return null;
			}

			if (Logger.enabled)
				Logger.info("FileUtils", "getResizedImageData: byteLimit = " + byteLimit);
			int scaleLogCount = 1;
			out = null;
			// At most 4 compress passes (scaleLogCount 1 to 4). The loop exits as soon as the
			// output fits byteLimit. The bitmap is recycled on exit, so only the returned bytes
			// outlive the method.
			while (true) {
				if (out != null && out.size() <= byteLimit || scaleLogCount >= 5) {
					bm.recycle();
					return out == null ? null : out.toByteArray();
				}
				try {
					// Rescaling targets the original size multiplied by scaleFactor, which
					// shrinks by 0.75 after each pass.
					if (originalImgWidth > wlimit || originalImgHeight > hlimit || (out != null && out.size() > byteLimit)) {
						int w = (int) (scaleFactor * originalImgWidth);
						int h = (int) (scaleFactor * originalImgHeight);
						if (Logger.enabled)
							Logger.debug("FileUtils", "getResizedImageData: retry scaling using Bitmap.createScaledBitmap: w="
									+ w + ", h=" + h);
						bm = Bitmap.createScaledBitmap(bm, w, h, false);
						if (bm == null)
							return null;
					}

					out = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, quality, out);

					int outSize = out.size();
					if (outSize > byteLimit) {
						// try to decrease the number of bytes by
						// recompressing and adjusting the quality
						quality = quality * byteLimit / outSize;
						if (Logger.enabled)
							Logger.debug("FileUtils", "getResizedImageData: compress(2) w/ quality=" + quality);
						out = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
					}
				} catch (OutOfMemoryError e) {
					if (Logger.enabled)
						Logger.debug("FileUtils", "getResizedImageData - image too big (OutOfMemoryError), will try with smaller scale factor, cur scale factor: "
								+ scaleFactor);
				}

				if (Logger.enabled)
					Logger.debug("FileUtils", "attempt=" + scaleLogCount + " size=" + (out == null ? 0 : out.size())
							+ " width=" + (scaleFactor * originalImgWidth) + " height=" + (scaleFactor * originalImgHeight)
							+ " scaleFactor=" + scaleFactor + " quality=" + quality);

				// Each pass shrinks the next target size by another 0.75, whether or not that pass
				// ran out of memory.
				scaleFactor *= 0.75f;
				scaleLogCount++;
			}
		} catch (FileNotFoundException e) {
			if (Logger.enabled)
				Logger.debug("FileUtils", "getResizedImageData.FileNotFoundException", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Returns 1 when the image fits. Otherwise it returns the smaller of the rounded per-side
	 * ratios, so the decoded image is not made smaller than either limit needs. For example,
	 * 3000x4000 against 720x1280 gives round(4000/1280) = 3 and round(3000/720) = 4, so the result
	 * is 3.
	 */
	private static int calculateSampleSize(BitmapFactory.Options opt, int limitWidth, int limitHeight) {
		int height = opt.outHeight;
		int width = opt.outWidth;
		int inSampleSize = 1;

		if (height > limitHeight || width > limitWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) limitHeight);
			final int widthRatio = Math.round((float) width / (float) limitWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * For example, id 42 gives "attach42_". deleteUnusedAttachments and createAttachmentFileName
	 * rely on this same prefix to recognise files belonging to one id.
	 */
	public static String getAttachmentPrefix(long mId) {
		return "attach" + mId + "_";
	}

	/**
	 * Returns null when external storage is not mounted or the free space is not more than
	 * neededBytes. A value of 0 or less skips the space check. The directories are created on
	 * demand, but a failed mkdirs is not detected, so the returned folder may not exist.
	 */
	public static File getStorageDir(String folder, int neededBytes) {

		File result = null;

		String state = Environment.getExternalStorageState();

		boolean isSpaceAvailable = true;

		StatFs smfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		if (neededBytes > 0) {
			long blockSize = smfs.getBlockSize();
			int freeBlocks = smfs.getFreeBlocks();
			// Free space is block size times free block count, held as a long so large volumes do
			// not overflow.
			long freeBytes = blockSize * freeBlocks;
			if (neededBytes >= freeBytes)
				isSpaceAvailable = false;
		}

		if (Environment.MEDIA_MOUNTED.equals(state) && isSpaceAvailable) {

			File externalStorageDir = Environment.getExternalStorageDirectory();

			String devName = CallsAutoresponderApplication.getAppDirName(CallsAutoresponderApplication.getInstance());
			File storageDir = new File(externalStorageDir, devName);
			if (!storageDir.exists()) {
				boolean isDirStatus = storageDir.mkdirs();
				if (Logger.enabled) {
					Logger.debug("FileUtils", "Created app folder " + storageDir.getAbsolutePath() + " result=" + isDirStatus);
				}
			}
			if (!TextUtils.isEmpty(folder)) {
				storageDir = new File(storageDir, folder);
				if (!storageDir.exists()) {
					storageDir.mkdirs();
					if (Logger.enabled) {
						Logger.debug("FileUtils", "Created app subfolder folder " + storageDir.getAbsolutePath());
					}
				}
			}

			result = storageDir;
		}

		return result;
	}

	/**
	 * Get the input stream for a given pictureUri.
	 * 
	 * The caller must close the returned stream.
	 * 
	 * @param pictureUri
	 *            the uri to the content provider pictureUri
	 * @return an InputStream as supported by openInputStream() or from file
	 *         uri, or null
	 */
	public static InputStream streamFromUri(Context context, Uri pictureUri) {
		InputStream stream = null;
		try {
			if (ContentResolver.SCHEME_CONTENT.equals(pictureUri.getScheme())) {
				stream = context.getContentResolver().openInputStream(pictureUri);
			} else {
				stream = new FileInputStream(pictureUri.getPath());
			}
		} catch (FileNotFoundException e) {
			if (Logger.enabled) {
				Logger.debug("FileUtils", "streamFromUri FileNotFoundException", e);
			}
		} catch (NullPointerException npe) {
			if (Logger.enabled) {
				Logger.debug("FileUtils", "streamFromUri NullPointerException", npe);
			}
		}
		return stream;
	}

	public static String getFileNameFromUri(Uri sourceUri) {
		String uriStr = null;
		try {
			File cur = new File(sourceUri.toString());
			uriStr = cur.getName();
		} catch (Exception e) {
			if (Logger.enabled)
				Logger.debug("FileUtils", "Error extract file name");
		}
		return uriStr;
	}

	/**
	 * Only runs while external storage is mounted. It deletes every file in the attachments folder
	 * that AttachmentFileFilter accepts for this id's prefix and the given list of file names.
	 */
	public static void deleteUnusedAttachments(int attachmentId, ArrayList<String> existAttachmentFiles) {
		String sdState = android.os.Environment.getExternalStorageState();
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			AttachmentFileFilter txtFileFilter = new AttachmentFileFilter(getAttachmentPrefix(attachmentId), existAttachmentFiles);
			File storageDir = getStorageDir("attachments", -1);
			if (storageDir.exists()) {
				File[] oldFiles = storageDir.listFiles(txtFileFilter);
				if (oldFiles != null && oldFiles.length > 0) {
					for (File file : oldFiles) {
						boolean deleteinfo = file.delete();
						if (Logger.enabled)
							Logger.debug("FileUtils", "Delete Old Attachment file : " + file.getAbsolutePath() + " is " + deleteinfo);
					}
				}
			}
		} else {
			if (Logger.enabled)
				Logger.warn("FileUtils", "SDCARD is unmount. Cannot delete unused files now.");
		}
	}

	/**
	 * List all attachment files
	 */
	public static File[] listAttachmentFiles() {
		File storageDir = getStorageDir("attachments", -1);
		if (storageDir != null && storageDir.exists()) {
			return storageDir.listFiles();
		}
		return new File[] {};

	}

	/**
	 * Return MIME type of a file
	 */
	public static String getMimeType(File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
		String type = null;
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Splits at the first dot, so "a.tar.gz" gives "tar.gz". Names with no dot, or whose only
	 * leading dot is at index 0 such as ".nomedia", give null.
	 */
	public static String getFileExtension(String fileName) {

		if (TextUtils.isEmpty(fileName))
			return null;
		int index = fileName.indexOf(".");
		if (index <= 0) {
			return null;
		}
		String extention = fileName.substring(index + 1);
		if (Logger.enabled)
			Logger.debug("FileUtils", "getFileExtentionByParsing extention : " + extention);
		return extention;
	}
	
	/**
	 * The extension comes from the provider's MIME type rather than from the name, so file URIs
	 * that the resolver cannot query give null.
	 */
	public static String getFileExtensionFromUri(Context context, Uri uri) {
		if (Logger.enabled)
			Logger.debug("FileUtils", "getFileExtention uri : " + uri.toString());

		String type = getMimeTypeFromUri(context, uri);
		if (type == null) {
			return null;
		}
		return Attachment.getExtensionForMimeType(type);
	}

	/**
	 * Reads the "mime_type" column of the first row. Returns null when there is no row, when the
	 * provider rejects the column, or when the query throws.
	 */
	public static String getMimeTypeFromUri(Context context, Uri uri) {
		// Get Mime type from contentResolver
		Cursor cursor = null;
		String type = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "mime_type" }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				type = cursor.getString(0);
				if (Logger.enabled)
					Logger.debug("FileUtils", "Mimetype : " + type);
				return type;
			}
		} catch (Exception e) {
			if (Logger.enabled)
				Logger.debug("FileUtils", "Error get mime type", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (Logger.enabled)
			Logger.debug("FileUtils", "Mimetype not found. Return null.");

		return null;
	}

	/**
	 * For example, event 12 and index 3 give "attach12_3.txt", sharing the attachment prefix.
	 */
	public static String createAttachmentFileName(long eventId, int index) {
		String fname = getAttachmentPrefix(eventId) + index + ".txt";
		if (Logger.enabled)
			Logger.debug("FileUtils", "Create file attachment name: " + fname);
		return fname;
	}

	/**
	 * Create text file in storage directory and return its path.
	 * 
	 * @return the absolute path, or null on failure
	 */
	public static String writeTextFile(File sd, String fileName, String textValue) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new ByteArrayInputStream(textValue.getBytes("UTF8"));
			File file = new File(sd, fileName);
			if (file.exists()) {
				boolean deleteStatus = file.delete();
				boolean createStatus = file.createNewFile();
				if (Logger.enabled)
					Logger.debug("FileUtils", "File " + fileName + " exist. Delete old " + deleteStatus + " recreating "
							+ createStatus);
			}
			out = new FileOutputStream(file);

			if (Logger.enabled) {
				Logger.debug("FileUtils", "create File " + sd.toString() + File.separator + fileName + " text : " + textValue);
			}

			// copyStream does not flush. The data reaches the file when out is closed in the
			// finally block.
			FileUtils.copyStream(in, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			if (Logger.enabled) {
				Logger.debug("FileUtils", "Create file failed.", e);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param filePath
	 *            path to file which content need to get
	 * @return content of file as String
	 */
	public static String readFileToString(String filePath) {
		String fileString = null;
		try {
			byte[] fileBytes = readFileBytes(filePath);
			fileString = new String(fileBytes);
		} catch (Exception ioe) {
			if (Logger.enabled) {
				Logger.debug("FileUtils", "fileToString exception", ioe);
			}
			return null;
		}
		return fileString;
	}

	/**
	 * Read all bytes from file
	 * 
	 * @param filePath
	 *            path to file
	 * @return bytes of file
	 * @throws IOException
	 */
	private static byte[] readFileBytes(String filePath) throws IOException {
		byte[] buffer = null;
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// Sized from the file length cast to int and filled by a single read call.
				buffer = new byte[(int) file.length()];
				fis.read(buffer);
				fis.close();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return buffer;
	}

	/**
	 * Copies in 1024-byte chunks. Verbose logging runs on every chunk without a Logger.enabled
	 * check. Flushing and closing are left to the caller.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		Logger.verbose("FileUtils", "copyFile");
		byte[] buffer = new byte[1024];
		int read;

		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
			Logger.verbose("FileUtils", "copyFile len=" + read);
		}
	}

	/**
	 * Returns the byte size, or -1 when it cannot be found. When a path is known, the on-disk
	 * length wins over the provider's SIZE value, so a provider size is only used when the DATA
	 * path is empty.
	 */
	public static long getOriginalFileSize(Context context, Uri mUri) {
		long result = -1;

		String path = null;
		long fileSize = 0;
		try {
			String scheme = mUri.getScheme();
			if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				path = mUri.getPath();
			} else {

				fileSize = getSizeFromUri(context, mUri);
				path = getDataPath(context, mUri);
				// A provider size of exactly 0 is re-measured from the DATA path. If that path is
				// null, the File constructor throws and the catch keeps the 0.
				if (fileSize == 0) {
					fileSize = (int) new File(path).length();
				}
				if (Logger.enabled) {
					Logger.verbose("FileUtils", "path=" + path);
				}
			}
		} catch (Exception e) {
			if (Logger.enabled)
				Logger.debug("FileUtils", "getOriginalImageSize", e);
		}

		if (!TextUtils.isEmpty(path)) {
			result = new File(path).length();
		} else if (fileSize > 0) {
			result = fileSize;
		}

		return result;
	}

	/**
	 * Returns the DATA column of the first row, or null for no cursor, no row or any exception.
	 */
	public static String getDataPath(Context context, Uri contentUri) {

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contentUri, DATA_COLUMNS, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(0);
		} catch (Exception ex) {
			if (Logger.enabled)
				Logger.debug("FileUtils", contentUri.toString() + " cannot get fullPath", ex);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Single-column projection for the provider's size column, used by getSizeFromUri.
	 */
	private static final String[] SIZE_COLUMNS = { MediaStore.MediaColumns.SIZE };

	/**
	 * Get the a uri's size
	 * 
	 * @param contentUri
	 * @return the file size
	 */
	public static long getSizeFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contentUri, SIZE_COLUMNS, null, null, null);
			if ((cursor == null) || !(cursor.getCount() > 0)) {
				return getFileSize(contentUri);
			} else {
				cursor.moveToPosition(0);
				return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
			}
		} catch (Exception ex) {
			if (Logger.enabled)
				Logger.debug("FileUtils", contentUri.toString() + " cannot get fullPath", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Returns the length of the file at the URI's path, or -1 if no file exists there. The length
	 * is cast to int before widening to long, so very large files do not keep their true size.
	 */
	public static long getFileSize(Uri mUri) {
		int size;
		String uriStr = mUri.getPath();
		File file = new File(uriStr);
		if (file.exists()) {
			if (Logger.enabled) {
				Logger.verbose("FileUtils", "file EXIST=" + uriStr + " size=" + file.length());
			}
			size = (int) file.length();
		} else {
			if (Logger.enabled) {
				Logger.verbose("FileUtils", "file NOT EXIST=" + uriStr + "uriStr=" + mUri.getPath());
			}
			size = -1;
		}
		return size;
	}
}

/*
 * Writes images to external storage from a Bitmap, a byte array or a stream, and reads them back
 * as Bitmaps. Every method returns early when storage is not mounted or the path is null. Writers
 * create the parent directories and the file and always close their output stream; they log and
 * swallow any exception, so callers cannot tell whether a write failed.
 */
package com.drarotro.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageSdCardUtil {


	private static final String TAG = "ImageSdCardUtil";

	public static boolean isImageExist(String imagePath) {
		if (imagePath == null || imagePath.equals(""))
			return false;
		File f = new File(imagePath);
		// Also true when a directory exists at that path.
		return f.exists();
	}

	public static void saveImageToSdCard(Bitmap bm, String filePath) {
		if(!EnvironmentUtil.isSdCardExist()) {
			return;
		}
		if (filePath == null) {
			return;
		}
		try {
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			// createNewFile returns false for an existing file, and FileOutputStream then
			// truncates it, so an existing image is overwritten.
			file.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				// The suffix check is case-sensitive: a path ending in .JPG falls to the warning
				// branch and leaves an empty file, since the stream was already opened.
				if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")) {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				} else if (filePath.endsWith(".png")) {
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				} else {
					Log.w(TAG, "Not support file type: " + filePath);
				}
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static void saveImageToSdCard(byte[] b, String filePath){
		if(!EnvironmentUtil.isSdCardExist()) {
			return;
		}
		if (filePath == null) {
			return;
		}
		try {
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			file.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				bos.write(b);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static void saveImageToSdCard(InputStream input, String filePath) {
		if(!EnvironmentUtil.isSdCardExist()) {
			return;
		}
		if(filePath==null) { return; }
		try {
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			file.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// Copies in 8192-byte chunks until read returns -1; input is not closed here, so the
			// caller owns it.
			byte[] b = new byte[8192];
			int len;
			try {
				while((len = input.read(b))!=-1) {
					bos.write(b, 0, len);
				}
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static Bitmap readImageFromSdCard(String fileName) {
		if(!EnvironmentUtil.isSdCardExist()) {
			return null;
		}
		if (fileName == null || fileName.equals(""))
			return null;
		Bitmap bitmap = null;
		File myFile = new File(fileName);
		if (isImageExist(fileName)) {
			try {
				FileInputStream i = new FileInputStream(myFile);
				try {
					// decodeStream returns null for data it cannot decode, so a null result can
					// mean a missing, unreadable or invalid file.
					bitmap = BitmapFactory.decodeStream(i);
				} finally {
					i.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return bitmap;
	}

}

/*
 * Deletes everything inside a directory, recursing into subdirectories, but keeps the directory
 * itself; returns false when the path is not an existing directory.
 */
package cn.renletix.android.util;

import java.io.File;

public class CacheClearUtil {

	public static boolean clear(String cachePath) {
		File f = new File(cachePath);
		if (f.exists() && f.isDirectory()) {
			File fChild[] = f.listFiles();
			for (int i = 0; i < fChild.length; i++) {
				if (fChild[i].isDirectory() == true) {
					clear(fChild[i].getPath());
					fChild[i].delete();
				} else {
					fChild[i].delete();
				}
			}
		} else {
			return false;
		}
		return true;
	}
}

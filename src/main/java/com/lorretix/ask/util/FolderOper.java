/*
 * Checks whether external storage is mounted and creates directories below the storage root path.
 */
package com.lorretix.ask.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SD卡目录操作.
 */
public class FolderOper {

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isExistSdcard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 在SD卡上创建目录，relDir相对AskConstants.STORAGE_PATH，如"/lorretix/ask/cache/".
	 * @return 目录存在时返回true
	 */
	public static boolean createSDCardDir(String relDir) {
		File dir = new File(AskConstants.STORAGE_PATH + relDir);
		// The result of mkdirs is not used; isDirectory decides the outcome and is false if a
		// plain file holds the path.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.isDirectory();
	}
}

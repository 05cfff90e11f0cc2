package cn.pelderix.meetoftuhao.module.agoracall.download;

import android.util.Log;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.io.File;

public class FileUtils {
	private static final String TAG = StringDecoder.decode("");

	public static void ensureParentDir(String path) {
		if (path == null) {
			return;
		}

		File file = new File(path);
		File parentDir = file.getParentFile();
		if (!parentDir.exists()) {
			if (!parentDir.mkdirs()) {
				Log.e(TAG, StringDecoder.decode("") + path);
			} else if (!parentDir.isDirectory()) {
				Log.e(TAG, StringDecoder.decode("") + path);
			}
		}
	}

	public static final boolean fileExists(String path) {
		if (path == null) {
			return false;
		} else {
			File f = new File(path);
			return f.exists();
		}
	}

	public static boolean deleteFile(String path) {
		boolean success = true;

		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				success = file.delete();
			}
		}

		return success;
	}
}

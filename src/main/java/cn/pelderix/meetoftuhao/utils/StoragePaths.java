/*
 * Builds two path strings once, when the class first loads.
 */
package cn.pelderix.meetoftuhao.utils;

import android.os.Environment;

import cn.pelderix.meetoftuhao.StringDecoder;

public class StoragePaths {
    public static final String appDir;
    public static final String storageDir;

    public StoragePaths() {
    }

    static {
        // externalDirD must be set before this class is first used, because a null value is
        // concatenated as the text "null".
        appDir = MyApplication.externalDirD + StringDecoder.decode("");
        storageDir = Environment.getExternalStorageDirectory() + StringDecoder.decode("");
    }
}

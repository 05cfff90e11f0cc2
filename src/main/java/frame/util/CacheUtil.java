/*
 * Measures and empties the app's internal and external cache directories by walking each tree
 * recursively. Clearing deletes every entry inside each directory through FileUtils.delete, so the
 * two directories themselves remain.
 */
package frame.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and clearing of the app's cache folders (internal and external cache dirs).
 */
public class CacheUtil {

    public static String getCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable, and sizeOf
        // counts a null as 0 bytes.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    public static void clearCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        // listFiles gives null for a plain file, so that entry adds its own length to the total.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.delete(child);
            }
        }
    }
}

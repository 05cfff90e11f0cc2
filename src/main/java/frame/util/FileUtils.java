/*
 * Small file and stream helpers. A file is copied through a shared 8 KB buffer loop, a whole
 * stream is read into UTF-8 text, and a file tree is deleted depth first. copy neither flushes nor
 * closes either stream, so its callers close them.
 */
package frame.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            // Creates any missing parent directories. The result is ignored, so a failure surfaces
            // as the FileOutputStream's exception.
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    static boolean delete(File file) {
        // Children go first because File.delete refuses a non-empty directory. Only the top file's
        // result is returned, so true means the whole tree is gone.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // The bytes are decoded once, after the whole stream is read, so a multi-byte character
        // split across two buffer reads still comes out whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}

/*
 * load reads one object with ObjectInputStream and casts it to T, returning null for a missing,
 * unreadable or incompatible file. save writes with ObjectOutputStream and deletes the file if the
 * write fails. get and read behave exactly like load, and put exactly like save. T is applied only
 * through an unchecked cast, so a wrong T shows up as a ClassCastException at the caller.
 */
package frame.util;

import frame.base.FrameApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects on disk, one file per key, under FrameApplication.cacheDir.
 * File names are the MD5 of the key, so any key (empty, with slashes) maps to a valid name.
 */
public class CacheStore<T> {
    private static final String tag = CacheStore.class.getSimpleName();

    private static File fileFor(String key) {
        // String.valueOf turns a null key into the text "null", so null and "null" share the same
        // file.
        return new File(FrameApplication.cacheDir, HashUtils.hash(String.valueOf(key)));
    }

    @SuppressWarnings("unchecked")
    public T load(String key) {
        File file = fileFor(key);
        // A missing file returns null without logging; only read errors are logged.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            Logger.warn(tag, e.toString());
            return null;
        }
    }

    public T get(String key) {
        return load(key);
    }

    public T read(String key) {
        return load(key);
    }

    /** Writes value (which must be Serializable) under key; returns false if it could not be written. */
    public static boolean save(String key, Object value) {
        File file = fileFor(key);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            Logger.warn(tag, e.toString());
            // After a failed write the file is deleted, so a later load finds nothing rather than
            // a truncated object; any previous value under that key is lost as well.
            file.delete();
            return false;
        }
    }

    public static boolean put(String key, Object value) {
        return save(key, value);
    }

    public static void remove(String key) {
        fileFor(key).delete();
    }
}

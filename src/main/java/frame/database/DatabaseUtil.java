/*
 * Keeps one shared SQLite handle for the app, opened through the app's DatabaseHelper on first use
 * or after it has been closed, plus a null-safe cursor close.
 */
package frame.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.db.DatabaseHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

public class DatabaseUtil {
    private static SQLiteDatabase database;
    private static final String databaseName = StringDecoder.decode("");
    public static SQLiteOpenHelper getHelper() {
        // Builds a new helper on every call, with schema version 1 and the default cursor factory.
        return new DatabaseHelper(MyApplication.getInstance2(), databaseName, null,
                1);
    }

    public static SQLiteDatabase getDatabase() {
        // Reopens when the cached handle was closed elsewhere, so callers need not track its
        // state.
        if (database == null || !database.isOpen()) {
            try {
                database = getHelper().getWritableDatabase();
            } catch (SQLiteException e) {
                // Fall back to a read-only database when it cannot be opened for writing
                database = getHelper().getReadableDatabase();
            }
        }
        return database;
    }

    public static void closeCursor(Cursor cursor) {
        // Skips null and already closed cursors, so it can sit in a finally block.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}

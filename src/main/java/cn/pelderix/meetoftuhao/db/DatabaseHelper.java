/*
 * Opens the app's SQLite database through SQLiteOpenHelper and runs one SQL statement from
 * StringDecoder when the database is first created.
 */
package cn.pelderix.meetoftuhao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.pelderix.meetoftuhao.StringDecoder;

public class DatabaseHelper extends SQLiteOpenHelper {


    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = StringDecoder.decode("");

        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change takes the same path, whatever oldVersion and newVersion are: one
        // decoded statement runs, then onCreate repeats the first-time setup.
        db.execSQL(StringDecoder.decode(""));
        onCreate(db);

    }
}

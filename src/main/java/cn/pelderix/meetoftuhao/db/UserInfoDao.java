/*
 * Stores UserInfo records (id, name, portrait) in one table and reads them back, using the
 * database and cursor helpers inherited from DatabaseUtil. saveUserInfo works as an upsert: it
 * asks existsUserInfo first, then either hands off to updateUserInfo or does a plain insert.
 * queryUserInfo rebuilds a UserInfo from the first matching row. Table and column names come from
 * StringDecoder when the class loads.
 */
package cn.pelderix.meetoftuhao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.database.DatabaseUtil;

import frame.util.Logger;

import io.rong.imlib.model.UserInfo;

public class UserInfoDao extends DatabaseUtil {

    public static final String TABLE_NAME = StringDecoder.decode("");

    public static final String COLUMN_USER_ID = StringDecoder.decode("");
    public static final String COLUMN_NAME = StringDecoder.decode("");
    public static final String COLUMN_PORTRAIT = StringDecoder.decode("");
    public static final String COLUMN_EXTRA = StringDecoder.decode("");

    public static long saveUserInfo(UserInfo userInfo) {

        // The return value depends on the path: on this branch it is whatever update returns, and
        // below it is whatever insert returns.
        if (existsUserInfo(userInfo)) {

            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
            return updateUserInfo(userInfo);
        }
        Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userInfo.getUserId());
        values.put(COLUMN_NAME, userInfo.getName());
        // The portrait URI is stored percent-decoded, and queryUserInfo turns it back into a Uri
        // with Uri.parse.
        values.put(COLUMN_PORTRAIT, Uri.decode(userInfo.getPortraitUri().toString()));

        return getDatabase().insert(TABLE_NAME, null, values);

    }

    public static long updateUserInfo(UserInfo userInfo) {

        // This checks for the row again even when saveUserInfo has just checked. When no row is
        // found it returns -1 without writing, so this method never inserts.
        if (existsUserInfo(userInfo)) {

            ContentValues values = new ContentValues();

            // The id column is rewritten with the same value the where clause matches on.
            values.put(COLUMN_USER_ID, userInfo.getUserId());
            values.put(COLUMN_NAME, userInfo.getName());
            values.put(COLUMN_PORTRAIT, Uri.decode(userInfo.getPortraitUri().toString()));
            String where = COLUMN_USER_ID + " = ?";
            return getDatabase().update(TABLE_NAME, values, where, new String[]{userInfo.getUserId()});
        }
        return -1;
    }

    public static UserInfo queryUserInfo(String userId) {
        UserInfo userInfo = null;
        Cursor cursor = getDatabase().query(TABLE_NAME,
                new String[]{COLUMN_USER_ID, COLUMN_NAME, COLUMN_PORTRAIT}, StringDecoder.decode(""), new String[]{userId}, null, null, null);
        // Returns null when no row matches the id; when several rows match, only the first is
        // used.
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            closeCursor(cursor);
            return userInfo;
        } else {
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            String portrait = cursor.getString(cursor.getColumnIndex(COLUMN_PORTRAIT));
            userInfo = new UserInfo(userId, name, Uri.parse(portrait));
            closeCursor(cursor);
            return userInfo;
        }
    }

    public static boolean existsUserInfo(UserInfo userInfo) {
        Cursor cursor = getDatabase().query(TABLE_NAME, new String[]{StringDecoder.decode("")},
                StringDecoder.decode(""), new String[]{userInfo.getUserId()}, null, null, null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            closeCursor(cursor);
            return false;
        } else {

            if (cursor.moveToPosition(0)) {
                // A row counts as existing only when the integer in its single selected column is
                // positive. Every branch closes the cursor before it returns.
                if (cursor.getInt(0) > 0) {
                    closeCursor(cursor);
                    return true;
                } else {
                    closeCursor(cursor);
                    return false;
                }
            } else {
                closeCursor(cursor);
                return false;
            }

        }
    }
}

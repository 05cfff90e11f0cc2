/*
 * Reads image rows from the MediaStore external images table and turns them into lists for the
 * selector. loadPhotos and loadPhotosByFolder return one PhotoModel per image above 10 KB.
 * loadAlbums groups the same rows by a name column into Album entries, led by a head album that
 * counts every qualifying image. All three query through the one ContentResolver taken at
 * construction, with the same fixed projection, and each path closes its cursor and returns a
 * non-null, possibly empty, list.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.Album;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoScanner {

    private static final String TAG = StringDecoder.decode("");

    /**
     * The loaders below look up the columns they read by name with getColumnIndex, against the
     * result set of this projection.
     */
    private static final String[] PROJECTION = new String[] {
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")
    };

    private ContentResolver resolver;

    public PhotoScanner(Context context) {
        this.resolver = context.getContentResolver();
    }

    public List<PhotoModel> loadPhotos() {
        List<PhotoModel> photos;
        // select for all
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                StringDecoder.decode(""));
        // moveToNext from the cursor's starting position before the first row tests that at least
        // one row exists; moveToFirst then rewinds so the do-while also reads that first row. A
        // null cursor from the query goes to the else branch.
        if (cursor != null && cursor.moveToNext()) {
            photos = new ArrayList<PhotoModel>();
            cursor.moveToFirst();
            do {
                // only images larger than 10 KB
                if (cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(""))) > 1024 * 10) {
                    PhotoModel photo = new PhotoModel();
                    String path = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("")));
                    photo.setPath(path);
                    photos.add(photo);
                }
            } while (cursor.moveToNext());
            closeCursor(cursor);
        } else {
            // closeCursor accepts null, so this branch serves both a null cursor and an empty one.
            closeCursor(cursor);
            photos = new ArrayList<PhotoModel>();
        }
        return photos;
    }

    public List<Album> loadAlbums() {
        List<Album> albums;
        Map<String, Album> albumMap = new HashMap<String, Album>();
        // select for all
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                StringDecoder.decode(""));
        if (cursor != null && cursor.moveToNext()) {
            cursor.moveToFirst();
            albums = new ArrayList<Album>();
            // The head album starts at count 0 and takes its cover from the first row, whether or
            // not that row passes the size filter.
            Album albumHead = new Album(StringDecoder.decode(""), 0, cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))), true);
            albums.add(albumHead);
            do {
                // only images of at least 10 KB
                if (cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(""))) >= 1024 * 10) {
                    albumHead.increaseCount();
                    String nameString = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("")));
                    // The map finds an existing album by name, while the list keeps albums in
                    // order of first appearance. For rows in folders A, B, A the result is
                    // head(3), A(2), B(1), and each cover comes from the first row seen for that
                    // album.
                    if (albumMap.keySet().contains(nameString)) {
                        albumMap.get(nameString).increaseCount();
                    } else {
                        Album album = new Album(nameString, 1, cursor.getString(cursor.getColumnIndex(StringDecoder.decode(""))));
                        albumMap.put(nameString, album);
                        albums.add(album);
                    }
                }
            } while (cursor.moveToNext());
            closeCursor(cursor);
        } else {
            closeCursor(cursor);
            albums = new ArrayList<Album>();
        }
        return albums;
    }

    public List<PhotoModel> loadPhotosByFolder(String folderPath) {
        List<PhotoModel> photos;
        // folderPath is bound as the only selection argument; the activity passes an album name
        // here.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                StringDecoder.decode(""), new String[] { folderPath }, StringDecoder.decode(""));
        if (cursor != null && cursor.moveToNext()) {
            photos = new ArrayList<PhotoModel>();
            cursor.moveToFirst();
            do {
                // only images larger than 10 KB
                if (cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(""))) > 1024 * 10) {
                    PhotoModel photo = new PhotoModel();
                    String path = cursor.getString(cursor.getColumnIndex(StringDecoder.decode("")));
                    photo.setPath(path);
                    photos.add(photo);
                }
            } while (cursor.moveToNext());
            closeCursor(cursor);
        } else {
            closeCursor(cursor);
            photos = new ArrayList<PhotoModel>();
        }
        return photos;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

}

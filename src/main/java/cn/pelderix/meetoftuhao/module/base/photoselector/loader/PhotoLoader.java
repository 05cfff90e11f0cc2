/*
 * Runs each scan on its own new thread and posts the result through a Handler bound to the main
 * looper, so listener methods always run on the main thread. Photos come from the scanner's
 * loadPhotos when no folder is given and from loadPhotosByFolder otherwise. Albums come from
 * loadAlbums. Only RuntimeException is caught, logged and replaced by an empty list.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.pelderix.meetoftuhao.module.base.photoselector.data.PhotoScanner;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.Album;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;

import frame.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the device's pictures off the main thread (see {@link PhotoScanner}) and hands the
 * results to the listener on the main thread. A scan that fails (no storage permission, no
 * media store) hands over an empty list.
 */
public class PhotoLoader {

    private static final String TAG = PhotoLoader.class.getSimpleName();

    private final PhotoScanner scanner;
    /**
     * Bound to the main looper, so any thread may post to it and the posted code runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PhotoLoader(Context context) {
        scanner = new PhotoScanner(context);
    }

    public void loadAllPhotos(PhotoSelectorActivity.PhotoListener listener) {
        // A null folder makes scan ask for every photo instead of one folder's.
        loadPhotosByFolder(null, listener);
    }

    public void loadPhotosByFolder(final String folder, final PhotoSelectorActivity.PhotoListener listener) {
        // Each call starts a fresh thread, so overlapping calls run at the same time and their
        // results can reach listeners in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliverPhotos(listener, scan(folder));
            }
        }).start();
    }

    public void loadAlbums(final PhotoSelectorActivity.AlbumListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Album> albums;
                try {
                    albums = scanner.loadAlbums();
                } catch (RuntimeException e) {
                    Logger.log(TAG, e.toString());
                    albums = new ArrayList<Album>();
                }
                // Copied into a final local because the anonymous Runnable can capture only final
                // variables.
                final List<Album> result = albums;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAlbumsLoaded(result);
                    }
                });
            }
        }).start();
    }

    private List<PhotoModel> scan(String folder) {
        try {
            // The null check here is what lets loadAllPhotos share this path with folder loading.
            return folder == null ? scanner.loadPhotos() : scanner.loadPhotosByFolder(folder);
        } catch (RuntimeException e) {
            Logger.log(TAG, e.toString());
            return new ArrayList<PhotoModel>();
        }
    }

    /**
     * Both parameters are final so the posted Runnable can capture them. The list is handed over
     * as it is, not copied.
     */
    private void deliverPhotos(final PhotoSelectorActivity.PhotoListener listener, final List<PhotoModel> photos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPhotosLoaded(photos);
            }
        });
    }
}

/*
 * Holds static maps shared across loads: soft references to bitmaps by key, and, per URL, the
 * handlers waiting while that URL downloads, which ImageLoader checks to join a running download.
 */
package frame.image;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片缓存类,提供图片缓存
 */
public class ImageCache {

	public static ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	public static ConcurrentHashMap<String, Vector<Handler>> pendingHandlers = new ConcurrentHashMap<String, Vector<Handler>>();
	private static ExecutorService executor = Executors.newCachedThreadPool();
}

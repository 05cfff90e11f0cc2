/*
 * Loads one image into an ImageView. A live bitmap in the static soft-reference memory cache is
 * shown at once. Otherwise a placeholder is shown, and a LoadThread on a shared pool waits delay
 * ms, loads by cache key through BitmapUtils, downloads when absent, scales, caches and posts the
 * result to a ResultHandler. The view is tagged with this loader's tag, and the tag is checked
 * again before and after the background work, so a view rebound to another loader ignores stale
 * results. Concurrent loads of one URL share a single download through ImageCache.pendingHandlers.
 */
package frame.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import frame.base.FrameApplication;

import java.lang.ref.SoftReference;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载，根据缓存键获取图片，并进行内存缓存
 */
public class ImageLoader {

	private String url;
	private int delay;
	private int placeholderId;
	/**
	 * Derived from url; a null or empty key skips background loading and leaves only the
	 * placeholder.
	 */
	private String cacheKey;
	private Object tag;
	public static ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	public ImageLoader(String url, Object tag, int delay) {
		this.tag = tag;
		this.url = url;
		this.cacheKey = BitmapUtils.getCacheKey(url);
		this.delay = delay;
	}

	/**
	 * 开始运行线程，加载图片
	 * 
	 */
	public void display(final ImageView imageView, int placeholderId,
			int imageSize) {
		loadImage(imageView, placeholderId, true, imageSize, imageSize);
	}

	private void loadImage(final ImageView imageView, int placeholderId,
			final boolean downloadable, int width, int height) {
		if (imageView == null) {
			return;
		}

		// Tagging first lets LoadThread and ResultHandler detect a later rebinding; tags match
		// when both are null or when they are equal.
		imageView.setTag(tag);

		// 如果内存存在相同缓存打的图片，则直接进行加载
		if (cacheKey != null && memoryCache.containsKey(cacheKey)) {
			SoftReference<Bitmap> bitmapRef = memoryCache.get(cacheKey);
			// The garbage collector may have cleared the soft reference, in which case loading
			// falls through to the placeholder and background path.
			if (bitmapRef.get() != null) {
				imageView.setImageBitmap(bitmapRef.get());
				return;
			}
		}

		showPlaceholder(imageView, placeholderId);
		if (cacheKey == null || "".equals(cacheKey)) {
			return;
		}
		// Stored on the loader so ResultHandler can restore the placeholder when loading yields no
		// bitmap.
		this.placeholderId = placeholderId;
		ResultHandler resultHandler = new ResultHandler(imageView, downloadable, width, height);
		executor.execute(new LoadThread(resultHandler));
	}

	/**
	 * 显示默认位图
	 */
	private void showPlaceholder(final ImageView imageView, int placeholderId) {
		Bitmap placeholderBitmap = null;
		// -1 means no placeholder, so the view is cleared instead; any other id must resolve to a
		// BitmapDrawable or the cast throws.
		if (placeholderId != -1) {
			Resources res = FrameApplication.getInstance().getResources();
			Drawable d = res.getDrawable(placeholderId);
			Bitmap placeholder =  ((BitmapDrawable)d).getBitmap();
			if (placeholder != null && !placeholder.isRecycled()) {
				placeholderBitmap = BitmapUtils.scaleBitmap(placeholder);
			}
			imageView.setImageBitmap(placeholderBitmap);

		} else {
			imageView.setImageDrawable(null);
		}
	}

	class ResultHandler extends Handler  {
		ImageView imageView;
		Boolean downloadable;
		int width;
		int height;
		
		public ResultHandler(ImageView imageView, boolean downloadable,
				int width, int height) {
			this.imageView = imageView;
			this.downloadable = downloadable;
			this.width = width;
			this.height = height;
		}

		@Override
		public void handleMessage(Message msg) {
			if ((tag == null && imageView.getTag() == null)
					|| (tag != null && tag.equals(imageView.getTag()))) {
				// Message 88 reaches handlers that waited on another thread's download; they rerun
				// LoadThread to load the downloaded image.
				if (msg.what == 88) {
					// 图片下载完成,加载到内存
					executor.execute(new LoadThread(this));
				} else if (msg.obj != null) {
					Bitmap loadedBitmap = (Bitmap) msg.obj;
					imageView.setImageBitmap(loadedBitmap);
				} else {
					showPlaceholder(imageView, placeholderId);
				}
			}
		}
	}

	class LoadThread extends Thread {
		ImageView view;
		Boolean downloadable;
		ResultHandler resultHandler;
		int width, height;

		public LoadThread(ResultHandler resultHandler) {
			view = resultHandler.imageView;
			this.resultHandler = resultHandler;
			downloadable = resultHandler.downloadable;
			width = resultHandler.width;
			height = resultHandler.height;
		}

		@Override
		public void run() {
			try {
				// The delay also covers the rerun after message 88, so every attempt waits delay
				// ms first.
				sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if ((tag == null && view.getTag() == null)
					|| (tag != null && tag.equals(view.getTag()))) {
				Bitmap bitmap = BitmapUtils.loadBitmap(cacheKey, width, height);
				if (downloadable && bitmap == null && url != null
						&& !"".equals(url)) {
					// 图片不存在，则进行下载
					if (ImageCache.pendingHandlers.containsKey(url)) {
						Vector<Handler> vector = ImageCache.pendingHandlers
								.get(url);
						if (vector != null) {
							vector.add(resultHandler);
						}
						return;
					} else {
						// Putting an empty vector before downloading marks the url as in progress,
						// and removing it afterwards collects every handler that joined meanwhile.
						ImageCache.pendingHandlers.put(url, new Vector<Handler>());
						BitmapUtils.download(url);
						Vector<Handler> vector = ImageCache.pendingHandlers
								.remove(url);
						// 再次获取图片
						bitmap = BitmapUtils.loadBitmap(cacheKey, width, height);
						if (vector != null) {
							for (Handler h : vector) {
								h.obtainMessage(88)
										.sendToTarget();
							}
						}
					}
				}
				Bitmap scaledBitmap = null;
				if (bitmap != null) {
					scaledBitmap = BitmapUtils.scaleBitmap(bitmap);
					// The loaded bitmap is recycled after scaling; the scaleBitmap result is what
					// gets cached and posted.
					bitmap.recycle();
					SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(
							scaledBitmap);
					memoryCache.put(cacheKey, bitmapRef);
				}

				// A null obj makes the handler show the placeholder again; what stays 0, so it is
				// never mistaken for 88.
				Message returnMessage = new Message();
				returnMessage.obj = scaledBitmap;
				resultHandler.sendMessage(returnMessage);
			}
		}
	}
}

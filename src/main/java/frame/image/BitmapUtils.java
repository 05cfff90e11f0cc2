/*
 * Image helpers around a file cache keyed by URL hash. download streams a URL into a .part file
 * and renames it into place. loadBitmap decodes that file with a power-of-two sample size chosen
 * from its bounds. Callers pass the key from getCacheKey to loadBitmap, and both sides build the
 * path with cacheFile. The scale helpers return a new bitmap that fits a target box, and
 * getBitmapInfo asks EGL for a size limit.
 */
package frame.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import frame.base.FrameApplication;
import frame.util.FileUtils;
import frame.util.HashUtils;
import frame.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Disk cache of downloaded images (one file per URL hash under FrameApplication.filesDir) and bitmap scaling.
 */
public class BitmapUtils {
    private static final String tag = BitmapUtils.class.getSimpleName();

    /** Cache key of an image URL, or null when there is no URL. */
    public static String getCacheKey(String url) {
        return TextUtils.isEmpty(url) ? null : HashUtils.hash(url);
    }

    private static File cacheFile(String key) {
        return new File(FrameApplication.filesDir, key);
    }

    /** Downloads url into the disk cache (blocking). */
    public static boolean download(String url) {
        File file = cacheFile(getCacheKey(url));
        // Writing to a side file and renaming it means a failed copy never leaves a half-written
        // image under the cache name that loadBitmap reads.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            // Any status other than 200 counts as failure, and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                FileUtils.copy(in, out);
            }
            return part.renameTo(file);
        } catch (Exception e) {
            Logger.warn(tag, e.toString());
            // Removes only the partial file on error; an image already cached under the final name
            // is left as it is.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Decodes the cached image of key, subsampled to about width x height; null when not cached. */
    public static Bitmap loadBitmap(String key, int width, int height) {
        File file = cacheFile(key);
        BitmapFactory.Options options = decodeBounds(file.getPath());
        if (options == null) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved image still covers the target. A 4000x3000 image for
        // 1000x700 goes to 2 (2000x1500), then 4 (1000x750), and stops because 500 < 1000. A width
        // or height of zero or less keeps 1, which means full size.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // The same options object comes from the bounds pass, so bounds-only mode must be switched
        // off before the real decode.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Bounds of the image at path, or null when it is not a readable image. */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file yields no positive size, so null is returned and
        // loadBitmap reports the image as not cached.
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /** A new bitmap that fits the screen (the source is left for the caller to recycle). */
    public static Bitmap scaleBitmap(Bitmap source) {
        DisplayMetrics metrics = FrameApplication.getInstance().getResources().getDisplayMetrics();
        return scale(source, metrics.widthPixels, metrics.heightPixels);
    }

    /** A new bitmap scaled, keeping its aspect ratio, to fit within width x height (never enlarged). */
    public static Bitmap scale(Bitmap source, int width, int height) {
        // The ratio is capped at 1, so images only shrink. A 2000x1000 image for 1080x1920 gives
        // min(0.54, 1.92) = 0.54, which is 1080x540.
        float ratio = Math.min(1f, Math.min((float) width / source.getWidth(), (float) height / source.getHeight()));
        // Math.max keeps each side at least 1 pixel when a very thin image rounds down to 0.
        int w = Math.max(1, Math.round(source.getWidth() * ratio));
        int h = Math.max(1, Math.round(source.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        // createScaledBitmap may return the source itself when the size is unchanged. Copying it
        // then still yields a separate bitmap, using ARGB_8888 when the source has no config.
        return scaled != source ? scaled : source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    /** Largest bitmap side the device's GL can draw (largest pbuffer width over the EGL configs); 2048 if EGL can't tell. */
    public static int getBitmapInfo() {
        int max = 0;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] count = new int[1];
            // The first call, with a null array, only fills count; the second call fills an array
            // of that size.
            egl.eglGetConfigs(display, null, 0, count);
            EGLConfig[] configs = new EGLConfig[count[0]];
            egl.eglGetConfigs(display, configs, count[0], count);
            int[] value = new int[1];
            for (EGLConfig config : configs) {
                // Keeps the largest pbuffer width over all configs. The 2048 fallback covers EGL
                // throwing or reporting 0 for every config.
                egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                max = Math.max(max, value[0]);
            }
            egl.eglTerminate(display);
        } catch (Throwable t) {
            Logger.warn(tag, t.toString());
        }
        return max > 0 ? max : 2048;
    }
}

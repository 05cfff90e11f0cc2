/*
 * Decodes bitmaps from three sources: a file already in the Fresco main disk cache, a plain file
 * path, or a drawable found by name in the app's resources. The cache lookup passes its file to
 * decodeSampledFile, which reads the image bounds first and then decodes at a reduced sample size.
 * Every method swallows all errors, logs exceptions under the class tag, and returns null on
 * failure.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.util.Logger;

import java.io.File;

public class BitmapUtils {
    private static final String tag = BitmapUtils.class.getSimpleName();

    public BitmapUtils() {
    }

    public static Bitmap loadCachedBitmap(String imageUrl, int width, int height) {
        Bitmap bm = null;

        try {
            // The URL string itself is the cache key, so it must match the key the pipeline stored
            // the image under.
            com.facebook.cache.common.SimpleCacheKey cacheKey = new com.facebook.cache.common.SimpleCacheKey(imageUrl);
            // Looks the image up in the image pipeline's disk cache
            File file = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey)).getFile();
            // Any failure in the lookup or cast above goes to the catch, so a cache miss returns
            // null and does not throw.
            if(file != null && file.exists()) {
                bm = decodeSampledFile(file.getPath(), width, height);
            }
        } catch (Exception e) {
            try {
                Logger.log(tag, e.toString());
            } catch (Throwable ignored) {
            }
        } catch (Throwable t) {
        }

        return bm;
    }

    public static Bitmap decodeSampledFile(String imagePath, int width, int height) {
        Bitmap bm = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This bounds-only pass fills outWidth and outHeight without allocating pixels, so bm
            // is still null after it.
            options.inJustDecodeBounds = true;
            bm = BitmapFactory.decodeFile(imagePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int sampleW = imageWidth / width;
            int sampleH = imageHeight / height;
            // The smaller ratio is used so that both sides stay at least the requested size. For
            // example, 1000x800 into 300x300 gives ratios 3 and 2, so the sample size is 2 and the
            // result is about 500x400. A ratio below 1 becomes 1, and a requested width or height
            // of zero throws ArithmeticException, which is logged before null is returned.
            int inSampleSize = sampleW < sampleH?sampleW:sampleH;
            options.inSampleSize = inSampleSize > 0?inSampleSize:1;
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(imagePath, options);
        } catch (Exception e) {
            try {
                Logger.log(tag, e.toString());
            } catch (Throwable ignored) {
            }
        } catch (Throwable t) {
        }

        return bm;
    }

    public static Bitmap decodeResourceByName(String name, Context context) {
        Bitmap bm = null;
        Context appCtx = context.getApplicationContext();

        try {
            Resources res = context.getResources();
            // getIdentifier returns 0 when the app's package has no resource of that name and
            // type.
            int resId = res.getIdentifier(name, StringDecoder.decode(""), appCtx.getPackageName());
            bm = BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Exception e) {
            try {
                Logger.log(tag, e.toString());
            } catch (Throwable ignored) {
            }
        } catch (Throwable t) {
        }

        return bm;
    }
}

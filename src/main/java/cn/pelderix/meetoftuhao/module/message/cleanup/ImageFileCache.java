/*
 * Downloads a file from a URL into an app cache directory, naming each cached file by a hash of
 * its URL. A repeat request for the same URL returns the existing path without any network access.
 * downloadFile streams the response to a timestamped temporary file in external storage, copies it
 * to the cache path and deletes the temporary file. Any non-200 status or exception yields null.
 */
package cn.pelderix.meetoftuhao.module.message.cleanup;

import android.os.Environment;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.StoragePaths;

import frame.util.FileUtils;
import frame.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class ImageFileCache {

    public static final String CACHE_DIR = StoragePaths.appDir + StringDecoder.decode("");
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory() + StringDecoder.decode("");

    /**
     * The same URL always maps to the same path, which both isCached and downloadFile rely on.
     */
    public String cachePathFor(String fileUrl) {
        return CACHE_DIR + HashUtils.hash(fileUrl);
    }

    public boolean isCached(String url) {
        return new File(cachePathFor(url)).exists();
    }

    public String downloadFile(String url) {

        File cacheFile = new File(cachePathFor(url));
        if (cacheFile.exists()) {
            return cacheFile.getPath();
        } else {

            File cacheDir = new File(CACHE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            File externalDir = new File(EXTERNAL_DIR);
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }

            // The millisecond timestamp keeps two downloads of the same URL, started at different
            // times, from sharing one temporary file.
            String externalPath = EXTERNAL_DIR + HashUtils.hash(url) + System.currentTimeMillis();
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // The request runs on the calling thread, and 20-second connect and read timeouts
                // bound how long it can block.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);

                int status = connection.getResponseCode();

                // Only status 200 is saved; any other status falls through to return null.
                if (status == HttpStatus.SC_OK) {
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(externalPath);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    File out = new File(externalPath);
                    FileUtils.copyFile(out, cacheFile);
                    out.delete();
                    return cacheFile.getPath();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Streams and the connection are released on success and failure alike.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return null;
    }
}

/*
 * Checks the media cache against a local LoopbackServer. The first downloadFile fetches the URL
 * and stores it at the path cachePathFor gives. A second call returns that path without a new
 * request, which the server's hit count shows. A failed download returns null and leaves nothing
 * cached.
 */
package cn.pelderix.meetoftuhao.module.message.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.pelderix.meetoftuhao.LoopbackServer;

import frame.util.HashUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media cache of the video-call command: a file is downloaded once, then served from the cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageFileCacheTest {

    @Test
    public void aFileIsDownloadedOnceAndThenServedFromTheCache() throws Exception {
        ImageFileCache cache = new ImageFileCache();
        try (LoopbackServer server = new LoopbackServer("video bytes")) {
            String url = server.url() + "call.mp4";
            assertFalse(cache.isCached(url));

            String path = cache.downloadFile(url);
            assertEquals(cache.cachePathFor(url), path);
            assertEquals("video bytes", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            assertTrue(cache.isCached(url));
            // the download first goes to EXTERNAL_DIR + hash + time
            File prefix = new File(ImageFileCache.EXTERNAL_DIR + HashUtils.hash(url));
            // Lists files that start with the hashed name but are not the bare name, meaning
            // leftover timestamped copies; none should remain once the file has moved into the
            // cache.
            String[] copies = prefix.getParentFile().list((dir, name) -> name.startsWith(prefix.getName()) && !name.equals(prefix.getName()));
            assertEquals("the download's timestamped copy is not left behind", 0, copies.length);

            assertEquals(path, cache.downloadFile(url));
            // A single hit proves the second call was served from disk.
            assertEquals(1, server.hits.get());
        }
    }

    @Test
    public void aFailedDownloadCachesNothing() throws Exception {
        ImageFileCache cache = new ImageFileCache();
        String url = "http://127.0.0.1:9/gone.mp4"; // nothing listens there (RequestPathTest.closedServerIsCancelled)
        // Null is how a failure is reported, and isCached confirms that no partial file was kept.
        assertNull(cache.downloadFile(url));
        assertFalse(cache.isCached(url));
    }
}

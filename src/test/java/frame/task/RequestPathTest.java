package frame.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import frame.base.TaskThread;
import frame.http.HttpListener;
import frame.http.TaskRegistry;
import frame.http2.JsonResult;
import frame.http2.Request;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A Request goes through RequestTask/ProxyTask, TaskRegistry and HttpRequester to a local server and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestPathTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();

    private String serve(final int status, final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static Recorder send(String url) throws InterruptedException {
        Request request = new Request(url);
        request.setHeaders(new HashMap<String, String>());
        request.setTaskClass(ProxyTask.class);
        Recorder recorder = new Recorder();
        request.execute(recorder, 42, "tag");
        for (int i = 0; i < 500 && recorder.calls == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return recorder;
    }

    @Test
    public void replyReachesListenerOnMainThread() throws Exception {
        Recorder r = send(serve(200, "{\"name\":\"value\"}"));
        assertEquals(1, r.calls);
        assertEquals(42, r.successCode);
        assertEquals("value", r.result.getJsonObject().getString("name"));
        assertSame(Looper.getMainLooper(), r.looper);
        assertEquals(1, hits.get());
    }

    @Test
    public void serverErrorIsRetriedThenCancelled() throws Exception {
        Recorder r = send(serve(500, "{}"));
        assertEquals(42, r.cancelCode);
        assertEquals(42, r.failureCode);
        assertNull(r.result);
        assertEquals(3, hits.get());
        assertSame(Looper.getMainLooper(), r.looper);
    }

    @Test
    public void closedServerIsCancelled() throws Exception {
        String url = serve(200, "{}");
        server.stop(0);
        server = null;
        Recorder r = send(url);
        assertEquals(42, r.cancelCode);
        assertNull(r.result);
    }

    @Test
    public void nonJsonReplyIsCancelled() throws Exception {
        Recorder r = send(serve(200, "<html/>"));
        assertEquals(42, r.cancelCode);
        assertTrue(r.result == null && hits.get() == 1);
    }

    static class Recorder implements HttpListener {
        volatile int calls, successCode = -1, cancelCode = -1, failureCode = -1;
        volatile JsonResult result;
        volatile Looper looper;

        @Override public void onTask(TaskThread task, String tag) { TaskRegistry.start(this, task, tag); }
        @Override public void onSuccess2(JsonResult r, int code) { result = r; successCode = code; looper = Looper.myLooper(); calls++; }
        @Override public void onCancel2(int code) { cancelCode = code; looper = Looper.myLooper(); calls++; }
        @Override public void onFailure(int code) { failureCode = code; }
        @Override public void onStatus(int code) { calls++; }
        @Override public void onComplete(JsonResult r, int code) { }
    }
}

/*
 * Each test starts a LoopbackServer with a fixed status and body, then sends one Request to it. It
 * waits until the Recorder is called and checks which callback ran, with what code, on which
 * looper, and how many requests the server saw. stop closes the server after each test.
 */
package frame.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.LoopbackServer;

import frame.base.TaskThread;
import frame.http.HttpListener;
import frame.http.HttpRequester;
import frame.http.TaskRegistry;
import frame.http2.JsonResult;
import frame.http2.Request;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A Request goes through RequestTask/ProxyTask, TaskRegistry and HttpRequester to a local server and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestPathTest {
    /**
     * Set only by serve, so tests that never call it have no server to close.
     */
    private LoopbackServer server;

    private String serve(int status, String body) throws Exception {
        server = new LoopbackServer(status, body);
        return server.url() + "api";
    }

    @After
    public void stop() {
        if (server != null) {
            server.close();
        }
    }

    private static Recorder send(String url) {
        Request request = new Request(url);
        request.setHeaders(new HashMap<String, String>());
        request.setTaskClass(ProxyTask.class);
        Recorder recorder = new Recorder();
        // 42 comes back as the code of every callback.
        request.execute(recorder, 42, "tag");
        // Only onSuccess, onCancel and onStatus count a call; onFailure does not, so a failure
        // alone doesn't end the wait.
        AppTestSupport.idleUntil("the request's answer", () -> recorder.calls > 0);
        return recorder;
    }

    @Test
    public void replyReachesListenerOnMainThread() throws Exception {
        Recorder r = send(serve(200, "{\"name\":\"value\"}"));
        // Exactly one call, so a success is followed by neither a cancel nor a status callback.
        assertEquals(1, r.calls);
        assertEquals(42, r.successCode);
        assertEquals("value", r.result.getJsonObject().getString("name"));
        // The listener is called on the main looper.
        assertSame(Looper.getMainLooper(), r.looper);
        assertEquals(1, server.hits.get());
    }

    @Test
    public void serverErrorIsRetriedThenCancelled() throws Exception {
        Recorder r = send(serve(500, "{}"));
        // A 500 answer gives both onFailure and onCancel, with no result.
        assertEquals(42, r.cancelCode);
        assertEquals(42, r.failureCode);
        assertNull(r.result);
        // Three hits: the first request and two retries before it gives up.
        assertEquals(3, server.hits.get());
        assertSame(Looper.getMainLooper(), r.looper);
    }

    @Test
    public void closedServerIsCancelled() throws Exception {
        // port 9: below the ephemeral range, so a retry can't connect back to itself as a freed port now and then can
        Recorder r = send("http://127.0.0.1:9/api");
        assertEquals(42, r.cancelCode);
        assertNull(r.result);
    }

    @Test
    public void nonJsonReplyIsCancelled() throws Exception {
        Recorder r = send(serve(200, "<html/>"));
        assertEquals(42, r.cancelCode);
        // The HTML reply is fetched once and not retried, yet it still ends in a cancel with no
        // result.
        assertTrue(r.result == null && server.hits.get() == 1);
    }

    @Test
    public void disabledRequesterSendsNoMultipartPostOrUpload() throws Exception {
        String url = serve(200, "{}");
        // Built with true, the requester sends nothing: post and uploadWithProgress give results
        // without JSON, and the server counts no hit.
        HttpRequester requester = new HttpRequester(true);
        assertNull(requester.post(url, new HashMap<String, String>()).getJson());
        assertNull(requester.uploadWithProgress(url, new HashMap<String, String>(), "", null).getJson());
        assertEquals(0, server.hits.get());
    }

    static class Recorder implements HttpListener {
        /**
         * -1 marks a callback that never ran.
         */
        volatile int calls, successCode = -1, cancelCode = -1, failureCode = -1;
        volatile JsonResult result;
        volatile Looper looper;

        /**
         * Passes the task on to TaskRegistry.start, with this recorder as its listener.
         */
        @Override public void onTask(TaskThread task, String tag) { TaskRegistry.start(this, task, tag); }
        @Override public void onSuccess(JsonResult r, int code) { result = r; successCode = code; looper = Looper.myLooper(); calls++; }
        @Override public void onCancel(int code) { cancelCode = code; looper = Looper.myLooper(); calls++; }
        @Override public void onFailure(int code) { failureCode = code; }
        @Override public void onStatus(int code) { calls++; }
        @Override public void onComplete(JsonResult r, int code) { }
    }
}

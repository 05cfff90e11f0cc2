/*
 * Runs an HttpServer on a free local port that answers every path with one status and a reply body
 * that can be changed, and counts the requests it receives. send passes an app Request to
 * HttpRequester aimed at this server. The static reply method opens a server, makes one exchange
 * and closes the server.
 */
package cn.pelderix.meetoftuhao;

import com.sun.net.httpserver.HttpServer;

import frame.http.HttpRequester;
import frame.http2.JsonResult;
import frame.http2.Request;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test support: an HTTP server on 127.0.0.1 that answers every request with the reply a test gives.
 * The app's server URLs are hidden strings (""), so a test hands the app's own Request to
 * HttpRequester with this server's URL ({@link #send}) and passes the reply to the screen's
 * onSuccess, the way RequestTask does on the main thread.
 */
public final class LoopbackServer implements Closeable {

    private final HttpServer server;
    /**
     * A thread-safe count of the requests that reached the server, for tests to read.
     */
    public final AtomicInteger hits = new AtomicInteger();
    /**
     * volatile because the handler reads it on the server's thread while a test may change it
     * through setReply.
     */
    private volatile String reply;

    public LoopbackServer(String reply) throws IOException {
        this(200, reply);
    }

    /** Answers every request with the given HTTP status and reply. */
    public LoopbackServer(final int status, String reply) throws IOException {
        this.reply = reply;
        // Port 0 lets the system pick a free port, which url reads back. Backlog 0 selects the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // The request body is read fully before the answer is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = this.reply.getBytes(StandardCharsets.UTF_8);
            // An empty reply gives length 0, which makes HttpServer send the body chunked.
            exchange.sendResponseHeaders(status, bytes.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sends the app's request, with its form fields, to this server and returns the reply. */
    public JsonResult send(Request request) {
        return new HttpRequester().getWithParams(url(), request.getHeaders());
    }

    /**
     * Sends the app's request to a server that answers json and returns the reply. Every preference key the app
     * names is hidden (""), so the key HttpRequester reads as its proxy host holds whatever the app stored last
     * under "" (a text would be taken as a proxy, a number throws ClassCastException): the key is cleared first.
     */
    public static JsonResult reply(String json, Request request) {
        AppTestSupport.clearSharedPreferenceKey();
        // try-with-resources stops the server even when send throws.
        try (LoopbackServer server = new LoopbackServer(json)) {
            return server.send(request);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}

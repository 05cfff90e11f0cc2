/*
 * Builds Request objects for the analytics server without sending them. The two event builders
 * wrap a payload in an outer JSON object and go through buildRequest, which adds a shared header
 * set and tags the request with UploadTask. buildOrder puts its data entirely into headers and the
 * URL, including a hash over several fields, and tags the request with ProxyTask. Every builder
 * passes its address through AnalyticsServer.resolve before creating the Request.
 */
package frame.analytics.net;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.User;

import frame.analytics.upload.UploadTask;
import frame.analytics.params.AnalyticsServer;
import frame.analytics.params.AppInfo;
import frame.analytics.params.Channel;
import frame.http2.Request;
import frame.task.ProxyTask;
import frame.util.HashUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    /**
     * Task class attached by buildRequest, so every event request built here carries it.
     */
    private static final Class eventClass = UploadTask.class;

    /**
     * Task class attached only by buildOrder, keeping order reports apart from event uploads.
     */
    private static final Class reportClass = ProxyTask.class;

    /**
     * Adds five headers: three with decoded fixed values, plus the version code and channel name
     * read from AppInfo. The body is the given JSON text, unchanged.
     */
    private static Request buildRequest(String url, String jsonString) {
        Request request = new Request(AnalyticsServer.resolve(url));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(StringDecoder.decode(""), StringDecoder.decode(""));
        headers.put(StringDecoder.decode(""), StringDecoder.decode(""));
        headers.put(StringDecoder.decode(""), StringDecoder.decode(""));
        headers.put(StringDecoder.decode(""), AppInfo.versionCode);
        headers.put(StringDecoder.decode(""), AppInfo.channelName);
        request.setHeaders(headers);
        request.setBody(jsonString);
        request.setTaskClass(eventClass);
        return request;
    }

    @Deprecated
    public static Request buildEvent(String jsonData) {
        // If put throws, the error is only printed and the request still goes out with an empty
        // JSON object as its body.
        JSONObject postObject = new JSONObject();
        try {
            postObject.put(StringDecoder.decode(""), jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest(Channel.legacyChannel, postObject.toString());
    }

    /**
     * When user is null, the four identity fields are left out and the body holds only jsonData.
     * exitFlag is sent as 1 for true and 0 for false.
     */
    public static Request buildUserEvent(User user, boolean exitFlag, JSONObject jsonData) {
        JSONObject postObject = new JSONObject();
        try {
            if (user != null) {
                postObject.put(StringDecoder.decode(""), user.getUserId());
                postObject.put(StringDecoder.decode(""), user.getGender());
                postObject.put(StringDecoder.decode(""), user.getExperience());
                postObject.put(StringDecoder.decode(""), exitFlag ? 1 : 0);
            }
            // jsonData is nested as a JSON object here, whereas buildEvent nests a plain string.
            postObject.put(StringDecoder.decode(""), jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest(Channel.channelTag, postObject.toString());
    }

    public static Request buildOrder(String userId, String orderId, String productId, String signature, String time, String appId, Double price) {
        // Whole seconds since the epoch; for example, 123456789 ms becomes "123456". The same
        // value goes into both the header and the hash input.
        String nonce = String.valueOf(System.currentTimeMillis() / 1000);
        // time must not be null, because toLowerCase would throw outside the try-free body of this
        // method. The hash of the lowercased time is reused in the header and in keyStr.
        String laya = HashUtils.hash(time.toLowerCase());
        // Signed string built from app id, timestamp, hashed time and product id
        String keyStr = StringDecoder.decode("") + appId + StringDecoder.decode("") + nonce + StringDecoder.decode("") + laya + StringDecoder.decode("") + productId;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(StringDecoder.decode(""), "");
        headers.put(StringDecoder.decode(""), userId);
        headers.put(StringDecoder.decode(""), laya);
        headers.put(StringDecoder.decode(""), nonce);
        headers.put(StringDecoder.decode(""), appId);
        // Hashing keyStr ties this header to appId, nonce, the hashed time and productId, so a
        // change to any of them changes the header.
        headers.put(StringDecoder.decode(""), HashUtils.hash(keyStr));
        headers.put(StringDecoder.decode(""), StringDecoder.decode(""));
        headers.put(StringDecoder.decode(""), orderId);
        headers.put(StringDecoder.decode(""), StringDecoder.decode(""));
        headers.put(StringDecoder.decode(""), signature);
        // A null, zero or negative price omits the header entirely, and the null check keeps the
        // comparison from unboxing null.
        if (price != null && price > 0) {
            // Price is sent as an integer in units of 1/10000
            Double goodsPrice = price * 10000;
            // intValue truncates toward zero, so 2.5 becomes 25000.0 and is sent as "25000".
            headers.put(StringDecoder.decode(""), String.valueOf(goodsPrice.intValue()));
        }
        // String.replace substitutes every occurrence of the placeholder with userId and throws
        // NullPointerException if userId is null.
        String url = StringDecoder.decode("").replace(StringDecoder.decode(""), userId);
        Request request = new Request(AnalyticsServer.resolve(url));
        request.setHeaders(headers);
        // No body is set, so all order data travels in the headers and the URL.
        request.setTaskClass(reportClass);
        return request;
    }

}

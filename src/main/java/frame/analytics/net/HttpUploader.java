/*
 * Sends an HTTP POST with Apache Commons HttpClient and wraps the response text in a JsonResult.
 * postString turns text into bytes and delegates to postBytes. postBytes attaches the headers,
 * sets a proxy host only when NetUtil reports one, applies both timeouts, and then executes the
 * request. Only a 200 status with a non-blank body yields a result holding text. Every other
 * outcome, including exceptions and the skipUpload mode, returns JsonResult(null). A new
 * HttpClient is created on each call, so instances keep nothing but the timeouts and the flag.
 */
package frame.analytics.net;

import android.text.TextUtils;

import frame.http2.JsonResult;
import frame.util.Logger;
import frame.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.http.HttpHost;

import cn.pelderix.meetoftuhao.StringDecoder;

public class HttpUploader {

    /**
     * Applied as the connection manager timeout, in milliseconds (20000).
     */
    private int connectTimeout = 20 * 1000;
    /**
     * Boxed, so a null passed to the constructor makes the check in postBytes throw. The catch
     * there turns that into a null result.
     */
    private Boolean skipUpload = false;
    /**
     * Socket read timeout in milliseconds, also 20 seconds.
     */
    private int readTimeout = 20 * 1000;

    public HttpUploader() {

    }

    public HttpUploader(Boolean skipUpload) {
        this.skipUpload = skipUpload;
    }

    /**
     * data must be non-null, because getBytes is outside the narrow catch. Only an unsupported
     * charset is turned into a null result.
     */
    public JsonResult postString(String url, Map<String, String> headers, String data, String contentType) {
        JsonResult jsonResult;
        try {
            Logger.log(StringDecoder.decode(""), data);
            jsonResult = postBytes(url, headers, data.getBytes(StringDecoder.decode("")), contentType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            jsonResult = new JsonResult(null);
        }
        return jsonResult;
    }

    public JsonResult postBytes(String url, Map<String, String> headers, byte[] data, String contentType) {

        Logger.log(StringDecoder.decode(""), url);

        try {
            long timeStart = System.currentTimeMillis();

            PostMethod postMethod = new PostMethod(url);
            postMethod.setRequestEntity(new ByteArrayRequestEntity(data, contentType));

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String name = entry.getKey();
                    // Entries with a null or empty name are skipped. A null value is still passed
                    // on as given.
                    if (!TextUtils.isEmpty(name)) {
                        postMethod.addRequestHeader(name, entry.getValue());
                    }
                }
            }

            HttpClient client = new HttpClient();
            // The proxy parameter is set only when NetUtil returns a non-empty host. Otherwise the
            // client connects directly.
            if (!TextUtils.isEmpty(NetUtil.getHost(StringDecoder.decode("")))) {
                HttpHost httpHost = new HttpHost(NetUtil.getHost(StringDecoder.decode("")), NetUtil.getPort(StringDecoder.decode("")));
                client.getParams().setParameter(StringDecoder.decode(""), httpHost);
            }
            client.getParams().setConnectionManagerTimeout(connectTimeout);
            client.getParams().setSoTimeout(readTimeout);

            // Upload disabled: return an empty result without sending
            if (skipUpload) {
                return new JsonResult(null);
            }

            int statusCode = client.executeMethod(postMethod);

            // Only 200 counts as success, so other 2xx codes such as 204 fall through to the
            // failure log.
            if (statusCode == 200) {

                String resStr = postMethod.getResponseBodyAsString();

                long timeEnd = System.currentTimeMillis();
                // The elapsed time runs from before the PostMethod was created until after the
                // body was read.
                Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + (timeEnd - timeStart) + StringDecoder.decode(""));
                if (resStr != null && resStr.trim().length() > 0) {
                    Logger.log(StringDecoder.decode(""), resStr);
                    return new JsonResult(resStr);
                }
            }
            Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + statusCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached on a non-200 status, a 200 with a blank or null body, or any exception thrown in
        // the try block.
        return new JsonResult(null);
    }

}

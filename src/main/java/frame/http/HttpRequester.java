/*
 * Sends blocking HTTP requests through Commons HttpClient and wraps each reply in a JsonResult. It
 * covers a GET with an encoded query, a POST of raw bytes or text, and multipart bodies built from
 * a map of files, file arrays, PartLists and plain fields, with optional upload progress sent to a
 * ProgressHandler. Each request creates a fresh HttpClient and applies the instance's two
 * 20-second timeouts. Each returns JsonResult(null) when the disabled flag is set, when the status
 * is not 200, or when the request throws. The cookie field is sent only on multipart requests, and
 * totalSize and statusCode are instance state written by the progress upload.
 */
package frame.http;

import android.text.TextUtils;

import frame.util.Logger;

import frame.util.NetUtil;

import frame.http2.JsonResult;

import frame.http2.PartList;

import frame.handler.ProgressHandler;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpHost;
import org.json.JSONObject;

/**
 * A general http request client
 */
public class HttpRequester {
    /**
     * Status of the last progress upload: -100 while it runs, then the HTTP status; only
     * executeWithProgress writes it, and it stays -100 if the upload throws before a status
     * arrives.
     */
    int statusCode;
    /**
     * 20 s in milliseconds, passed to setConnectionManagerTimeout on each new client.
     */
    private int connectTimeout = 20 * 1000;
    /**
     * When true, each request method builds its request but returns JsonResult(null) without
     * sending it. Boxed, so a null from the constructor makes the unboxing inside the request
     * methods throw, and their catch blocks turn that into a null result.
     */
    private Boolean disabled = false;
    /**
     * 20 s socket read timeout in milliseconds, passed to setSoTimeout.
     */
    private int readTimeout = 20 * 1000;
    /**
     * Byte length of the current progress upload's body; the progress listener divides by it, so
     * it must hold this body's length before the request is sent.
     */
    long totalSize = 0;
    /**
     * Sent as a request header value by the two multipart paths when non-null; getWithParams and
     * postBytes never send it.
     */
    public String cookie;

    public HttpRequester() {
    }

    /**
     * Lets a caller switch off all network traffic; the no-argument constructor leaves it enabled.
     */
    public HttpRequester(Boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Appends the encoded query to url directly when url already ends with one of two decoded
     * suffixes, or after a decoded separator otherwise. A null or empty params map leaves url
     * untouched. Only status 200 yields a result built from the body.
     */
    public JsonResult getWithParams(String url, Map<String, String> params) {
        String query = buildQuery(params);
        if (query != null && query.length() > 0) {
            if (url.endsWith(StringDecoder.decode("") ) || url.endsWith(StringDecoder.decode(""))) url += query;
            else url += (StringDecoder.decode("")) + query;
        }
        Logger.log("", StringDecoder.decode("")+
                url + StringDecoder.decode("") +query);
        JsonResult jsonResult;
        try {
            GetMethod httpget = new GetMethod(url);
            HttpClient client = new HttpClient();
            // When NetUtil holds a non-empty host string, an HttpHost built from that string and a
            // NetUtil port is set as a client parameter under a decoded name; otherwise the client
            // runs with its defaults.
            if (!TextUtils.isEmpty(NetUtil
                    .getString(StringDecoder.decode("")))) {

                HttpHost hostProxy = new HttpHost(
                        NetUtil.getString(
                                StringDecoder.decode("")),
                        NetUtil.getInt(StringDecoder.decode("")));
                client.getParams().setParameter(StringDecoder.decode(""), hostProxy);
            }
            // 设置连接超时和 Socket 超时，单位为毫秒
            client.getParams().setConnectionManagerTimeout(connectTimeout);
            client.getParams().setSoTimeout(readTimeout);

            if (disabled) {
                jsonResult = new JsonResult(null);
            }else{
                int httpStatus = client.executeMethod(httpget);
                if (httpStatus == 200) {
                    // getResponseBodyAsString reads the whole body into memory before it is
                    // wrapped.
                    String result = httpget.getResponseBodyAsString();
                    Logger.log(StringDecoder.decode(""), StringDecoder.decode("")+ result);
                    jsonResult = new JsonResult(result);
                }else{
                    Logger.log(StringDecoder.decode(""),  StringDecoder.decode("")+httpStatus);
                    jsonResult = new JsonResult(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(StringDecoder.decode(""),
                    StringDecoder.decode("")+e.getMessage());
            jsonResult = new JsonResult(null);
        }

        return jsonResult;
    }

    /**
     * URL-encodes each pair whose key and value are both non-null, in the map's iteration order. A
     * decoded string joins key and value, and another follows every pair. A null or empty map, or
     * one whose pairs all contain a null, yields an empty string.
     */
    public static String buildQuery(Map<String, String> params) {
        String query = "";
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // The one-argument URLEncoder.encode uses the platform default charset.
                    sb.append(URLEncoder.encode(entry.getKey()
                            .toString()) + (StringDecoder.decode(""))
                            + URLEncoder
                            .encode(entry.getValue().toString()));
                    sb.append((StringDecoder.decode("")));
                }
            }
            // drop the trailing separator, if anything was appended
            query = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        }

        return query;
    }

    /**
     * Sends the JSON object's string form through postText; a null json throws here instead of
     * returning an empty result.
     */
    public JsonResult postJson(String url, JSONObject json) {
        return postText(url, json.toString());
    }

    /**
     * Passes a decoded constant as the encoding argument.
     */
    public JsonResult postText(String url, String text) {
        return postTextEncoded(url, text, StringDecoder.decode(""));
    }

    /**
     * Logs the text, converts it to bytes with a decoded charset name and posts them with a
     * decoded content type through postBytes. Only an unsupported charset is caught here; a null
     * text throws to the caller.
     */
    public JsonResult postTextEncoded(String url, String text, String encode) {
        JsonResult jsonResult;
        try {
            Logger.log("", StringDecoder.decode("")+
                    url + StringDecoder.decode("") + text);
            byte[] entity = text.getBytes(StringDecoder.decode(""));
            jsonResult = postBytes(url, entity,
                    StringDecoder.decode(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            jsonResult = new JsonResult(null);
        }
        return jsonResult;
    }

    /**
     * Posts the bytes as one entity with the given content type on a fresh client, set up the same
     * way as in getWithParams. The result is built from the body only on status 200.
     */
    public JsonResult postBytes(String url, byte[] bytes, String contentType) {
        JsonResult jsonResult;
        try {
            PostMethod post = new PostMethod(url);
            ByteArrayRequestEntity byteArrayRequestEntity = new ByteArrayRequestEntity(bytes,
                    contentType);
            post.setRequestEntity(byteArrayRequestEntity);
            HttpClient client = new HttpClient();

            // 设置代理服务器地址和端口
            if (!TextUtils.isEmpty(NetUtil
                    .getString(StringDecoder.decode("")))) {

                HttpHost hostProxy = new HttpHost(
                        NetUtil.getString(
                                StringDecoder.decode("")),
                        NetUtil.getInt(StringDecoder.decode("")));
                client.getParams().setParameter(StringDecoder.decode(""), hostProxy);
            }
            // 设置连接超时和 Socket 超时，单位为毫秒
            client.getParams().setConnectionManagerTimeout(connectTimeout);
            client.getParams().setSoTimeout(readTimeout);

            if (disabled) {
                jsonResult = new JsonResult(null);
            }else{
                int httpStatus = client.executeMethod(post);
                if (httpStatus == 200) {
                    String result = post.getResponseBodyAsString();
                    Logger.log(StringDecoder.decode(""),StringDecoder.decode("")+
                            result);
                    jsonResult = new JsonResult(result);
                }else{
                    Logger.log(StringDecoder.decode(""),StringDecoder.decode(""));
                    jsonResult = new JsonResult(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonResult = new JsonResult(null);
        }
        return jsonResult;
    }

    /**
     * Forwards to post, so the params go out as a multipart body, not as a query string.
     */
    public JsonResult get(String url, Map<String, String> params) {
        return post(url, params);
    }

    /**
     * Same as postMultipart, with params typed as a String map.
     */
    public JsonResult postMultipartWith(String url, Map<String, String> params,
                                        String boundary) {
        return postMultipart(url, params, boundary);
    }

    /**
     * Uses a decoded boundary constant.
     */
    public JsonResult post(String url, Map params) {
        return postMultipart(url, params, StringDecoder.decode(""));
    }

    /**
     * Chooses the request method by passing a decoded method name to executeMultipart.
     */
    public JsonResult postMultipart(String url, Map params, String boundary) {
        return executeMultipart(StringDecoder.decode(""), url, params,
                boundary);
    }


    /**
     * Builds a multipart body from params and sends it with PutMethod when method equals a decoded
     * name, or with RawPost otherwise. Each entry is dispatched on the value's exact class: a
     * PartList adds all its parts, a File one part, and a File[] one part per non-null file under
     * the same key. Anything else becomes a FormField from toString(), and null keys or values are
     * dropped. A non-String key throws ClassCastException, which ends in JsonResult(null).
     */
    private JsonResult executeMultipart(String method, String url, Map params,
                                        String boundary) {
        JsonResult jsonResult;
        // 请求开始时间
        long startTime = System.currentTimeMillis();
        try {
            EntityEnclosingMethod httpost;
            if (StringDecoder.decode("").equals(method)) {
                httpost = new PutMethod(url);
            } else {
                httpost = new RawPost(url);
            }

            List list = new ArrayList();
            String key = null;
            for (Iterator iterator = params.keySet().iterator(); iterator
                    .hasNext(); key = null) {
                key = (String) iterator.next();
                if (key != null) {
                    Object value = params.get(key);
                    if (value != null) {
                        // Exact class comparison, so a subclass of PartList or File falls through
                        // to the toString branch.
                        if (value.getClass() == PartList.class) {
                            list.addAll(((PartList) value).getParts());
                        } else if (value.getClass() == File.class) {
                            list.add(PartList
                                    .createPart(key,
                                            (File) value, boundary));
                        } else if (value.getClass() == File[].class) {
                            File files[] = (File[]) value;
                            if (files != null && files.length > 0) {
                                // Each non-null file becomes its own part under the same key, in
                                // array order; an empty array adds nothing.
                                for (int i = 0; i < files.length; i++) {
                                    File file = files[i];
                                    if (file != null)
                                        list.add(PartList.createPart(
                                                key, file, boundary));
                                }
                            }
                        } else {
                            list.add(new FormField(key, value.toString()));
                        }
                    }
                }
            }

            // Copies the raw list into the Part[] that MultipartRequestEntity takes; an empty
            // params map gives a body with no parts.
            Part parts[] = new Part[list.size()];
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++)
                    parts[i] = (Part) list.get(i);

            }
            // An empty cookie string still sends the header, with an empty value.
            if (cookie != null) {
                Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                httpost.setRequestHeader((StringDecoder.decode("")), "" + cookie);
            }
            // The method's params are passed so the entity reads its settings from them.
            MultipartRequestEntity multipartrequestentity = new MultipartRequestEntity(
                    parts, httpost.getParams());
            httpost.setRequestEntity(multipartrequestentity);
            // Unlike getWithParams and postBytes, no NetUtil host parameter is applied on this
            // path.
            HttpClient client = new HttpClient();
            client.getParams().setConnectionManagerTimeout(connectTimeout);
            client.getParams().setSoTimeout(readTimeout);
            // Returns only after the body is built, so a disabled instance still creates every
            // part above.
            if (disabled) {
                return new JsonResult(null);
            }
            int httpStatus = client.executeMethod(httpost);
            if (httpStatus == 200) {
                String result = httpost.getResponseBodyAsString();
                Logger.log(StringDecoder.decode(""), StringDecoder.decode("")+result);
                // 请求结束时间
                long endTime = System.currentTimeMillis();
                Logger.log(StringDecoder.decode(""),StringDecoder.decode("")+
                        url + StringDecoder.decode("") + endTime);
                // 得当当前的时间与程序开始的时间做一个差值
                Logger.log(StringDecoder.decode(""),StringDecoder.decode("")+
                        (endTime - startTime) + StringDecoder.decode(""));

                // A 200 reply with an empty or whitespace-only body is treated the same as a
                // failure.
                if (result == null || result.trim().length() <= 0) {
                    jsonResult = new JsonResult(null);
                } else {
                    jsonResult = new JsonResult(result);
                }
            } else {
                Logger.log(StringDecoder.decode(""), StringDecoder.decode("")+httpStatus);
                jsonResult = new JsonResult(null);
            }
        } catch (Exception e) {
            Logger.log(StringDecoder.decode(""), ""+e);
            e.printStackTrace();
            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
            jsonResult = new JsonResult(null);
        }
        return jsonResult;
    }

    /**
     * Sends the multipart body with a decoded method name and reports percent-complete to handler
     * as bytes are written. A null handler throws on the first progress callback, and that ends in
     * JsonResult(null).
     */
    public JsonResult uploadWithProgress(String url, Map params,
                                         String boundary, final ProgressHandler handler) {
        return executeWithProgress(StringDecoder.decode(""), url,
                params, boundary, handler);
    }

    /**
     * Uses the same part building, cookie header and result rules as executeMultipart. The
     * difference is that it wraps the parts in a ProgressRequestEntity and records the HTTP status
     * in statusCode.
     */
    private JsonResult executeWithProgress(String method, String url,
                                           Map params, String boundary, final ProgressHandler handler) {
        JsonResult jsonResult = null;
        // 请求开始时间
        long startTime = System.currentTimeMillis();
        statusCode = -100;//status special code when in the progress
        try {
            EntityEnclosingMethod httpost;
            if (StringDecoder.decode("")
                    .equals(method)) {
                httpost = new PutMethod(url);
            } else {
                httpost = new RawPost(url);
            }

            List list = new ArrayList();
            String key = null;
            for (Iterator iterator = params.keySet().iterator(); iterator
                    .hasNext(); key = null) {
                key = (String) iterator.next();
                if (key != null) {
                    Object value = params.get(key);
                    if (value != null) {
                        if (value.getClass() == PartList.class) {
                            list.addAll(((PartList) value).getParts());
                        } else if (value.getClass() == File.class) {
                            list.add(PartList
                                    .createPart(key,
                                            (File) value, boundary));
                        } else if (value.getClass() == File[].class) {
                            File files[] = (File[]) value;
                            if (files != null && files.length > 0) {
                                for (int i = 0; i < files.length; i++) {
                                    File file = files[i];
                                    if (file != null)
                                        list.add(PartList.createPart(
                                                key, file, boundary));
                                }
                            }
                        } else {
                            list.add(new FormField(key, value.toString()));
                        }
                    }
                }
            }

            Part parts[] = new Part[list.size()];
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++)
                    parts[i] = (Part) list.get(i);

            }
            if (cookie != null) {
                Logger.log(
                        StringDecoder.decode(""),
                        StringDecoder.decode(""));
                httpost.setRequestHeader(
                        (StringDecoder.decode("")),
                        "" + cookie);
            }
            // The anonymous listener reads totalSize and handler at each callback, not at
            // construction.
            ProgressRequestEntity multipartrequestentity = new ProgressRequestEntity(
                    parts, httpost.getParams(),
                    new ProgressRequestEntity.ProgressListener() {
                        @Override
                        public void onProgress(long progress) {
                            // Converts bytes written into a percentage of totalSize: 512 of 2048
                            // bytes gives 0.25 * 100 = 25. The float division keeps partial
                            // progress from truncating to zero.
                            handler.updateProgress((int) (((float) progress / totalSize) * 100f));
                        }
                    });
            // Assigned before executeMethod writes the body, so each progress callback divides by
            // this body's length.
            totalSize = multipartrequestentity.getContentLength();
            httpost.setRequestEntity(multipartrequestentity);
            HttpClient client = new HttpClient();
            client.getParams().setConnectionManagerTimeout(connectTimeout);
            client.getParams().setSoTimeout(readTimeout);
            if (disabled) {
                return new JsonResult(null);
            }
            // The field keeps the raw status after return, including non-200 values.
            statusCode = client.executeMethod(httpost);
            if (statusCode == 200) {
                String result = httpost.getResponseBodyAsString();
                Logger.log(
                        (StringDecoder.decode("")),
                        StringDecoder.decode("")
                                +result);
                // 请求结束时间
                long endTime = System.currentTimeMillis();
                Logger.log(
                        (StringDecoder.decode("")),
                        StringDecoder.decode("")
                                +
                                url + StringDecoder.decode("") + endTime);
                // 得当当前的时间与程序开始的时间做一个差值
                Logger.log(
                        (StringDecoder.decode("")),
                        StringDecoder.decode("")
                                +
                                (endTime - startTime) + StringDecoder.decode(""));

                if (result == null || result.trim().length() <= 0) {
                    jsonResult = new JsonResult(null);
                } else {
                    jsonResult = new JsonResult(result);
                }
            } else {
                Logger.log(
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                                +
                                statusCode);
                jsonResult = new JsonResult(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""));
            jsonResult = new JsonResult(null);
        }
        return jsonResult;
    }

    /**
     * A PostMethod whose getName returns a decoded string, so that string appears on the request
     * line instead of the default method name.
     */
    class RawPost extends PostMethod {

        public RawPost(String uri) {
            super(uri);
        }

        @Override
        public String getName() {
            return StringDecoder.decode("");
        }
    }

    /**
     * A StringPart whose charset is set to a decoded name right after construction.
     */
    class FormField extends StringPart {

        public FormField(String name, String value) {
            super(name, value);
            setCharSet(StringDecoder.decode(""));
        }

    }

}

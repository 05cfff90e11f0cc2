/*
 * Runs the request as a multipart POST of its URL, params and charset through HttpRequester;
 * headers and body are ignored.
 */
package frame.task;

import frame.http.HttpRequester;
import frame.http2.JsonResult;
import frame.http2.Request;

/**
 * 执行Post请求类
 */
public class PostTask extends RequestTask {

    @Override
    public JsonResult sendRequest(Request request, Boolean cancelled) {
        HttpRequester requestManager = new HttpRequester(cancelled);
        return requestManager.postMultipart(request.getUrl(), request.getParams(), request.getCharset());
    }

}

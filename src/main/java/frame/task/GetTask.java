/*
 * Runs the request as a GET through HttpRequester, passing only its URL and headers plus the
 * cancellation flag; params and body are ignored.
 */
package frame.task;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.http.HttpRequester;
import frame.http2.JsonResult;
import frame.http2.Request;
import frame.util.Logger;

/**
 * 执行Get请求类
 */
public class GetTask extends RequestTask {
    @Override
    public JsonResult sendRequest(Request request, Boolean cancelled) {
        HttpRequester requestManager = new HttpRequester(cancelled);
        Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        return requestManager.getWithParams(request.getUrl(), request.getHeaders());
    }
}

/*
 * Runs the request as a multipart POST of its URL and headers through HttpRequester, copying the
 * request's cookie onto the requester when set; the charset is a decoded constant, not the
 * request's.
 */
package frame.task;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.http.HttpRequester;
import frame.http2.JsonResult;
import frame.http2.Request;
import frame.util.Logger;

public class ProxyTask extends RequestTask {

    @Override
    public JsonResult sendRequest(Request request, Boolean cancelled) {
        Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        HttpRequester requestManager = new HttpRequester(cancelled);
        if (request.cookie != null) {
            requestManager.cookie = request.cookie;
        }
        return requestManager.postMultipartWith(request.getUrl(), request.getHeaders(), StringDecoder.decode(""));
    }

}

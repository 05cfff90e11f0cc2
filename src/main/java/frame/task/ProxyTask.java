package frame.task;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.http.HttpRequester;
import frame.http2.JsonResult;
import frame.http2.Request;
import frame.util.Logger;

public class ProxyTask extends RequestTask {

    @Override
    public JsonResult sendRequest(Request request, Boolean useProxy) {
        Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        HttpRequester requestManager = new HttpRequester(useProxy);
        if (request.proxy != null) {
            requestManager.cookie = request.proxy;
        }
        return requestManager.postMultipartWith(request.getUrl(), request.getHeaders(), StringDecoder.decode(""));
    }

}

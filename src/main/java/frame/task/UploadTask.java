/*
 * Runs the request as an upload of its URL, params and charset through HttpRequester, handing over
 * the request's progressHandler for progress reporting.
 */
package frame.task;

import frame.http.HttpRequester;
import frame.http2.JsonResult;
import frame.http2.Request;

/**
 * 执行Upload请求类
 */
public class UploadTask extends RequestTask {

	@Override
	public JsonResult sendRequest(Request request, Boolean cancelled) {
		HttpRequester requestManager = new HttpRequester(cancelled);
		return requestManager.uploadWithProgress(request.getUrl(),
				request.getParams(), request.getCharset(), request.progressHandler);
	}

}

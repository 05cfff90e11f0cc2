/*
 * RequestTask whose sendRequest gives the URL, headers, body and content type to a new
 * HttpUploader built with the cancelled flag, and returns its JsonResult unchanged.
 */
package frame.analytics.upload;

import frame.analytics.net.HttpUploader;
import frame.http2.JsonResult;
import frame.http2.Request;
import frame.task.RequestTask;

/**
 * Posts the request's body as raw bytes (HttpUploader), with the request's headers as HTTP headers.
 */
public class UploadTask extends RequestTask {

    @Override
    public JsonResult sendRequest(Request request, Boolean cancelled) {
        return new HttpUploader(cancelled).postString(request.getUrl(), request.getHeaders(),
                request.getBody(), request.getContentType());
    }
}

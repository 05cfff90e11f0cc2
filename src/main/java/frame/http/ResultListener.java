package frame.http;

import frame.http2.JsonResult;

public interface ResultListener {
    /**
     * http request success
     *
     * @param result
     *            未解析的处理结果
     */
    public void onSuccess(JsonResult result, int callBackType);

    /**
     * http request failure
     *
     * @param httpStatusCode
     *            http的错误码
     */
    public void onFailure(int httpStatusCode);

    /** cancel */
    public void onCancel(int callBackType);

    /**
     * 下载或者上传的进度
     *
     * @param from
     *            加载了的百分比
     */
    public void onStatus(int from);

    void onComplete(JsonResult result, int callBackType);
}

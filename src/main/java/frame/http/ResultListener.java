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
     * @param callBackType
     *            the request's code
     */
    public void onFailure(int callBackType);

    /** cancel */
    public void onCancel(int callBackType);

    /**
     * the request was marked as failed before it was sent
     *
     * @param callBackType
     *            the request's code
     */
    public void onStatus(int callBackType);

    void onComplete(JsonResult result, int callBackType);
}

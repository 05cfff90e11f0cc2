/*
 * Carries the settings for one HTTP call (URL, headers, params, body, cookie and an upload
 * progress handler) and the RequestTask subclass that will run it. execute builds a task of
 * taskClass, hands it this request and the listener, and dispatches it. The two shorter overloads
 * pass the same listener as both result and task listener and never mark the request failed.
 */
package frame.http2;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.http.HttpListener;
import frame.http.ResultListener;
import frame.http.TaskListener;
import frame.task.RequestTask;
import frame.handler.ProgressHandler;

import java.util.Map;

/**
 * 请求封装
 */
public class Request {
	private String url;
	private String contentType = StringDecoder.decode("");
    private Map<String, String> headers;
    private String charset = StringDecoder.decode("");
    private Map params;
    private String body;
    public String cookie;
    //===============================UPLOAD FILE======================================
    public ProgressHandler progressHandler;
    
    public Request(){}

    public Request(String url) {
    	this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public String getCharset() {
        return charset;
    }

    public Map getParams() {
        return params;
    }
    
    /**
     * Must name a RequestTask subclass with a no-argument constructor; if it is null or cannot be
     * instantiated, execute does nothing and no listener is called.
     */
    private Class taskClass;

	public Class getTaskClass() {
		return taskClass;
	}

	public void setTaskClass(Class taskClass) {
		this.taskClass = taskClass;
	}
	
	///EXECUTOR
    /**
     * 请求执行
     *
     * @param listener
     */
    public void execute(HttpListener listener, int resultCode) {
        execute(listener, resultCode, listener, null, false);
    }
    
    public void execute(HttpListener listener, int resultCode, String taskId) {
        execute(listener, resultCode, listener, taskId, false);
    }

    /**
     * 根据结果统一分发
     *
     * @param listener
     * @param taskListener
     * @param tag
     * @param failed
     */
    public void execute(ResultListener listener, int resultCode, TaskListener taskListener, String tag, boolean failed) {
        RequestTask task = RequestTask.createTask(taskClass);
		if (task != null) {
			// A true failed flag makes the task skip sending and report onStatus instead.
			task.init(this, listener, resultCode, failed);
			task.dispatchTo(taskListener, tag);
		}
    }
}

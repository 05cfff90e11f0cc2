/*
 * Joins ResultListener and TaskListener into one type, adding no methods.
 */
package frame.http;

public interface HttpListener extends ResultListener, TaskListener {
}

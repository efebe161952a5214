/*
 * Declares a generic callback that reports either one typed result or one failure.
 */
package app.callback;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFailure(Throwable t);
}

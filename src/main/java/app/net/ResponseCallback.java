/*
 * Receives a request's outcome, either the response or a failure message, posted to the main
 * thread.
 */
package app.net;

public interface ResponseCallback {
    void onSuccess(final HttpResponse response);

    void onFailure(final String message);
}

/*
 * Runnable that reports a non-success HTTP status code to the task's callback and then closes the
 * response, whether or not a callback is set.
 */
package app.net;

import logging.Log;

final class DeliverHttpError implements Runnable {
    final UrlConnectionClient.RequestTask task;
    final int code;
    final HttpResponse response;

    DeliverHttpError(final UrlConnectionClient.RequestTask task, final int code, final HttpResponse response) {
        super();
        this.task = task;
        this.code = code;
        this.response = response;
    }

    @Override
    public final void run() {
        if (task.callback != null) {
            task.callback.onFailure("Failed response code:" + code);
        }
        // Close errors are only logged, so they never reach the callback or the posting thread.
        try {
            response.close();
        } catch (Exception e) {
            Log.debug();
        }
    }
}

/*
 * Runnable that hands a completed response to the task's callback and then closes it, so the
 * callback must finish with the body before returning.
 */
package app.net;

import logging.Log;

final class DeliverSuccess implements Runnable {
    final UrlConnectionClient.RequestTask task;
    final HttpResponse response;

    DeliverSuccess(final UrlConnectionClient.RequestTask task, final HttpResponse response) {
        super();
        this.task = task;
        this.response = response;
    }

    @Override
    public final void run() {
        if (task.callback != null) {
            task.callback.onSuccess(response);
        }
        try {
            response.close();
        } catch (Exception e) {
            Log.debug();
        }
    }
}

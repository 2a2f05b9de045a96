/*
 * Runnable that passes a failure message to the task's callback when run, doing nothing when the
 * task has no callback.
 */
package app.net;

final class DeliverError implements Runnable {
    final UrlConnectionClient.RequestTask task;
    final String message;

    DeliverError(final UrlConnectionClient.RequestTask task, final String message) {
        super();
        this.task = task;
        this.message = message;
    }

    @Override
    public final void run() {
        if (task.callback != null) {
            task.callback.onFailure(message);
        }
    }
}

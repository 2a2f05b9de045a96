/*
 * Starts an AsyncTask with the given arguments and picks the executor by platform level; if the
 * executor rejects the task, the rejection is logged instead of thrown.
 */
package app.util;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.RejectedExecutionException;

import logging.Log;

public final class AsyncTaskRunner {

    public static <Params, Progress, Result> void execute(
        final AsyncTask<Params, Progress, Result> task,
        final Params... targ
    ) {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targ);
            } else {
                task.execute(targ);
            }

        } catch (RejectedExecutionException ree) {
            // The rejected task does not run, and the caller gets no signal beyond this log entry.
            Log.e(ree.getMessage());
        }

    }

}

/*
 * Sends each request on a background AsyncTask, using HttpURLConnection to connect, check the
 * status and buffer the body. The outcome is posted to the main looper as a DeliverSuccess,
 * DeliverHttpError or DeliverError runnable, so callbacks run on the main thread and exactly one
 * is posted per task. The string and URL overloads wrap the target in a GET HttpRequest and then
 * take the same path.
 */
package app.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import logging.Log;
import app.util.AsyncTaskRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlConnectionClient implements HttpClient {
    @Override
    public final void execute(final HttpRequest request, final ResponseCallback responseCallback) {
        // The parameter array is empty because doInBackground ignores its arguments and reads the
        // stored request instead.
        AsyncTaskRunner.execute(new RequestTask(request, responseCallback), new String[0]);
    }

    @Override
    public final void execute(String string, ResponseCallback responseCallback) {
        // A malformed string URL is reported to the callback at once on the calling thread, not
        // posted from the background task.
        try {
            execute(new URL(string), responseCallback);
        } catch (Exception e) {
            Log.debug();
            if (responseCallback != null) {
                responseCallback.onFailure(e.getMessage());
            }
        }
    }

    @Override
    public final void execute(final URL url, final ResponseCallback responseCallback) {
        execute(new HttpRequest(url).setMethod(HttpMethod.GET), responseCallback);
    }

    /**
     * Runs one request off the main thread; callback is package-visible so the Deliver runnables
     * can reach it.
     */
    static final class RequestTask extends AsyncTask<String, Void, Void> {
        private HttpRequest request;
        ResponseCallback callback;

        @Override
        protected final Void doInBackground(final String... array) {
            final HttpResponse response = new HttpResponse();
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            try {
                try {
                    connection = request.openConnection();
                    connection.connect();
                    final int responseCode = connection.getResponseCode();
                    final String responseMessage = connection.getResponseMessage();
                    response.setStatusCode(responseCode);
                    response.setMessage(responseMessage);
                    // Any code other than 200 or 304 is reported without reading a body; the early
                    // return still runs the finally block, which disconnects.
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                        new Handler(Looper.getMainLooper()).post(new DeliverHttpError(this, responseCode, response));
                        return null;
                    }
                    connection.getHeaderFields();
                    inputStream = connection.getInputStream();
                    // The body is read completely here because the finally block disconnects
                    // before the posted runnable runs on the main thread.
                    if (inputStream != null) {
                        response.setBody(new ResponseBody(inputStream, connection.getContentLength()));
                    }
                    new Handler(Looper.getMainLooper()).post(new DeliverSuccess(this, response));
                } catch (Exception e) {
                    // Any failure while opening, connecting or reading, including timeouts,
                    // becomes a single DeliverError carrying the exception message.
                    Log.error(e.getMessage());
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ex) {
                            Log.debug();
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new DeliverError(this, e.getMessage()));
                }
            } finally {
                // Runs on every path, so the connection is released whether the outcome was
                // success, an HTTP error or an exception.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                        Log.debug();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        RequestTask(final HttpRequest request, final ResponseCallback callback) {
            super();
            this.request = request;
            this.callback = callback;
        }
    }
}

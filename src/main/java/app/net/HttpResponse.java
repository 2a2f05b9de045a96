/*
 * Holds the status code, status message and optional buffered body of one HTTP exchange; closing
 * it closes the body when there is one.
 */
package app.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

public final class HttpResponse implements Closeable {
    private int statusCode;
    private String message;
    private ResponseBody body;

    @Override
    public final void close() throws IOException {
        // Body stays null when the request failed before it was read or returned a non-success
        // status.
        if (this.body != null) {
            this.body.close();
        }
    }

    public final ResponseBody getBody() {
        return this.body;
    }

    public final void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public final void setBody(final ResponseBody body) {
        this.body = body;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Only 200 and 304 count as success, the same two codes UrlConnectionClient accepts before
     * reading a body.
     */
    public final boolean isSuccessful() {
        return this.statusCode == HttpURLConnection.HTTP_OK || this.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }
}

/*
 * Contract for sending HTTP requests asynchronously with results reported to a callback; the URL
 * overloads are deprecated.
 */
package app.net;

import java.io.Serializable;
import java.net.URL;

public interface HttpClient extends Serializable {
    void execute(final HttpRequest request, final ResponseCallback callback);

    @Deprecated
    void execute(final String url, final ResponseCallback callback);

    @Deprecated
    void execute(final URL url, final ResponseCallback callback);
}

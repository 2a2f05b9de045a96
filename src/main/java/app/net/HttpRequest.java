/*
 * Mutable request description built with chained setters and turned into a configured
 * HttpURLConnection by openConnection. Both constructors start from the same defaults: empty
 * headers, empty body, GET, 5 second connect and 15 second read timeouts. openConnection applies
 * method, timeouts and headers, and for POST or PUT with a non-empty body writes that body before
 * returning. The caller still connects, reads the response and disconnects.
 */
package app.net;

import logging.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {
    private Map<String, String> headers;
    private String body;
    private int connectTimeout;
    private int readTimeout;
    private HttpMethod method;
    private URL url;

    /**
     * Sets GET explicitly, which the constructor has already set.
     */
    public static HttpRequest create(final URL url) {
        final HttpRequest httpRequest = new HttpRequest(url);
        httpRequest.method = HttpMethod.GET;
        return httpRequest;
    }

    /**
     * If the spec cannot be parsed, the error is only logged and url stays null, so a later
     * openConnection fails with an exception instead of this constructor.
     */
    public HttpRequest(final String spec) {
        super();
        this.headers = new HashMap<String, String>();
        this.body = "";
        // Timeouts are in milliseconds: 5000 is 5 seconds to connect and 15000 is 15 seconds
        // between reads.
        this.connectTimeout = 5000;
        this.readTimeout = 15000;
        this.method = HttpMethod.GET;
        try {
            this.url = new URL(spec);
        }
        catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    public HttpRequest(final URL url) {
        super();
        this.headers = new HashMap<String, String>();
        this.body = "";
        this.connectTimeout = 5000;
        this.readTimeout = 15000;
        this.method = HttpMethod.GET;
        this.url = url;
    }

    public final HttpRequest setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public final HttpRequest setMethod(final HttpMethod method) {
        this.method = method;
        return this;
    }

    public final HttpRequest setBody(final String body) {
        this.body = body;
        return this;
    }

    /**
     * A null map is accepted; openConnection then adds no headers.
     */
    public final HttpRequest setHeaders(final Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Opening a URL connection does not contact the server; the body write below, or the caller's
     * connect, starts the exchange.
     */
    public final HttpURLConnection openConnection() throws IOException {
        final HttpURLConnection httpURLConnection = (HttpURLConnection)this.url.openConnection();
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestMethod(this.method.toString());
        httpURLConnection.setConnectTimeout(this.connectTimeout);
        httpURLConnection.setReadTimeout(this.readTimeout);
        if (this.headers != null) {
            for (final String s : this.headers.keySet()) {
                httpURLConnection.addRequestProperty(s, this.headers.get(s));
            }
        }
        // Only POST and PUT enable output and may send a body; every other method sends none even
        // when a body was set.
        switch (this.method) {
            case POST:
            case PUT: {
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                // An empty body skips opening the output stream entirely.
                if (this.body.length() > 0) {
                    BufferedOutputStream bufferedOutputStream = null;
                    try {
                        bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                        // String.getBytes with no argument encodes with the platform default
                        // charset.
                        bufferedOutputStream.write(this.body.getBytes());
                        bufferedOutputStream.flush();
                    }
                    catch (Exception ex) {
                        // On a write failure the stream is closed and the exception rethrown to
                        // the caller; the finally block closes it again and only logs errors from
                        // that close.
                        if (bufferedOutputStream != null) {
                            bufferedOutputStream.close();
                        }
                        throw ex;
                    }
                    finally {
                        if (bufferedOutputStream != null) {
                            try {
                                bufferedOutputStream.close();
                            }
                            catch (IOException ex) {
                                Log.debug();
                            }
                        }
                    }
                }
                break;
            }
            default: {
                httpURLConnection.setUseCaches(false);
                break;
            }
        }
        return httpURLConnection;
    }

    /**
     * Raises only the read timeout, to 300000 ms, which is 5 minutes; the connect timeout is
     * unchanged.
     */
    public final HttpRequest setLongTimeout() {
        this.readTimeout = 300000;
        return this;
    }
}

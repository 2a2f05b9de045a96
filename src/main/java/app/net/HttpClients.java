/*
 * Factory for HTTP clients: a deprecated shared instance built lazily, or a new client on each
 * call.
 */
package app.net;

public final class HttpClients {
    /**
     * Volatile so that the double-checked lock in getDefaultClient publishes a fully built client
     * to other threads.
     */
    private static volatile HttpClient defaultClient;

    @Deprecated
    public static HttpClient getDefaultClient() {
        // Lazily creates one shared client.
        if (defaultClient == null) {
            synchronized (HttpClients.class) {
                if (defaultClient == null) {
                    defaultClient = new UrlConnectionClient();
                }
            }
        }
        return defaultClient;
    }

    public static HttpClient newClient() {
        return new UrlConnectionClient();
    }
}

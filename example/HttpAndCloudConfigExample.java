/*
 * Starts a local HttpServer on a free port that answers /hello, fetches that page through the
 * app's HTTP client and prints the status and body or the failure. It then stops the server and
 * asks CloudConfigManager for a config, printing either the config or a "no config" note together
 * with the elapsed milliseconds. Each callback sets its own AtomicBoolean, and waitFor polls that
 * flag while draining the main looper. Each step therefore waits for the previous step's callback
 * or for 30 seconds, whichever comes first.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.net.HttpClients;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.net.ResponseCallback;
import app.util.OptionalValue;
import cloud.torranor.CloudConfig;
import cloud.torranor.CloudConfigManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fetches a page from a local server, then asks for the cloud config the way the SDK does.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpAndCloudConfigExample {

    /** Callbacks arrive on the main looper: run it until one has come, at most 30 seconds. */
    private static void waitFor(final AtomicBoolean done) throws InterruptedException {
        // The deadline uses wall-clock time, and the method returns normally when it passes, so
        // callers check the flag themselves afterwards.
        final long deadline = System.currentTimeMillis() + 30000;
        while (!done.get() && System.currentTimeMillis() < deadline) {
            // idle runs the callbacks queued on this thread's looper, and the short sleep leaves
            // time for the background threads that produce them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the url is built; a
        // backlog of 0 selects the system default.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            final byte[] body = "Hello from 127.0.0.1".getBytes(StandardCharsets.UTF_8);
            // The length sent in the headers matches the body bytes, so the client knows where the
            // response ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hello";
        final AtomicBoolean fetched = new AtomicBoolean();
        System.out.println("GET " + url);
        HttpClients.newClient().execute(new HttpRequest(url), new ResponseCallback() {
            @Override
            public void onSuccess(final HttpResponse response) {
                try {
                    System.out.println("  status " + response.getStatusCode() + ", body: " + response.getBody().readString());
                } catch (Exception e) {
                    System.out.println("  unreadable body: " + e);
                }
                // Both outcomes set the flag, so waitFor stops after a failure as well as after a
                // success.
                fetched.set(true);
            }

            @Override
            public void onFailure(final String message) {
                System.out.println("  failed: " + message);
                fetched.set(true);
            }
        });
        waitFor(fetched);
        // Delay 0 stops the server without waiting for open exchanges.
        server.stop(0);

        final Context context = RuntimeEnvironment.getApplication();
        final AtomicBoolean configured = new AtomicBoolean();
        final long start = System.currentTimeMillis();
        System.out.println("Cloud config request (primary, then fallback, then file cache)");
        // The callback receives an OptionalValue, which is empty when no config was obtained.
        CloudConfigManager.getInstance(context).requestConfig((OptionalValue<CloudConfig> config) -> {
            System.out.println("  after " + (System.currentTimeMillis() - start) + " ms: "
                + (config.isPresent() ? config.get() : "no config (endpoints unreachable, nothing cached)"));
            configured.set(true);
        });
        waitFor(configured);
        // A flag that is still false here means waitFor returned because the 30-second deadline
        // passed.
        if (!configured.get()) {
            System.out.println("  no answer within 30 s");
        }
    }
}

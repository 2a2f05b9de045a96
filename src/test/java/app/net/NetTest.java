/*
 * Runs the real HTTP client against a local JDK HttpServer under Robolectric. Each test hands a
 * request to HttpClients.newClient() and polls a Result callback until it is filled. The checks
 * cover status and body for GET and POST, a non-2xx code and malformed URLs routed to onFailure,
 * and delivery of every callback on the main looper. A separate test feeds shadowed
 * ConnectivityManager capabilities to NetworkUtil to check its network type.
 */
package app.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private HttpServer server;
    private String base;
    private String posted;

    /** What reached the callback: "ok <status> <body>" or "fail <message>", and on which looper. */
    static final class Result implements ResponseCallback {
        /**
         * Stays null until one of the callbacks fires, which is what await polls for.
         */
        String text;
        boolean onMain;

        @Override
        public void onSuccess(final HttpResponse response) {
            try {
                text = "ok " + response.getStatusCode() + " " + response.getBody().readString();
            } catch (Exception e) {
                text = "error " + e;
            }
            // Recorded so tests can assert that the client hops back to the main thread before
            // calling back.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(final String message) {
            text = "fail " + message;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Polls at most 500 times at 10 ms, about 5 s, and returns null if no callback came.
         * Idling the main looper on every pass is required: under Robolectric the client's posted
         * callback only runs when the paused main looper is drained, so sleeping alone would never
         * fill text.
         */
        String await() throws InterruptedException {
            for (int i = 0; i < 500 && text == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return text;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Keeps the method and raw body of the last request. A GET sends no body, so the
                // value ends in a bare space, as in "GET ".
                posted = exchange.getRequestMethod() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            final byte[] body = ("hello " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // Only the path /missing gets a 404. Every other path gets 200 with "hello " plus the
            // path as body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Result run(final HttpRequest request) throws InterruptedException {
        final Result result = new Result();
        HttpClients.newClient().execute(request, result);
        result.await();
        return result;
    }

    @Test
    public void getAndPostDeliverStatusAndBodyOnMainLooper() throws Exception {
        final Result get = run(new HttpRequest(base + "/get"));
        assertEquals("ok 200 hello /get", get.text);
        assertTrue(get.onMain);
        // Shows the client sends no body for a plain HttpRequest, whose method is GET unless
        // setMethod changes it.
        assertEquals("GET ", posted);

        assertEquals("ok 200 hello /post", run(new HttpRequest(base + "/post").setMethod(HttpMethod.POST).setBody("a=1")).text);
        assertEquals("POST a=1", posted);
    }

    @Test
    public void executeUrlGets() throws Exception {
        final Result result = new Result();
        HttpClients.newClient().execute(base + "/url", result);
        assertEquals("ok 200 hello /url", result.await());
    }

    @Test
    public void errorsGoToOnFailure() throws Exception {
        final Result notFound = run(new HttpRequest(base + "/missing"));
        // Expects a non-2xx status to go to onFailure with the code in the message, not to
        // onSuccess.
        assertEquals("fail Failed response code:404", notFound.text);
        assertTrue(notFound.onMain);

        // a malformed string fails at once through execute(String), later through an HttpRequest
        final Result direct = new Result();
        // No await here: the test expects execute(String) to call onFailure before it returns,
        // while the HttpRequest form below reports the same error only through the looper.
        HttpClients.newClient().execute("not a url", direct);
        assertTrue(direct.text, direct.text.startsWith("fail "));
        assertTrue(run(new HttpRequest("not a url")).text.startsWith("fail "));
    }

    @Test
    public void networkTypeFollowsConnectivity() {
        final Context context = RuntimeEnvironment.getApplication();
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities object is attached to the active network, so later edits to caps change
        // what NetworkUtil sees without another set call.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertEquals(NetworkUtil.NetworkType.WIFI, NetworkUtil.getNetworkType(context));

        shadowOf(caps).removeTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals(NetworkUtil.NetworkType.MOBILE, NetworkUtil.getNetworkType(context));

        // With no active network info, NONE is expected even though caps still lists cellular.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkUtil.NetworkType.NONE, NetworkUtil.getNetworkType(context));
    }
}

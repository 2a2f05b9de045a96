/*
 * Checks that ArAdContent accepts a parsed VAST document only when it has both a MediaFile URL and
 * a ClickThrough, and that load reports either a renderable model or a read error through its
 * listener. vast builds each document as an XML string and runs it through VastParser. content
 * writes a model file into the app cache and points the MediaFile at that file's URI. The load
 * test serves four bytes from a local HttpServer on a free port, then loads a cache file that was
 * never written, and collects both listener calls in order.
 */
package jp.obnotia.vamp.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.ar.sceneform.rendering.ModelRenderable;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vast.VastDocument;
import vast.VastException;
import vast.VastParser;

@RunWith(RobolectricTestRunner.class)
public class ArAdContentTest {

    /**
     * The ClickThrough used by every document here, so getLinkUrl can be compared against it.
     */
    static final String LINK = "https://shop.example/item";

    /** A VAST InLine ad with the given MediaFile and ClickThrough (either may be null), parsed as the SDK does. */
    static VastDocument vast(String mediaUrl, String clickUrl) throws Exception {
        // Each optional element is added only when its URL is non-null, so vast(null, LINK) yields
        // a Linear with no MediaFiles element at all rather than an empty one.
        String xml = "<VAST version=\"3.0\"><Ad><InLine><AdSystem>t</AdSystem><Creatives><Creative><Linear>"
                + "<Duration>00:00:05</Duration>"
                + (clickUrl == null ? "" : "<VideoClicks><ClickThrough>" + clickUrl + "</ClickThrough></VideoClicks>")
                + (mediaUrl == null ? "" : "<MediaFiles><MediaFile type=\"model/gltf-binary\">" + mediaUrl + "</MediaFile></MediaFiles>")
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        return new VastParser().parse(new VastDocument(xml));
    }

    /** Content whose model is the given file; the file is written when bytes are given. */
    static ArAdContent content(String name, byte[] model) throws Exception {
        // The cache directory belongs to the running test's Robolectric application. With null
        // bytes nothing is written, so the URI names a file that does not exist.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (model != null) {
            Files.write(file.toPath(), model);
        }
        return new ArAdContent(vast(Uri.fromFile(file).toString(), LINK));
    }

    @Test
    public void documentGivesLink() throws Exception {
        ArAdContent content = new ArAdContent(vast("https://cdn.example/model.glb", LINK));
        assertEquals(LINK, content.getLinkUrl());
    }

    @Test
    public void documentWithoutMediaUrlOrClickThroughIsRejected() throws Exception {
        VastDocument noMedia = vast(null, LINK);
        VastDocument noLink = vast("https://cdn.example/model.glb", null);
        // Either missing element makes the constructor itself throw, before any load can be
        // attempted.
        assertThrows(VastException.class, () -> new ArAdContent(noMedia));
        assertThrows(VastException.class, () -> new ArAdContent(noLink));
    }

    @Test
    public void loadGivesTheModelOrTheReadError() throws Exception {
        List<ArResult> results = new ArrayList<>();
        List<Object> renderables = new ArrayList<>();
        // Results and renderables go into two parallel lists, so one index pairs a call's code
        // with its renderable.
        ArAdContent.LoadListener listener = (result, renderable) -> {
            results.add(result);
            renderables.add(renderable);
        };
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is formed.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> hits = new ArrayList<>();
        server.createContext("/model.glb", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            // The body is four ASCII bytes spelling glTF, not a full model file.
            byte[] body = {'g', 'l', 'T', 'F'};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/model.glb";
            // The results are read later with no wait, so the test relies on load calling the
            // listener before it returns and before the server is stopped.
            new ArAdContent(vast(url, LINK)).load(RuntimeEnvironment.getApplication(), listener);
        } finally {
            server.stop(0);
        }
        // Exactly one request reached the server, and it was for the model path.
        assertEquals(List.of("/model.glb"), hits);
        // A file URI to a cache file that was never written drives the failure path.
        content("missing.glb", null).load(RuntimeEnvironment.getApplication(), listener);

        assertEquals(ArResult.ResultCode.NO_ERROR, results.get(0).getCode());
        assertTrue(renderables.get(0) instanceof ModelRenderable);
        // A missing local file is reported as NETWORK_ERROR, and its message must name the file.
        // The assertion also passes that message as its own failure text.
        assertEquals(ArResult.ResultCode.NETWORK_ERROR, results.get(1).getCode());
        assertTrue(results.get(1).getMessage(), results.get(1).getMessage().contains("missing.glb"));
        // On failure the listener receives a null renderable.
        assertNull(renderables.get(1));
    }
}

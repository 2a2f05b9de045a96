/*
 * Tests VAST loading, wrapper following, tracker firing, offset parsing and media downloads
 * against an HTTP server started fresh for each test on a free local port. The server returns the
 * INLINE document at /vast, four bytes at /media.mp4, a 404 at /missing and an empty 200 for any
 * other path, and it records every request in hits. Loads and downloads finish asynchronously, so
 * each test starts the work, then waits with await (which idles Robolectric's main looper) before
 * it asserts on the callbacks or on hits.
 */
package vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import error.AdError;

/** Loading, tracking and caching VAST documents against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VastTest {

    /**
     * xml() swaps every HOST for the server's base URL. The media URL has spaces around it, and
     * loadsInline expects getContentUrl to come back without them. skipoffset 00:00:05 is read as
     * 5000 ms. There is no complete tracker, so getCompleteTrackers is empty.
     */
    static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>Sys</AdSystem>"
            + "<AdTitle>Title</AdTitle><Description>Desc</Description><Error>HOST/err</Error>"
            + "<Impression><![CDATA[HOST/imp]]></Impression><Creatives><Creative>"
            + "<Linear skipoffset=\"00:00:05\"><Duration>00:00:30.000</Duration><TrackingEvents>"
            + "<Tracking event=\"start\">HOST/start?cb=[CACHEBUSTING]</Tracking>"
            + "<Tracking event=\"midpoint\">HOST/mid</Tracking>"
            + "<Tracking event=\"progress\" offset=\"00:00:10\">HOST/p10</Tracking>"
            + "<Tracking event=\"progress\" offset=\"50%\">HOST/p50</Tracking>"
            + "<Tracking event=\"closeLinear\">HOST/close</Tracking>"
            + "<Tracking event=\"creativeView\">HOST/view</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>https://example.com/lp</ClickThrough>"
            + "<ClickTracking>HOST/click</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\"> HOST/media.mp4 </MediaFile></MediaFiles>"
            + "</Linear></Creative><Creative><CompanionAds><Companion>"
            + "<StaticResource creativeType=\"image/png\">HOST/end.png</StaticResource>"
            + "<CompanionClickThrough>https://example.com/c</CompanionClickThrough>"
            + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";

    HttpServer server;
    String host;
    /**
     * Synchronized because the server's handler thread adds to this list while the test thread
     * reads it.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context on "/" receives every path, so any tracker URL reaches this handler.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Keeps the query as well as the path, so tests can see the macro values put into a
            // URL, e.g. "/start?cb=a+b%26c".
            hits.add(exchange.getRequestURI().toString());
            byte[] body = path.equals("/vast") ? xml(INLINE).getBytes(StandardCharsets.UTF_8)
                    : path.equals("/media.mp4") ? new byte[] {1, 2, 3, 4} : new byte[0];
            // In HttpServer a length of -1 means no body, while 0 would mean a chunked body. Both
            // /missing (404) and an unknown path such as /empty (200) therefore send nothing.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length == 0 ? -1 : body.length);
            // Closing the response stream ends the exchange; without it the client would wait.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Zero delay stops the server at once, so the next test starts on a new port.
        server.stop(0);
    }

    String xml(String text) {
        return text.replace("HOST", host);
    }

    /** Idles the main looper until the condition holds or 5 s pass. */
    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            // The sleep gives the server and download threads time to run. The idle then runs
            // callbacks queued on the main looper, which otherwise would not reach the test.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks again after the loop, so running out of time fails with "timed out" instead of
        // returning early.
        assertTrue("timed out", done.call());
    }

    /** The document and error a load reported: [document, error]. */
    static Object[] load(String source) throws Exception {
        // A third slot marks that the callback ran at all, because on success the error is null
        // and on failure the document is null.
        Object[] result = new Object[3];
        VastDocument.load(source, (document, error) -> {
            result[0] = document;
            result[1] = error;
            result[2] = true;
        });
        await(() -> result[2] != null);
        return result;
    }

    @Test
    public void loadsInline() throws Exception {
        VastDocument doc = (VastDocument) load(xml(INLINE))[0];
        assertEquals("Sys|Title|Desc", doc.getAdSystem() + "|" + doc.getTitle() + "|" + doc.getDescription());
        assertEquals(Collections.singletonList(host + "/imp"), doc.getImpressions());
        assertEquals(Collections.singletonList(host + "/err"), doc.getErrors());
        assertEquals(host + "/media.mp4", doc.getContentUrl());
        assertEquals("video/mp4", doc.getMediaSources().get(0).getType());
        assertEquals("https://example.com/lp", doc.getLink().getUrl());
        assertEquals(5000, doc.getOffset());
        assertEquals(host + "/start?cb=[CACHEBUSTING]", doc.getStartTrackers().get(0).getUrl());
        assertEquals(1, doc.getMidpointTrackers().size());
        assertEquals(2, doc.getProgressTrackers().size());
        assertEquals(host + "/close", doc.getCloseTrackers().get(0).getUrl());
        // getTrackers holds the ClickTracking URL.
        assertEquals(host + "/click", doc.getTrackers().get(0).getUrl());
        assertTrue(doc.getCompleteTrackers().isEmpty());
        // The companion comes from the second Creative.
        MediaAd companion = doc.getAds().get(0);
        assertEquals(host + "/end.png", companion.getMediaFiles().get(0).getUrl());
        assertEquals("https://example.com/c", companion.getClickThrough());
        assertNull(doc.getParent());
    }

    @Test
    public void loadErrorsAreParseErrors() throws Exception {
        // The three inputs are truncated XML, an Ad with neither InLine nor Wrapper, and a Wrapper
        // whose tag URI is not a URL. Each must give a null document and XML_PARSE_ERROR, not a
        // network error. Passing the input as the message shows which one failed.
        for (String bad : new String[] {"<VAST><Ad>", "<VAST version=\"3.0\"><Ad/></VAST>",
                "<VAST><Ad><Wrapper><VASTAdTagURI>not a url</VASTAdTagURI></Wrapper></Ad></VAST>"}) {
            Object[] result = load(bad);
            assertNull(result[0]);
            assertEquals(bad, AdError.ErrorType.XML_PARSE_ERROR, ((AdError) result[1]).getType());
        }
    }

    /**
     * Each test replaces PATH to pick what the server returns for the tag URI.
     */
    static final String WRAPPER = "<VAST version=\"3.0\"><Ad><Wrapper><AdSystem>Wrap</AdSystem>"
            + "<VASTAdTagURI>HOST/PATH</VASTAdTagURI><Impression>HOST/wimp</Impression>"
            + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">HOST/wstart</Tracking>"
            + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";

    @Test
    public void wrapperFetchesTheInlineAndCopyMergesBoth() throws Exception {
        Object[] result = load(xml(WRAPPER).replace("PATH", "vast"));
        VastDocument wrapper = (VastDocument) result[0];
        assertNull(result[1]);
        // Exactly one request: loading the wrapper fetches its tag URI and fires none of its
        // impressions or trackers.
        assertEquals(Collections.singletonList("/vast"), hits);
        assertNull(wrapper.getContentUrl());
        assertEquals("Title", wrapper.getParent().getTitle());
        // With one level of wrapping, the fetched inline is both the parent and the root.
        assertSame(wrapper.getParent(), wrapper.getRoot());

        // copy() merges the chain. Content and AdSystem come from the inline ("Sys" wins over
        // "Wrap"). Impressions and start trackers list the wrapper's first, then the inline's,
        // which gives two start trackers.
        VastDocument merged = wrapper.copy();
        assertEquals(host + "/media.mp4", merged.getContentUrl());
        assertEquals("Sys", merged.getAdSystem());
        assertEquals(java.util.Arrays.asList(host + "/wimp", host + "/imp"), merged.getImpressions());
        assertEquals(host + "/wstart", merged.getStartTrackers().get(0).getUrl());
        assertEquals(2, merged.getStartTrackers().size());
    }

    @Test
    public void wrapperErrorsReachTheCallback() throws Exception {
        Object[] missing = load(xml(WRAPPER).replace("PATH", "missing"));
        assertNull(missing[0]);
        assertEquals(AdError.ErrorType.NETWORK_ERROR, ((AdError) missing[1]).getType());
        // A fetched body that is no VAST document.
        Object[] empty = load(xml(WRAPPER).replace("PATH", "empty"));
        assertNull(empty[0]);
        assertEquals(AdError.ErrorType.XML_PARSE_ERROR, ((AdError) empty[1]).getType());
    }

    @Test
    public void trackersGetTheirUrlsWithMacrosReplaced() throws Exception {
        VastDocument doc = (VastDocument) load(xml(INLINE))[0];
        List<String> reported = Collections.synchronizedList(new ArrayList<String>());
        // Reports each URL's path (or "null") plus the error type, if any.
        VastDocument.UrlCallback cb = (url, error) -> reported.add((url == null ? null : url.getPath())
                + (error == null ? "" : " " + error.getType()));
        // "a b&c" is form-encoded into the URL: the space becomes + and & becomes %26, giving
        // /start?cb=a+b%26c.
        doc.fireStartTrackers(Collections.singletonMap("CACHEBUSTING", "a b&c"), cb);
        doc.fireMidpoint(null, cb);
        doc.fireCloseTrackers(cb);
        AdSlot slot = new AdSlot("adg");
        slot.getTrackingEvents().add(new TrackingEvent(host + "/slot"));
        slot.getTrackingEvents().add(new TrackingEvent(host + "/missing"));
        slot.getTrackingEvents().add(new TrackingEvent("no url"));
        slot.fireEvents(cb);
        // Six reports: start, mid, close, /slot, /missing and the unparsable "no url".
        await(() -> reported.size() == 6);
        // Compared as sets, because the requests come from several threads in any order. "no url"
        // never reaches the server, and the view tracker is not fired by any of these calls.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("/start?cb=a+b%26c", "/mid", "/close", "/slot", "/missing")),
                new java.util.HashSet<>(hits));
        // A 404 is reported with its URL and NETWORK_ERROR. An unparsable URL is reported with a
        // null URL and NETWORK_ERROR.
        assertTrue(reported.containsAll(java.util.Arrays.asList("/start", "/slot", "/missing NETWORK_ERROR", "null NETWORK_ERROR")));
    }

    @Test
    public void progressTrackersFireOnceWhenDue() throws Exception {
        VastDocument doc = (VastDocument) load(xml(INLINE))[0];
        List<String> reported = Collections.synchronizedList(new ArrayList<String>());
        VastDocument.UrlCallback cb = (url, error) -> reported.add(url.getPath());
        // 9999 ms is below the 10 s tracker and 0.49 is below 50%, so nothing fires.
        doc.fireProgressTrackers(null, cb, 9999, 0.49f);
        // 10000 ms reaches the 10 s offset, so only /p10 fires.
        doc.fireProgressTrackers(null, cb, 10000, 0.49f);
        await(() -> reported.size() == 1);
        // 0.5 reaches 50% and /p50 fires; /p10 must not fire a second time.
        doc.fireProgressTrackers(null, cb, 15000, 0.5f);
        // Reaching the end fires nothing new, because both progress trackers have already fired.
        doc.fireProgressTrackers(null, cb, 30000, 1f);
        await(() -> reported.size() == 2);
        // An extra wait and idle, so that a late duplicate would show up before the exact check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("/p10", "/p50"), reported);
        assertEquals(reported, hits);
    }

    @Test
    public void offsetsParseAndClamp() {
        VastDocument doc = new VastDocument("");
        // This text is the base for percentages: 25% of 30000 gives 7500. "abc" and the fractional
        // "5.5%" both give -1.
        doc.setOffsetText("30000");
        int[] parsed = new int[4];
        String[] texts = {"5000", "25%", "abc", "5.5%"};
        for (int i = 0; i < texts.length; i++) {
            doc.parseOffset(texts[i]);
            parsed[i] = doc.getOffset();
        }
        assertEquals("[5000, 7500, -1, -1]", java.util.Arrays.toString(parsed));
        // With no base text a percentage cannot be worked out and gives -1, and clampOffset keeps
        // -1.
        doc.setOffsetText(null);
        doc.parseOffset("25%");
        assertEquals(-1, doc.getOffset());
        assertEquals(-1, doc.clampOffset(60000));
        // Each case is {offset, limit, expected}. 200000 is cut to the 60000 limit. A limit of
        // 500000 still gives 120000, so 120000 is a ceiling. 500 is raised to 1000. 5000 with a
        // limit of 500 gives 1000, so the minimum wins over the limit. 0 stays 0.
        int[][] cases = {{200000, 60000, 60000}, {200000, 500000, 120000}, {500, 60000, 1000}, {5000, 500, 1000}, {0, 60000, 0}};
        for (int[] c : cases) {
            doc.parseOffset(String.valueOf(c[0]));
            assertEquals(c[0] + " limit " + c[1], c[2], doc.clampOffset(c[1]));
        }
    }

    @Test
    public void mediaFilesDownloadIntoTheCache() throws Exception {
        // The built activity is never created; it serves only as the Context for the cache.
        jp.obnotia.vamp.player.VAMPPlayerActivity activity =
                org.robolectric.Robolectric.buildActivity(jp.obnotia.vamp.player.VAMPPlayerActivity.class).get();
        // One URL that succeeds, one that gets a 404 and one that cannot be parsed.
        String[] urls = {host + "/media.mp4", host + "/missing", "not a url"};
        AdError[] errors = new AdError[urls.length];
        boolean[] done = new boolean[urls.length];
        for (int i = 0; i < urls.length; i++) {
            final int n = i;
            new RemoteFile(urls[i]).download(activity, error -> {
                errors[n] = error;
                done[n] = true;
            });
        }
        await(() -> done[0] && done[1] && done[2]);
        assertNull(errors[0]);
        // A new RemoteFile for the same URL finds the downloaded file, so the cache path depends
        // on the URL and not on the instance.
        String path = new RemoteFile(urls[0]).resolvePath(activity);
        assertEquals("[1, 2, 3, 4]", java.util.Arrays.toString(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
        assertEquals(AdError.ErrorType.NETWORK_ERROR, errors[1].getType());
        // The error message has to contain the HTTP status code.
        assertTrue(errors[1].getMessage(), errors[1].getMessage().contains("404"));
        assertEquals(AdError.ErrorType.NETWORK_ERROR, errors[2].getType());
        // A failed download leaves nothing in the cache, so resolvePath gives null.
        assertNull(new RemoteFile(urls[1]).resolvePath(activity));
    }
}

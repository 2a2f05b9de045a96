/*
 * Tests CloudConfigManager, which fetches a JSON settings file from a primary URL and a fallback
 * URL and can keep the parsed result in a CacheStore. A FakeClient answers synchronously from a
 * url-to-body map and records every URL asked, so each test can check both the result and the
 * order of endpoints. The cases cover parsing and caching on disk and in memory, fallback on a
 * missing or invalid primary answer, an expired disk entry, the real singleton served from a file
 * cache, and test mode asking the fallback first.
 */
package cloud.torranor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.net.HttpClient;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.net.ResponseBody;
import app.net.ResponseCallback;
import app.util.OptionalValue;
import cache.CacheEntry;
import cache.CacheStore;
import cache.FileCacheStore;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMP;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    static final String PRIMARY = "https://primary.example/settings.json";
    static final String FALLBACK = "https://fallback.example/settings.json";
    /**
     * Cache key under which the manager stores the config text in the CacheStore. The tests read
     * and write the store directly with it.
     */
    static final String KEY = "jp.obnotia.vamp.CloudConfig";

    /** Answers each url with the body the test gave it, or fails when it has none. */
    static final class FakeClient implements HttpClient {
        final Map<String, String> bodies = new HashMap<>();
        /**
         * Every URL handed to execute, in call order, so tests can assert which endpoints were
         * tried and in what order.
         */
        final List<String> asked = new ArrayList<>();

        @Override
        public void execute(final String url, final ResponseCallback callback) {
            asked.add(url);
            final String body = bodies.get(url);
            if (body == null) {
                callback.onFailure("unreachable");
                return;
            }
            final HttpResponse response = new HttpResponse();
            response.setStatusCode(200);
            try {
                response.setBody(new ResponseBody(new ByteArrayInputStream(body.getBytes()), body.length()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            callback.onSuccess(response);
        }

        @Override
        public void execute(final HttpRequest request, final ResponseCallback callback) {
            // Throws so any use of the HttpRequest overload fails the test at once; the manager is
            // expected to call only the String or URL forms.
            throw new UnsupportedOperationException();
        }

        @Override
        public void execute(final URL url, final ResponseCallback callback) {
            execute(url.toString(), callback);
        }
    }

    /**
     * Builds a settings body whose v10 array holds a log entry and, unless omsdk is null, an omsdk
     * entry, plus two EU country codes.
     */
    static String json(final String log, final String omsdk) {
        return "{\"v10\":[{\"log\":\"" + log + "\"}" + (omsdk == null ? "" : ",{\"omsdk\":\"" + omsdk + "\"}")
            + "],\"EU_COUNTRY_CODES\":[\"DE\",\"FR\"]}";
    }

    static OptionalValue<CloudConfig> request(final CloudConfigManager manager) {
        final List<OptionalValue<CloudConfig>> results = new ArrayList<>();
        manager.requestConfig(results::add);
        // The callback must fire before requestConfig returns. That holds here only because
        // FakeClient answers synchronously.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @After
    public void leaveTestMode() {
        VAMP.setTestMode(false);
    }

    @Test
    public void primaryAnswerIsParsedCachedOnDiskAndInMemory() throws Exception {
        final CacheStore store = FileCacheStore.getInstance(RuntimeEnvironment.getApplication());
        final FakeClient client = new FakeClient();
        // The log value " on " is expected back as "on" below, so it is trimmed when parsed.
        client.bodies.put(PRIMARY, json(" on ", "1"));
        final CloudConfigManager manager = new CloudConfigManager(client, OptionalValue.of(store));

        final CloudConfig config = request(manager).get();
        assertEquals("on", config.logSetting.log);
        assertEquals("1", config.omsdkSetting.omsdk);
        assertEquals(Arrays.asList("DE", "FR"), config.euCountryCodes.getCountryCodes());
        assertEquals(config.toString(), store.load(KEY).data);

        // The second request must return the same object from memory without another fetch; asked
        // still holds one URL.
        assertSame(config, request(manager).get());
        assertEquals(Arrays.asList(PRIMARY), client.asked);

        // both endpoints down: an expired entry gives nothing
        final FakeClient down = new FakeClient();
        // A lifetime of 0 makes the disk entry already expired. With both endpoints failing, the
        // manager tries primary then fallback and returns empty instead of the stale entry.
        store.save(new CacheEntry(config.toString(), 0), KEY);
        assertTrue(request(new CloudConfigManager(down, OptionalValue.of(store))).isEmpty());
        assertEquals(Arrays.asList(PRIMARY, FALLBACK), down.asked);
    }

    @Test
    public void getInstanceAnswersFromTheFileCacheWhenEndpointsFail() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final String saved = new CloudConfig(new JSONObject(json("cached", "1"))).toString();
        // Seeds an unexpired entry, unlike the 0 above, so the real singleton can answer from disk
        // when its network fetch fails.
        FileCacheStore.getInstance(context).save(new CacheEntry(saved, 3600), KEY);
        final List<OptionalValue<CloudConfig>> results = new ArrayList<>();
        // Uses the real client and store, so the answer comes asynchronously. The loop waits up to
        // 60 s, idling the main looper so a posted result can be delivered.
        CloudConfigManager.getInstance(context).requestConfig(results::add);
        for (long end = System.currentTimeMillis() + 60000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("cached", results.get(0).get().logSetting.log);
    }

    @Test
    public void invalidOrMissingPrimaryFallsBack() {
        // Each bad primary answer must lead to the fallback: no body at all, no omsdk entry, a
        // blank log value, and text that is not JSON.
        for (String bad : new String[] {null, json("on", null), json("  ", "1"), "not json"}) {
            final FakeClient client = new FakeClient();
            if (bad != null) {
                client.bodies.put(PRIMARY, bad);
            }
            client.bodies.put(FALLBACK, json("fb", "2"));
            final CloudConfigManager manager = new CloudConfigManager(client, OptionalValue.<CacheStore>empty());
            // The bad body is the assertion message, so a failure names the case; it is null for
            // the no-body case.
            assertEquals(bad, "fb", request(manager).get().logSetting.log);
            assertEquals(Arrays.asList(PRIMARY, FALLBACK), client.asked);
        }
    }

    @Test
    public void testModeAsksFallbackFirstAndNoStoreGivesEmpty() {
        // In test mode the fallback is the only URL asked. It has no body here, and with no store
        // there is nothing to fall back on, so the result is empty.
        VAMP.setTestMode(true);
        final FakeClient client = new FakeClient();
        final OptionalValue<CloudConfig> result = request(new CloudConfigManager(client, OptionalValue.<CacheStore>empty()));
        assertTrue(result.isEmpty());
        assertEquals(Arrays.asList(FALLBACK), client.asked);
    }
}

/*
 * Drives NendAdapter through prepare, load, show, reward and close, recording every Event it
 * emits. prepare takes the ad id from the configuration and the key from its apiKey parameter, or
 * fixed test values in test mode. show starts a ScaffoldActivity, which loadAndShow builds from
 * the started intent while idling the main looper so posted callbacks run. A click on the returned
 * ad view triggers the reward, and close clicks its first child.
 */
package jp.obnotia.vamp.mediation.nend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NendAdapterTest {

    private final List<Event> events = new ArrayList<>();
    private final NendAdapter adapter = new NendAdapter();
    private Activity host;

    @Before
    public void setUp() {
        // Clears listeners left in the shared dispatcher by earlier tests.
        EventDispatcher.INSTANCE.listeners.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private boolean prepare(boolean test, String adId, String apiKey) {
        // singletonMap accepts a null value, which is how the test-mode case passes no key.
        Map<String, String> params = Collections.singletonMap("apiKey", apiKey);
        // The ad id is the configuration's first argument, and all privacy values are UNKNOWN.
        return adapter.prepare(host, new AdapterConfiguration(adId, params, test, false,
                VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN, VAMPPrivacySettings.ConsentStatus.UNKNOWN,
                VAMPPrivacySettings.ChildDirected.UNKNOWN), events::add);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> types() {
        return events.stream().map(Event::getType).collect(Collectors.toList());
    }

    private AdNetworkErrorInfo lastError() {
        return events.get(events.size() - 1).getAdNetworkErrorInfo();
    }

    /** Loads, shows, and builds the scaffold the adapter started; returns the ad's view on it. */
    private ViewGroup loadAndShow() {
        adapter.load(host);
        idle();
        adapter.show(host);
        idle();
        ActivityController<ScaffoldActivity> scaffold =
                Robolectric.buildActivity(ScaffoldActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        idle();
        ViewGroup content = scaffold.get().findViewById(android.R.id.content);
        // The ad view is the last child added to the scaffold's content.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private void close(ViewGroup ad) {
        // The view's context is the scaffold activity it was added to.
        Activity scaffold = (Activity) ad.getContext();
        ad.getChildAt(0).performClick();
        idle();
        assertTrue(scaffold.isFinishing());
    }

    @Test
    public void takesTestCredentialsOrTheParams() {
        // In test mode, the given id and the missing key are both replaced by the adapter's own
        // test values.
        assertTrue(prepare(true, "9", null));
        assertEquals(Collections.singletonList("802558"), adapter.getAdNetworkAdIdentifiers());
        assertEquals("YOUR_NEND_TEST_API_KEY", adapter.apiKey.key);
        // The key is trimmed, so " k " becomes k, and a numeric id such as 12 is kept as is.
        assertTrue(prepare(false, "12", " k "));
        assertEquals(Collections.singletonList("12"), adapter.getAdNetworkAdIdentifiers());
        assertEquals("k", adapter.apiKey.key);
        // A non-numeric id such as abc is reported as 1, and a whitespace-only key makes prepare
        // fail.
        assertTrue(prepare(false, "abc", "k"));
        assertEquals(Collections.singletonList("1"), adapter.getAdNetworkAdIdentifiers());
        assertFalse(prepare(false, "12", " "));
    }

    @Test
    public void loadsShowsRewardsAndCloses() {
        assertTrue(prepare(false, "5", "key"));
        ViewGroup ad = loadAndShow();
        assertEquals(Arrays.asList(1, 4), types());
        // Clicking the ad view adds event 8, and closing afterwards adds 16.
        ad.performClick();
        idle();
        assertEquals(Arrays.asList(1, 4, 8), types());
        close(ad);
        assertEquals(Arrays.asList(1, 4, 8, 16), types());
        // the next ad closed without a reward is a cancel
        assertTrue(prepare(false, "5", "key"));
        close(loadAndShow());
        assertEquals(Arrays.asList(1, 4, 8, 16, 1, 4, 18), types());
    }

    @Test
    public void closedBeforeTheRewardIsAUserCancel() {
        assertTrue(prepare(false, "5", "key"));
        close(loadAndShow());
        assertEquals(Arrays.asList(1, 4, 18), types());
        assertEquals(VAMPError.USER_CANCEL, lastError().getError());
    }

    @Test
    public void mapsLoadErrorsAndShowBeforeLoad() {
        // Showing before any load gives NOT_LOADED_AD. With ad id 0 the load then fails, and its
        // network code comes through as the string 400.
        assertTrue(prepare(false, "0", "key"));
        adapter.show(host);
        assertEquals(VAMPError.NOT_LOADED_AD, lastError().getError());
        adapter.load(host);
        idle();
        assertEquals(VAMPError.ADNETWORK_ERROR, lastError().getError());
        assertEquals("400", lastError().getAdNetworkErrorCode());
        // Calling the action listener directly with 204 maps to NO_ADSTOCK, whereas 400 gave
        // ADNETWORK_ERROR.
        adapter.actionListener.onFailedToLoad(adapter.rewardedVideo, 204);
        assertEquals(VAMPError.NO_ADSTOCK, lastError().getError());
        assertEquals(Arrays.asList(2, 2, 2), types());
    }
}

/*
 * Drives LINEAdsAdapter through prepare, load, show and close, recording in events every Event it
 * emits through the callback given to prepare. The FiveAd SDK keeps its configuration in a static
 * field, which the test reads by reflection to check what prepare passed and clears to force an
 * uninitialized SDK. Each test starts with a fresh adapter, an emptied EventDispatcher and a new
 * host activity. Showing starts a ScaffoldActivity that Robolectric does not create on its own, so
 * loadAndShow builds it from the started intent, idling the main looper between steps so posted
 * callbacks run.
 */
package jp.obnotia.vamp.mediation.lineads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdAgeRating;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.NeedChildDirectedTreatment;
import com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
public class LINEAdsAdapterTest {

    private final List<Event> events = new ArrayList<>();
    private final LINEAdsAdapter adapter = new LINEAdsAdapter();
    private Activity host;

    /** The SDK's process-wide setup, cleared so that each test starts with an uninitialized SDK. */
    private static Field sdkConfig() throws Exception {
        // setAccessible lets the test read and write the field regardless of its declared access.
        Field field = FiveAd.class.getDeclaredField("config");
        field.setAccessible(true);
        return field;
    }

    @Before
    public void setUp() throws Exception {
        // The field is static, so null is passed as the instance. Without this reset, a
        // configuration from an earlier test would carry into the next one.
        sdkConfig().set(null, null);
        // Listeners registered during earlier tests would otherwise still receive this test's
        // events.
        EventDispatcher.INSTANCE.listeners.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private boolean prepare(String appId, String slotId, boolean test) {
        // The ids go in as the app id and as the slotId parameter, test mode as given, with fixed
        // privacy values: under age of consent, consent accepted, not child directed.
        return adapter.prepare(host, new AdapterConfiguration(appId, Collections.singletonMap("slotId", slotId), test, true,
                VAMPPrivacySettings.UnderAgeOfConsent.TRUE, VAMPPrivacySettings.ConsentStatus.ACCEPTED,
                VAMPPrivacySettings.ChildDirected.FALSE), events::add);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so callbacks posted by the adapter or
        // the SDK have run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> types() {
        return events.stream().map(Event::getType).collect(Collectors.toList());
    }

    private AdNetworkErrorInfo lastError() {
        // Requires at least one recorded event; with none, get(-1) throws.
        return events.get(events.size() - 1).getAdNetworkErrorInfo();
    }

    /** Loads, shows, and builds the scaffold the adapter started, as the system would. */
    private ActivityController<ScaffoldActivity> loadAndShow() {
        adapter.load(host);
        idle();
        adapter.show(host);
        idle();
        ActivityController<ScaffoldActivity> scaffold =
                Robolectric.buildActivity(ScaffoldActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        idle();
        return scaffold;
    }

    @Test
    public void preparesLoadsShowsAndCloses() throws Exception {
        VAMPPrivacySettings.setConsentStatus(VAMPPrivacySettings.ConsentStatus.ACCEPTED);
        assertTrue(prepare("A1", "S1", true));
        FiveAdConfig config = (FiveAdConfig) sdkConfig().get(null);
        // appId and isTest come straight from the first prepare call.
        assertEquals("A1", config.appId);
        assertTrue(config.isTest);
        // Each privacy value maps to its SDK setting: under age TRUE gives ALL_AGE, ACCEPTED gives
        // no non-personalized treatment, and ChildDirected FALSE gives FALSE.
        assertEquals(FiveAdAgeRating.ALL_AGE, config.getFiveAdAgeRating());
        assertEquals(NeedGdprNonPersonalizedAdsTreatment.FALSE, config.getNeedGdprNonPersonalizedAdsTreatment());
        assertEquals(NeedChildDirectedTreatment.FALSE, config.getNeedChildDirectedTreatment());
        assertTrue(prepare("A2", "S1", false));
        // A second prepare with a different app id leaves the first configuration object in place.
        assertSame(config, sdkConfig().get(null));
        // the configuration's consent counts, not the process-wide one
        sdkConfig().set(null, null);
        // With the SDK configuration cleared, prepare configures again. DENIED consent in the
        // configuration yields TRUE for non-personalized ads, even though the process-wide consent
        // set above is ACCEPTED.
        assertTrue(adapter.prepare(host, new AdapterConfiguration("A3", Collections.singletonMap("slotId", "S1"), false, true,
                VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN, VAMPPrivacySettings.ConsentStatus.DENIED,
                VAMPPrivacySettings.ChildDirected.UNKNOWN), events::add));
        assertEquals(NeedGdprNonPersonalizedAdsTreatment.TRUE,
                ((FiveAdConfig) sdkConfig().get(null)).getNeedGdprNonPersonalizedAdsTreatment());

        ActivityController<ScaffoldActivity> scaffold = loadAndShow();
        // Load and show emit types 1 and then 4.
        assertEquals(Arrays.asList(1, 4), types());
        ViewGroup content = scaffold.get().findViewById(android.R.id.content);
        ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // The two clicks together add exactly one event, type 24, and finish the scaffold.
        ad.performClick();
        ad.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList(1, 4, 24), types());
        assertTrue(scaffold.get().isFinishing());
        // Destroying the scaffold after that close adds no further event.
        scaffold.destroy();
        assertEquals(Arrays.asList(1, 4, 24), types());
    }

    @Test
    public void rejectsBlankIdsAndCallsOutOfOrder() {
        // Whitespace-only ids are rejected and leave the SDK uninitialized.
        assertFalse(prepare(" ", "S1", false));
        assertFalse(prepare("A1", "  ", false));
        assertFalse(FiveAd.isInitialized());
        // load after a failed prepare reports INVALID_PARAMETER through the event callback instead
        // of throwing.
        adapter.load(host);
        assertEquals(VAMPError.INVALID_PARAMETER, lastError().getError());
        assertTrue(prepare("A1", "S1", false));
        adapter.show(host);
        assertEquals(VAMPError.NOT_LOADED_AD, lastError().getError());
        // An Application context instead of an Activity yields ACTIVITY_NOT_FOUND.
        adapter.show(host.getApplication());
        assertEquals(VAMPError.ACTIVITY_NOT_FOUND, lastError().getError());
        // Each of the three failures produced one event of type 2.
        assertEquals(Arrays.asList(2, 2, 2), types());
    }

    @Test
    public void mapsLoadErrorsAndACloseInErrorState() throws Exception {
        assertTrue(prepare("A1", "S1", false));
        // Clearing the SDK configuration after a successful prepare makes the load fail, and the
        // SDK's error name INVALID_STATE is passed through as the network error code.
        sdkConfig().set(null, null);
        adapter.load(host);
        idle();
        assertEquals(VAMPError.ADNETWORK_ERROR, lastError().getError());
        assertEquals("INVALID_STATE", lastError().getAdNetworkErrorCode());
        // The listeners are called directly to simulate SDK callbacks; NO_AD maps to NO_ADSTOCK.
        adapter.loadListener.onFiveAdLoadError(adapter.rewardAd, FiveAdErrorCode.NO_AD);
        assertEquals(VAMPError.NO_ADSTOCK, lastError().getError());
        // A close after these errors is reported as type 18 carrying ADNETWORK_ERROR.
        adapter.viewListener.onFiveAdClose(adapter.rewardAd);
        assertEquals(Arrays.asList(2, 2, 18), types());
        assertEquals(VAMPError.ADNETWORK_ERROR, lastError().getError());
    }

    @Test
    public void scaffoldDestroyedBeforeTheCloseIsAUserCancel() {
        assertTrue(prepare("A1", "S1", false));
        // Destroying the scaffold before the ad's close control is clicked yields type 18 with
        // USER_CANCEL.
        loadAndShow().destroy();
        assertEquals(Arrays.asList(1, 4, 18), types());
        assertEquals(VAMPError.USER_CANCEL, lastError().getError());
    }
}

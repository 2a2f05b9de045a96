/*
 * Acts as the host app for LINEAdsAdapter and then NendAdapter, each with its own ad id, network
 * parameters and scaffold activity class. For each adapter, run prepares it with an
 * AdapterConfiguration, then loads it and shows it. It then builds the scaffold activity from the
 * intent the host was asked to start and clicks the ad view and that view's first child. Finally
 * it destroys the adapter. Both runs share one host Activity, and the main looper is drained after
 * each step, so work posted by one step runs before the next.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Map;

import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.lineads.LINEAdsAdapter;
import jp.obnotia.vamp.mediation.nend.NendAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the host's part for both adapters: prepare, load, show, watch the ad to its end and close it. */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

    @Test
    public void runBothAdapters() {
        // One host activity, fully set up, serves both adapter runs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        run(host, new LINEAdsAdapter(), "A1", Collections.singletonMap("slotId", "S1"),
                jp.obnotia.vamp.mediation.lineads.ScaffoldActivity.class);
        run(host, new NendAdapter(), "5", Collections.singletonMap("apiKey", "my-api-key"),
                jp.obnotia.vamp.mediation.nend.ScaffoldActivity.class);
    }

    private static void run(Activity host, Adapter adapter, String adId, Map<String, String> params,
                            Class<? extends Activity> scaffoldClass) {
        String name = adapter.getAdNetworkName();
        // Prints each event's type, and the network error only when the event carries error info.
        AdapterEventListener listener = event -> System.out.println(name + " event " + event.getType()
                + (event.getAdNetworkErrorInfo() == null ? "" : " " + event.getAdNetworkErrorInfo().getError()));
        // Both boolean arguments are false; the three privacy values are passed by position.
        AdapterConfiguration configuration = new AdapterConfiguration(adId, params, false, false,
                VAMPPrivacySettings.UnderAgeOfConsent.FALSE, VAMPPrivacySettings.ConsentStatus.UNKNOWN,
                VAMPPrivacySettings.ChildDirected.FALSE);
        // The return value of prepare is printed together with the ad identifiers the adapter
        // reports.
        System.out.println(name + " " + adapter.getAdapterVersion() + " prepared: "
                + adapter.prepare(host, configuration, listener) + " ids " + adapter.getAdNetworkAdIdentifiers());
        adapter.load(host);
        // Draining the looper after load lets posted load callbacks run before isReady is read.
        idle();
        System.out.println(name + " ready: " + adapter.isReady());
        adapter.show(host);
        idle();
        // The system would start the scaffold activity the adapter asked for; Robolectric builds it here.
        Activity scaffold = Robolectric.buildActivity(scaffoldClass, shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs whatever the scaffold posted while it was being set up.
        idle();
        ViewGroup content = scaffold.findViewById(android.R.id.content);
        // The ad view is taken to be the last child that was added to the scaffold's content
        // frame.
        ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ad.performClick();
        idle();
        System.out.println(name + " ad watched to the end, closing");
        // The ad view's first child is clicked for the closing step printed just above.
        ad.getChildAt(0).performClick();
        idle();
        System.out.println(name + " scaffold finishing: " + scaffold.isFinishing());
        // The adapter is destroyed only after its scaffold has been closed.
        adapter.destroy();
    }

    /**
     * Runs the tasks queued on the main looper that are due now, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

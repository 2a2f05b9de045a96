/*
 * Launches CustomLauncherActivity with Robolectric to check three static entry points. The first
 * is the deep-link data string kept from the launch intent. The second is forwarding a new intent
 * to Firebase's MessageForwardingService. The third is openBrowserWithHeaders, which opens a VIEW
 * intent whose headers come from a JSON object, and reports false when the URL, the headers or the
 * Unity activity is missing.
 */
package jp.cyriria.product.leo.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomLauncherActivityTest {

    private static ActivityController<CustomLauncherActivity> launch(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        // setup() drives the activity through create, start and resume, so intent handling in
        // those callbacks has already run.
        return Robolectric.buildActivity(CustomLauncherActivity.class, intent).setup();
    }

    @Test
    public void deepLinkDataIsKeptOnlyWhenTheIntentHasIt() {
        launch(Uri.parse("cyriria://open?item=7"));
        assertEquals("cyriria://open?item=7", CustomLauncherActivity.getIntentDataString());
        launch(null);
        assertNull(CustomLauncherActivity.getIntentDataString());
    }

    @Test
    public void newIntentIsForwardedToTheMessagingService() {
        ActivityController<CustomLauncherActivity> controller = launch(null);
        // The extra must survive into the service intent, which is also checked for Firebase's
        // receive action.
        controller.newIntent(new Intent().putExtra("google.message_id", "m1"));
        Intent service = shadowOf(controller.get()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", service.getAction());
        assertEquals("m1", service.getStringExtra("google.message_id"));
    }

    @Test
    public void browserIsOpenedWithTheHeaders() {
        ShadowActivity activity = shadowOf(launch(null).get());
        // The headers JSON object must become a Bundle under Browser.EXTRA_HEADERS, one string
        // entry per key.
        assertTrue(CustomLauncherActivity.openBrowserWithHeaders("https://example.com/a", "{\"X-Token\":\"abc\"}"));
        Intent view = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        Bundle headers = view.getBundleExtra(Browser.EXTRA_HEADERS);
        assertEquals("abc", headers.getString("X-Token"));
    }

    @Test
    public void browserIsNotOpenedWithoutUrlValidHeadersOrUnityActivity() {
        ShadowActivity activity = shadowOf(launch(null).get());
        assertFalse(CustomLauncherActivity.openBrowserWithHeaders("", "{}"));
        // Headers that are not a JSON object make the call return false with no activity started,
        // like the empty URL above.
        assertFalse(CustomLauncherActivity.openBrowserWithHeaders("https://example.com/a", "X-Token: abc"));
        assertNull(activity.getNextStartedActivity());
        // Clearing UnityPlayer.currentActivity leaves no activity to start from, so even null
        // headers must give false.
        UnityPlayer.currentActivity = null;
        assertFalse(CustomLauncherActivity.openBrowserWithHeaders("https://example.com/a", null));
    }
}

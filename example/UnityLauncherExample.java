/*
 * Builds CustomLauncherActivity from a VIEW intent that carries a custom-scheme deep link and
 * prints the link text the activity's static getter returns. It then calls openBrowserWithHeaders
 * with a page url and a JSON header map. From the activity's shadow it takes the next started
 * intent and prints its action, its data and the X-Token value from the Browser.EXTRA_HEADERS
 * bundle.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import jp.cyriria.product.leo.application.CustomLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the Unity launcher activity from a deep link, then opens a page in the browser with headers. */
@RunWith(RobolectricTestRunner.class)
public class UnityLauncherExample {

    @Test
    public void launchAndOpenBrowser() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cyriria://open?item=7"));
        CustomLauncherActivity activity = Robolectric.buildActivity(CustomLauncherActivity.class, link).setup().get();
        System.out.println("launched with deep link: " + CustomLauncherActivity.getIntentDataString());

        // The headers are passed as JSON text; the started intent carries them back as a Bundle.
        boolean opened = CustomLauncherActivity.openBrowserWithHeaders("https://example.com/a", "{\"X-Token\":\"abc\"}");
        // The shadow returns the intents passed to startActivity, oldest first.
        Intent view = shadowOf(activity).getNextStartedActivity();
        System.out.println("browser opened: " + opened + " -> " + view.getAction() + " " + view.getDataString()
                + " headers X-Token=" + view.getBundleExtra(Browser.EXTRA_HEADERS).getString("X-Token"));
    }
}

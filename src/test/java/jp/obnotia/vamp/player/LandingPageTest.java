/*
 * Checks how LandingPage sorts a URL string into WEB, MARKET or OTHER, which URLs count as app
 * store links, and which strings it refuses. It then checks that ExternalAppLauncher starts an
 * ACTION_VIEW intent carrying the URL as its data, or throws NotLaunchException.
 */
package jp.obnotia.vamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

  @Test
  public void landingPageKinds() throws Exception {
    LandingPage web = new LandingPage("https://example.com/lp");
    assertEquals(LandingPage.SchemeType.WEB, web.schemeType);
    assertFalse(web.isAppStore());
    LandingPage market = new LandingPage("market://details?id=x");
    assertEquals(LandingPage.SchemeType.MARKET, market.schemeType);
    assertTrue(market.isAppStore());
    // Two https links on the same host: the apps details path counts as a store link, while /about
    // does not.
    assertTrue(new LandingPage("https://play.google.com/store/apps/details?id=x").isAppStore());
    assertFalse(new LandingPage("https://play.google.com/about").isAppStore());
    assertEquals(LandingPage.SchemeType.OTHER, new LandingPage("tel:123").schemeType);
    // null, an empty string, a URL containing a space, and a string with no scheme each throw. The
    // loop variable is effectively final, so the lambda can capture it.
    for (String bad : new String[] {null, "", "http://exa mple.com", "example.com/lp"}) {
      assertThrows(LandingPage.CanNotInstantiateException.class, () -> new LandingPage(bad));
    }
  }

  @Test
  public void launcherStartsActionViewOrFails() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ExternalAppLauncher.launch(activity, new LandingPage("market://details?id=x"));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("market://details?id=x", started.getDataString());

    // An empty string makes the launcher throw.
    assertThrows(ExternalAppLauncher.NotLaunchException.class, () -> ExternalAppLauncher.launch(activity, ""));
    // Makes Robolectric check that some activity resolves each started intent, so an unknown
    // scheme fails to start, which the launcher reports as NotLaunchException.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    assertThrows(ExternalAppLauncher.NotLaunchException.class,
        () -> ExternalAppLauncher.launch(activity, "unknown://nothing"));
  }
}

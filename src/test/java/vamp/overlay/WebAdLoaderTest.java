/*
 * Checks WebAdLoader.create, which adds a WebView for a landing page to a parent layout and
 * reports page events through a WebLoadListener. An empty landing page yields no loader. Otherwise
 * the page loads at once, and the WebViewClient keeps web URLs inside the WebView but hands store
 * URLs to an external app. The listener records only title and URL callbacks, in the order they
 * arrive.
 */
package vamp.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.OptionalValue;
import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

/** The web end card: store links go to an external app, web links load in place. */
@RunWith(RobolectricTestRunner.class)
public class WebAdLoaderTest {

  @Test
  public void storeLinksLeaveAndWebLinksLoadInPlace() throws Exception {
    // Only create is run; the activity serves as the Context and as the source of started intents.
    VAMPPlayerActivity activity = Robolectric.buildActivity(VAMPPlayerActivity.class).create().get();
    FrameLayout parent = new FrameLayout(activity);
    final List<String> events = new ArrayList<>();
    WebAdLoader.WebLoadListener listener = new WebAdLoader.WebLoadListener() {
      @Override public void onFinished() { }
      @Override public void onProgress(int progress) { }
      @Override public void onTitle(String title) { events.add("title:" + title); }
      @Override public void onUrl(String url) { events.add("url:" + url); }
    };
    // An empty landing page produces an empty result instead of a loader.
    assertTrue(WebAdLoader.create(parent, activity, OptionalValue.<LandingPage>empty(), listener).isEmpty());

    WebAdLoader loader = (WebAdLoader) WebAdLoader.create(parent, activity,
        OptionalValue.of(new LandingPage("https://example.com/lp")), listener).get();
    WebView web = loader.getWebView().get();
    assertEquals(web, parent.getChildAt(0));
    assertEquals("https://example.com/lp", shadowOf(web).getLastLoadedUrl());
    WebViewClient client = shadowOf(web).getWebViewClient();
    // false leaves the https URL to the WebView and starts no activity. true for the market URL
    // means the loader handled it by starting a VIEW intent for an external app.
    assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
    assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
    shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
    // Each checked URL first reports a title with no text and then the URL, in both branches. The
    // later page title arrives on its own.
    assertEquals(List.of("title:", "url:https://example.com/next", "title:",
        "url:market://details?id=x", "title:Page"), events);
  }
}

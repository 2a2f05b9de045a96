/*
 * Runs VAMPPlayerActivity under Robolectric against a local HttpServer that answers every path
 * with three bytes and records each requested path. start builds a VAST XML string whose URLs all
 * point at that server, loads it, downloads its media file, and launches the player with the
 * document, skippable flag and skip text as intent extras. The tests then call the shadow
 * VideoView's listeners by hand and check overlay parts, the end card WebView, started intents,
 * and which tracking paths reached the server. Tracking requests arrive off the main thread, so
 * hits is a concurrent list and await polls it.
 */
package jp.obnotia.vamp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import error.AdError;
import part.OverlayPart.OverlayPartType;
import vast.AdOverlayInfo;
import vast.VastDocument;

/** The player under Robolectric, with a document whose media file was downloaded from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VAMPPlayerActivityTest {

  /**
   * Recreated before each test on a free port. host is its base URL with no trailing slash, so H/
   * can become host plus a slash.
   */
  HttpServer server;
  String host;
  /**
   * Written from the server's handler thread and read from the test thread, hence a copy-on-write
   * list.
   */
  final List<String> hits = new CopyOnWriteArrayList<>();
  /**
   * Controller of the activity started last, so tests can pause, resume or reconfigure it.
   */
  ActivityController<VAMPPlayerActivity> controller;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The context path / matches every request, and each path is recorded before the response is
    // sent.
    server.createContext("/", exchange -> {
      hits.add(exchange.getRequestURI().getPath());
      byte[] body = {1, 2, 3};
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    host = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  static void await(Callable<Boolean> done) throws Exception {
    // Polls for up to five seconds, idling the main looper between checks so posted work runs and
    // sleeping 10 ms so background threads can progress. The final assert fails the test if the
    // condition never became true.
    for (long end = System.currentTimeMillis() + 5000; !done.call() && System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(done.call());
  }

  VAMPPlayerActivity start(String clickUrl, AdOverlayInfo info) throws Exception {
    // Every H/ prefix is replaced with the server base, so impression, error, tracking, click
    // tracking and the media file are all served locally. skipoffset is 5 s of a 30 s duration.
    String xml = ("<VAST version=\"3.0\"><Ad><InLine><AdTitle>T</AdTitle><Impression>H/imp</Impression>"
        + "<Error>H/err</Error><Creatives><Creative>"
        + "<Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration><TrackingEvents>"
        + "<Tracking event=\"start\">H/start</Tracking><Tracking event=\"midpoint\">H/mid</Tracking>"
        + "<Tracking event=\"complete\">H/complete</Tracking><Tracking event=\"close\">H/close</Tracking>"
        + "<Tracking event=\"pause\">H/pause</Tracking><Tracking event=\"resume\">H/resume</Tracking>"
        + "</TrackingEvents><VideoClicks><ClickThrough>" + clickUrl + "</ClickThrough>"
        + "<ClickTracking>H/click</ClickTracking></VideoClicks><MediaFiles>"
        + "<MediaFile type=\"video/mp4\">H/media.mp4</MediaFile></MediaFiles></Linear></Creative>"
        + "</Creatives></InLine></Ad></VAST>").replace("H/", host + "/");
    VastDocument[] doc = new VastDocument[1];
    // doc[0] is used right after this call with no wait, so this relies on the callback running
    // before load returns.
    VastDocument.load(xml, (d, e) -> doc[0] = d);
    doc[0].setExtra(info);
    // Starts as a non-null placeholder error. The download callback replaces it, and await waits
    // until it becomes null.
    AdError[] result = {new AdError(AdError.ErrorType.IO_ERROR, "pending")};
    doc[0].getMediaFile().download(RuntimeEnvironment.getApplication(), e -> result[0] = e);
    await(() -> result[0] == null);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VAMPPlayerActivity.class)
        .putExtra(VAMPPlayerActivity.AD_DATA_KEY, doc[0])
        .putExtra(VAMPPlayerActivity.SKIPPABLE_KEY, true)
        .putExtra(VAMPPlayerActivity.SKIP_TEXT_KEY, "Skip");
    // setup runs the activity through create, start, resume and visible.
    controller = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup();
    return controller.get();
  }

  static View part(VAMPPlayerActivity activity, OverlayPartType type) {
    return activity.overlay.getPart(type).view;
  }

  @Test
  public void playsToTheEndThenClosesAndOpensTheLandingPage() throws Exception {
    VAMPPlayerActivity activity = start("https://example.com/lp", null);
    ShadowVideoView video = shadowOf(activity.videoView);
    // The shadow reports a duration of 30 000 ms, and onPrepared is called by hand in place of the
    // real player.
    video.setDuration(30000);
    video.getOnPreparedListener().onPrepared(null);
    ViewGroup countDown = (ViewGroup) ((ViewGroup) part(activity, OverlayPartType.COUNT_DOWN_VIEW)).getChildAt(0);
    // The countdown text shows whole seconds left, 30 at the start, and its second child stays
    // hidden for now.
    assertEquals("30", ((TextView) countDown.getChildAt(0)).getText().toString());
    assertEquals(View.GONE, countDown.getChildAt(1).getVisibility());
    assertEquals(View.VISIBLE, part(activity, OverlayPartType.SOUND_BUTTON_AREA).getVisibility());

    // At 16 000 ms of 30 000, 14 s remain and the 5 s skip offset has passed, so the second child
    // appears. The one-second idle lets the timed update run.
    activity.videoView.seekTo(16000);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("14", ((TextView) countDown.getChildAt(0)).getText().toString());
    assertEquals(View.VISIBLE, countDown.getChildAt(1).getVisibility());

    activity.videoView.seekTo(30000);
    // Completion shows the close button, hides the countdown, and loads the ClickThrough into an
    // end card WebView. That page's title then becomes the activity title.
    video.getOnCompletionListener().onCompletion(null);
    assertEquals(View.VISIBLE, part(activity, OverlayPartType.CLOSE_BUTTON).getVisibility());
    assertEquals(View.INVISIBLE, part(activity, OverlayPartType.COUNT_DOWN_VIEW).getVisibility());
    WebView endCard = (WebView) activity.endCardFrame.getChildAt(0);
    assertEquals("https://example.com/lp", shadowOf(endCard).getLastLoadedUrl());
    shadowOf(endCard).getWebChromeClient().onReceivedTitle(endCard, "Landing");
    assertEquals("Landing", activity.getTitle().toString());

    ViewGroup stack = (ViewGroup) activity.overlay.getChildAt(0);
    // The second child of the overlay's first child opens the landing page with an ACTION_VIEW
    // intent.
    stack.getChildAt(1).performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://example.com/lp", opened.getDataString());

    part(activity, OverlayPartType.CLOSE_BUTTON).performClick();
    assertTrue(activity.isFinishing());
    // Tracking requests are sent in the background, so the expected paths are awaited rather than
    // checked at once.
    await(() -> hits.containsAll(List.of("/imp", "/start", "/mid", "/complete", "/click", "/close")));
  }

  @Test
  public void pausesAndResumesWithTheActivity() throws Exception {
    VAMPPlayerActivity activity = start("https://example.com/lp", null);
    shadowOf(activity.videoView).getOnPreparedListener().onPrepared(null);
    // Pausing the activity stops the video, and resuming starts it again, each sending its own
    // tracking request.
    controller.pause();
    assertFalse(activity.videoView.isPlaying());
    controller.resume();
    assertTrue(activity.videoView.isPlaying());
    await(() -> hits.containsAll(List.of("/pause", "/resume")));
  }

  @Test
  public void playbackErrorSendsTheErrorUrlAndFinishes() throws Exception {
    VAMPPlayerActivity activity = start("https://example.com/lp", null);
    // onError returns true, marking the error as handled. The activity finishes, and the VAST
    // Error URL is requested.
    assertTrue(shadowOf(activity.videoView).getOnErrorListener().onError(null, 1, 0));
    assertTrue(activity.isFinishing());
    await(() -> hits.contains("/err"));
  }

  @Test
  public void captionTogglesTextsAndPaddingFollowsOrientation() throws Exception {
    String store = "https://play.google.com/store/apps/details?id=x";
    // Without an AdOverlayInfo, a store link gets the default caption GET as the overlay's last
    // child.
    TextView localized = (TextView) last(start(store, null).overlay);
    assertEquals("GET", localized.getText().toString());

    // With an AdOverlayInfo, its texts replace the default caption, and each click switches
    // between the two.
    VAMPPlayerActivity activity = start(store, new AdOverlayInfo(2, "Install", "A fine app", true));
    TextView caption = (TextView) last(activity.overlay);
    assertEquals("Install", caption.getText().toString());
    caption.performClick();
    assertEquals("A fine app", caption.getText().toString());
    caption.performClick();
    assertEquals("Install", caption.getText().toString());

    float density = activity.getResources().getDisplayMetrics().density;
    Configuration land = new Configuration(activity.getResources().getConfiguration());
    land.orientation = Configuration.ORIENTATION_LANDSCAPE;
    shadowOf(activity.videoView).getOnPreparedListener().onPrepared(null);
    activity.videoView.seekTo(7000);
    // The activity handles the change itself: the controller keeps the same instance, and playback
    // stays at 7000 ms.
    controller.configurationChange(land);
    assertSame(activity, controller.get());
    assertEquals(7000, activity.videoView.getCurrentPosition());
    View header = part(activity, OverlayPartType.HEADER_VIEW);
    // Landscape header padding is 18 dp on top and 15 dp on the left, converted to pixels with the
    // display density and truncated to int.
    assertEquals((int) (18 * density), header.getPaddingTop());
    assertEquals((int) (15 * density), header.getPaddingLeft());
    // After the first start request arrives, a short extra wait confirms the configuration change
    // did not send it again, so exactly one /start is expected.
    await(() -> hits.contains("/start"));
    Thread.sleep(200);
    assertEquals(1, hits.stream().filter("/start"::equals).count());
  }

  static View last(ViewGroup group) {
    return group.getChildAt(group.getChildCount() - 1);
  }
}

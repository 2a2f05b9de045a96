/*
 * Serves a VAST inline document and its media from a local HttpServer, and records every requested
 * path. It loads a wrapper document that points at the inline one, downloads the media into the
 * cache and starts VAMPPlayerActivity with the ad. Playback is simulated by hand for 20 seconds,
 * then completion and a close click. The output shows the hits, the visibility of the overlay
 * parts, the end card's last url and whether the player is finishing. Each asynchronous step is
 * awaited by polling one-element arrays while idle drains the main looper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import error.AdError;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import part.OverlayPart.OverlayPartType;
import vamp.overlay.AdOverlayView;
import vast.VastDocument;

/** Loads a VAST ad from a local server, caches its video and plays it in VAMPPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class VastPlayerExample {

  @Test
  public void playVastAd() throws Exception {
    // The server thread appends while the test thread reads, so a copy-on-write list avoids
    // concurrent modification.
    final List<String> hits = new CopyOnWriteArrayList<>();
    // Creating the server binds it to a free port, so getAddress already gives the real port
    // before start.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    final String host = "http://127.0.0.1:" + server.getAddress().getPort();
    final String inline = ("<VAST version=\"3.0\"><Ad><InLine><AdSystem>Local</AdSystem><AdTitle>Demo</AdTitle>"
        + "<Impression>H/imp</Impression><Creatives><Creative><Linear skipoffset=\"00:00:05\">"
        + "<Duration>00:00:20</Duration><TrackingEvents>"
        + "<Tracking event=\"start\">H/start</Tracking><Tracking event=\"firstQuartile\">H/q1</Tracking>"
        + "<Tracking event=\"midpoint\">H/mid</Tracking><Tracking event=\"thirdQuartile\">H/q3</Tracking>"
        + "<Tracking event=\"progress\" offset=\"00:00:10\">H/progress10s</Tracking>"
        + "<Tracking event=\"complete\">H/complete</Tracking><Tracking event=\"close\">H/close</Tracking>"
        + "</TrackingEvents><VideoClicks><ClickThrough>https://example.com/landing</ClickThrough></VideoClicks>"
        + "<MediaFiles><MediaFile type=\"video/mp4\">H/video.mp4</MediaFile></MediaFiles>"
        + "</Linear></Creative></Creatives></InLine></Ad></VAST>").replace("H/", host + "/");
    // The root context catches every path: /vast.xml gets the inline document, and every other
    // path, media and trackers alike, gets the same four bytes.
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      hits.add(path);
      byte[] body = path.equals("/vast.xml") ? inline.getBytes(StandardCharsets.UTF_8) : new byte[] {0, 0, 0, 24};
      exchange.sendResponseHeaders(200, body.length);
      // Closing the response stream through try-with-resources completes the exchange.
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();

    // A wrapper that points at the inline document on the server.
    String wrapper = "<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI>" + host + "/vast.xml"
        + "</VASTAdTagURI></Wrapper></Ad></VAST>";
    // One-element arrays let the lambda hand results back to the test thread.
    final VastDocument[] loaded = new VastDocument[1];
    final AdError[] error = new AdError[1];
    VastDocument.load(wrapper, (document, adError) -> {
      loaded[0] = document;
      error[0] = adError;
    });
    // Polls in 50 ms steps until the callback has filled either slot.
    while (loaded[0] == null && error[0] == null) {
      idle(50);
    }
    VastDocument ad = loaded[0].copy();
    System.out.println("loaded: " + ad.getTitle() + " from " + ad.getAdSystem()
        + ", media " + ad.getContentUrl() + ", skip offset " + ad.getOffset() + " ms");

    Application app = RuntimeEnvironment.getApplication();
    final boolean[] downloaded = new boolean[1];
    // The callback gets null on success, or an AdError whose message is printed.
    ad.getMediaFile().download(app, adError -> {
      downloaded[0] = true;
      System.out.println("media cached: " + (adError == null ? "ok" : adError.getMessage()));
    });
    while (!downloaded[0]) {
      idle(50);
    }

    Intent intent = new Intent(app, VAMPPlayerActivity.class)
        .putExtra("jp.obnotia.vamp.player.AdDataKey", ad)
        .putExtra("jp.obnotia.vamp.player.SkippableKey", true)
        .putExtra("jp.obnotia.vamp.player.SkipTextKey", "Skip ad")
        .putExtra("jp.obnotia.vamp.player.PolicyPageUrlKey", "https://example.com/policy");
    VAMPPlayerActivity player = Robolectric.buildActivity(VAMPPlayerActivity.class, intent).setup().get();
    // The test depends on the layout order of the player's root: the video at index 0, the
    // end-card container at 1 and the overlay at 2.
    ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
    VideoView video = (VideoView) root.getChildAt(0);
    AdOverlayView overlay = (AdOverlayView) root.getChildAt(2);

    // The platform would decode the video; here playback is driven by hand, a second at a time.
    ShadowVideoView shadowVideo = shadowOf(video);
    // 20000 ms matches the document's Duration of 00:00:20.
    shadowVideo.setDuration(20000);
    // The prepared listener is called directly with a null player, since no real decoding happens
    // here.
    shadowVideo.getOnPreparedListener().onPrepared(null);
    // Twenty steps seek to 1000 through 20000 ms, each followed by one second of looper time. The
    // fifth step reaches the 00:00:05 skip offset, and the tenth reaches the 10 s progress offset.
    for (int ms = 1000; ms <= 20000; ms += 1000) {
      video.seekTo(ms);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    // Completion is also triggered by hand with a null player.
    shadowVideo.getOnCompletionListener().onCompletion(null);
    overlay.getPart(OverlayPartType.CLOSE_BUTTON).view.performClick();
    // Half a second of real time lets tracking requests and posted work finish before the state is
    // read.
    idle(500);

    // The end card is the first child of the root's second child.
    WebView endCard = (WebView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
    System.out.println("server hits (document, media, trackers): " + hits);
    System.out.println("end state: close " + shown(overlay, OverlayPartType.CLOSE_BUTTON)
        + ", count-down " + shown(overlay, OverlayPartType.COUNT_DOWN_VIEW)
        + ", end card " + shadowOf(endCard).getLastLoadedUrl() + ", finished " + player.isFinishing());
    server.stop(0);
  }

  /**
   * Only VISIBLE counts as shown; INVISIBLE and GONE both give "hidden".
   */
  static String shown(AdOverlayView overlay, OverlayPartType type) {
    return overlay.getPart(type).view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
  }

  /**
   * Drains the main looper every 10 ms for the given wall time, so idle(50) runs about five
   * rounds; zero or a negative value runs none.
   */
  static void idle(long ms) throws InterruptedException {
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}

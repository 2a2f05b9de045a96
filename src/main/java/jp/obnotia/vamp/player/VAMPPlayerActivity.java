/*
 * Runs one video ad. onCreate reads the VAST document and the options from the intent, builds the
 * video, the end-card frame and the overlay, and starts the cached file. Once the player is
 * prepared, tick() reposts itself every second to fire quartile and progress trackers and refresh
 * the count-down. This goes on until completion or a skip calls showEnd(), which stops the video
 * and builds the end card. The overlay's clicks come back through callbacks such as onClose,
 * onSkip and onAction, and the shared ended flag stops ticking and pause handling once the video
 * is over.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.util.OptionalValue;
import error.AdError;
import logging.Log;
import vamp.overlay.ActionButton;
import vamp.overlay.AdContent;
import vamp.overlay.AdOverlayView;
import vamp.overlay.AdViewBuilder;
import vamp.overlay.OverlayCallback;
import vamp.overlay.ViewEventListener;
import vast.MediaAd;
import vast.TrackingEvent;
import vast.VastDocument;

/**
 * Plays a loaded VAST document's cached media file under the ad overlay, fires its trackers as
 * playback goes on and shows the end card when it completes or is skipped.
 */
public final class VAMPPlayerActivity extends Activity
    implements OverlayCallback, ViewEventListener, VastDocument.UrlCallback {

  public static final String AD_DATA_KEY = "jp.obnotia.vamp.player.AdDataKey";
  public static final String SKIPPABLE_KEY = "jp.obnotia.vamp.player.SkippableKey";
  public static final String SKIP_TEXT_KEY = "jp.obnotia.vamp.player.SkipTextKey";
  public static final String POLICY_PAGE_LABEL_KEY = "jp.obnotia.vamp.player.PolicyPageLabelKey";
  public static final String POLICY_PAGE_URL_KEY = "jp.obnotia.vamp.player.PolicyPageUrlKey";
  public static final String IMARK_IMAGE_URL_KEY = "jp.obnotia.vamp.player.ImarkImageUrlKey";

  /**
   * Bound to the main looper, so tick runs on the UI thread where the video view is read.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable ticker = new Runnable() {
    @Override
    public final void run() {
      tick();
    }
  };

  VAMPPlayerAd ad;
  AdOverlayView overlay;
  VideoView videoView;
  FrameLayout endCardFrame;
  OptionalValue<AdContent> endCard = OptionalValue.empty();
  private MediaPlayer mediaPlayer;
  private String policyPageUrl;
  /**
   * -1 means the media is not prepared yet; tick allows skipping only once this is 0 or more.
   */
  private int skipOffset = -1;
  /**
   * Counts the quartile events fired so far, 0 to 3, so each fires once although tick runs every
   * second.
   */
  private int quartilesFired;
  private boolean muted;
  /**
   * Starts false, and the overlay is created with that value; onCaption flips it and passes the
   * new value to updateLabels.
   */
  private boolean downloadable;
  /**
   * Keeps the impression urls to one firing, even if the player is prepared more than once.
   */
  private boolean impressed;
  private boolean paused;
  boolean ended;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    final VastDocument adData = (VastDocument) intent.getSerializableExtra(AD_DATA_KEY);
    // A missing document and a media file that resolves to no path both end the activity before
    // any view is made.
    final String path = adData == null || adData.getMediaFile() == null
        ? null : adData.getMediaFile().resolvePath(this);
    if (path == null) {
      Log.error("no cached media file to play.");
      finish();
      return;
    }
    ad = new VAMPPlayerAd(adData, intent.getBooleanExtra(SKIPPABLE_KEY, false),
        intent.getStringExtra(SKIP_TEXT_KEY));
    policyPageUrl = intent.getStringExtra(POLICY_PAGE_URL_KEY);

    final FrameLayout root = new FrameLayout(this);
    root.setBackgroundColor(Color.BLACK);
    setContentView(root);
    videoView = new VideoView(this);
    root.addView(videoView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    // The end card goes under the overlay, so close and caption stay on top of it.
    endCardFrame = new FrameLayout(this);
    root.addView(endCardFrame, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    overlay = AdOverlayView.create(root, this, intent.getStringExtra(POLICY_PAGE_LABEL_KEY),
        intent.getStringExtra(IMARK_IMAGE_URL_KEY), downloadable, ad, this);

    // Preparation supplies the MediaPlayer, kept for the volume toggle, and the duration, so the
    // skip offset and the first tick wait for it.
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public final void onPrepared(final MediaPlayer mp) {
        mediaPlayer = mp;
        // tick compares the result with the playback position in milliseconds.
        skipOffset = ad.adData.clampOffset(videoView.getDuration());
        overlay.showSoundButton();
        if (!impressed) {
          impressed = true;
          fireUrls(ad.adData.getImpressions());
        }
        ad.adData.fireStartTrackers(macros(), VAMPPlayerActivity.this);
        tick();
      }
    });
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public final void onCompletion(final MediaPlayer mp) {
        ad.adData.fireCompleteTrackers(macros(), VAMPPlayerActivity.this);
        showEnd();
      }
    });
    // Returning true keeps VideoView's own dialog away; the ad ends and the activity with it.
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Log.error("playback error: " + what + "/" + extra);
        // Setting ended stops the tick loop and keeps onPause from pausing and firing pause
        // trackers while the activity finishes.
        ended = true;
        fireUrls(ad.adData.getErrors());
        finish();
        return true;
      }
    });
    videoView.setVideoPath(path);
    videoView.start();
  }

  // Once a second: quartile and progress trackers, then the count-down and the skip button.
  private void tick() {
    if (ended) {
      return;
    }
    final int duration = videoView.getDuration();
    final int position = videoView.getCurrentPosition();
    // A duration of 0 or less skips the trackers and the count-down, but the next tick is still
    // scheduled.
    if (duration > 0) {
      final float played = (float) position / duration;
      final Map<String, String> macros = macros();
      // The checks run in order, so a jump from 10% to 80% in one tick fires all three quartiles
      // at once: 0.8 passes 0.25, 0.5 and 0.75, and quartilesFired ends at 3.
      if (quartilesFired < 1 && played >= 0.25F) {
        quartilesFired = 1;
        ad.adData.fireFirstQuartile(macros, this);
      }
      if (quartilesFired < 2 && played >= 0.5F) {
        quartilesFired = 2;
        ad.adData.fireMidpoint(macros, this);
      }
      if (quartilesFired < 3 && played >= 0.75F) {
        quartilesFired = 3;
        ad.adData.fireThirdQuartile(macros, this);
      }
      ad.adData.fireProgressTrackers(macros, this, position, played);
      // Rounds the time left up: 14,200 ms played of 30,000 leaves 15,800 ms, shown as 16 s. The
      // max keeps the result from going negative.
      final int secondsLeft = (int) Math.ceil(Math.max(0, duration - position) / 1000.0);
      // The skip button is enabled only for a skippable ad, after preparation, once the position
      // reaches skipOffset.
      overlay.updateCountDown(secondsLeft,
          ad.isSkippable() && skipOffset >= 0 && position >= skipOffset);
    }
    handler.postDelayed(ticker, 1000L);
  }

  private void showEnd() {
    ended = true;
    handler.removeCallbacks(ticker);
    videoView.stopPlayback();
    videoView.setVisibility(View.INVISIBLE);
    overlay.updateCtaState(true);
    // The landing page is the end card; without one, the first companion's cached image.
    AdViewBuilder builder = new AdViewBuilder().setLandingPage(ad.landingPage, this);
    for (MediaAd companion : ad.adData.getAds()) {
      if (!companion.getMediaFiles().isEmpty()) {
        builder.setImageFilePath(OptionalValue.of(companion.getMediaFiles().get(0).resolvePath(this)));
        break;
      }
    }
    endCard = builder.build(endCardFrame, this);
  }

  private void fireUrls(final List<String> urls) {
    // One macro map per call, so every url in the list gets the same playhead and cache-busting
    // value.
    final Map<String, String> macros = macros();
    for (String url : urls) {
      new TrackingEvent(url).fire(macros, this);
    }
  }

  private Map<String, String> macros() {
    final Map<String, String> macros = new HashMap<String, String>();
    final int ms = videoView.getCurrentPosition();
    // The playhead is written as HH:MM:SS.mmm, so 3,723,456 ms gives 01:02:03.456.
    macros.put("CONTENTPLAYHEAD", String.format(Locale.US, "%02d:%02d:%02d.%03d",
        ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000));
    // A random number below 100,000,000, padded to eight digits; for example, 42 becomes 00000042.
    macros.put("CACHEBUSTING", String.format(Locale.US, "%08d", new Random().nextInt(100000000)));
    return macros;
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The overlay is null when onCreate stopped early for lack of a media file.
    if (overlay != null) {
      overlay.applyOrientation(newConfig.orientation);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Not after the end, when the video is already stopped; paused records that onResume has to
    // restart playback.
    if (videoView != null && !ended) {
      videoView.pause();
      paused = true;
      ad.adData.firePauseTrackers(macros(), this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only a pause made by onPause is undone, so resuming after the end does not restart playback.
    if (paused) {
      paused = false;
      videoView.start();
      ad.adData.fireResumeTrackers(this);
    }
  }

  @Override
  protected void onDestroy() {
    handler.removeCallbacks(ticker);
    if (endCard.isPresent()) {
      endCard.get().destroy();
    }
    super.onDestroy();
  }

  @Override
  public final void onClose() {
    ad.adData.fireCloseTrackers(this);
    finish();
  }

  @Override
  public final void onSound() {
    // Volume 0 mutes and 1 restores; while no MediaPlayer is known yet, only the flag changes.
    muted = !muted;
    if (mediaPlayer != null) {
      final float volume = muted ? 0.0F : 1.0F;
      mediaPlayer.setVolume(volume, volume);
    }
  }

  @Override
  public final void onSkip() {
    ad.adData.fireSkipTrackers(this);
    showEnd();
  }

  @Override
  public final void onImark() {
    try {
      // A null or empty policy url makes launch throw, and that failure is only logged.
      ExternalAppLauncher.launch(this, policyPageUrl);
    } catch (ExternalAppLauncher.NotLaunchException e) {
      Log.warning(e.toString());
    }
  }

  @Override
  public final void onAction(final ActionButton.ActionType action) {
    Log.debug("action: " + action);
    // These trackers fire before the page opens, and they fire even when there is no landing page.
    ad.adData.fireTrackers(macros(), this);
    openPage(ad.landingPage);
  }

  // At the end a downloadable ad's caption opens its store page; otherwise it switches texts.
  @Override
  public final void onCaption() {
    // storeInfo is present only when the landing page is an app store link; without it, the tap
    // switches texts even after the end.
    if (ended && downloadable && ad.storeInfo.isPresent()) {
      openPage(ad.storeInfo);
      return;
    }
    downloadable = !downloadable;
    overlay.updateLabels(downloadable);
  }

  private void openPage(final OptionalValue<LandingPage> page) {
    try {
      // An absent page passes null, which launch rejects as an empty url; the failure is only
      // logged.
      ExternalAppLauncher.launch(this, page.isPresent() ? page.get().url : null);
    } catch (ExternalAppLauncher.NotLaunchException e) {
      Log.warning(e.toString());
    }
  }

  @Override
  public final void onUrl(final URL url, final AdError adError) {
    if (adError != null) {
      Log.warning("tracker failed: " + url + " " + adError.getMessage());
    } else {
      Log.debug("tracker sent: " + url);
    }
  }

  @Override
  public final void onTitle(final String title) {
    setTitle(title);
  }

  @Override
  public final void onUrl(final String url) {
    Log.debug("landing page url: " + url);
  }

  @Override
  public final void onFinished() {
  }

  @Override
  public final void onProgress(final int progress) {
  }
}

/*
 * Builds and drives the control layer drawn over a playing ad. The constructor stacks a header,
 * the CTA button and a footer in a vertical column. It puts the sound area, close button and
 * countdown in the header, and the imark button and an optional skip caption in the footer. It may
 * also add an info caption directly onto the overlay. Every child reports through the one
 * OverlayCallback, each via its own wrapper object. Caption text comes from a CtaLabels pair
 * chosen once at construction. Callers then use updateCountDown during playback, updateLabels when
 * the downloadable state changes, and updateCtaState to swap the playback controls for the close
 * and imark buttons.
 */
package vamp.overlay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.VAMPPlayerAd;
import vast.AdOverlayInfo;
import part.OverlayPart;
import part.OverlayPart.OverlayPartType;
import app.util.OptionalValue;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class AdOverlayView extends FrameLayout {

  // The CTA button starts with CLICK_ACTION; updateCtaState switches it to INSTALL_ACTION only
  // when the CTA is enabled and an info caption exists.
  static final ActionButton.ActionType CLICK_ACTION = new ActionButton.ActionType("click");
  static final ActionButton.ActionType INSTALL_ACTION = new ActionButton.ActionType("install");

  private final ContainerView header;
  private final ContainerView footer;
  private final CountDownView countDown;
  private final ActionButton ctaButton;
  private final ImarkButton imarkButton;
  private final SoundButtonArea soundArea;
  private final CloseButton closeButton;
  // Both captions are optional: infoLabel is empty when the label pair is incomplete, and
  // skipLabel is empty when the ad has no skip text. Every access goes through getOrThrow, and the
  // empty case is silently skipped.
  private final OptionalValue<CaptionView> infoLabel;
  private final OptionalValue<CaptionView> skipLabel;
  private final CtaLabels labels;

  private AdOverlayView(
      final VAMPPlayerActivity context,
      final String policyPageLabel,
      final String imarkImageUrl,
      final boolean downloadable,
      final VAMPPlayerAd vampPlayerAd,
      final OverlayCallback overlayCallback) {
    super(context);
    setBackgroundColor(Color.TRANSPARENT);
    setLayerType(View.LAYER_TYPE_HARDWARE, null);
    // Children cannot take focus, and a second pointer is not split off to another child, so only
    // one overlay control receives a given gesture.
    setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    setMotionEventSplittingEnabled(false);

    final float displayScale = getResources().getDisplayMetrics().density;

    LinearLayout wrapper = new LinearLayout(context);
    wrapper.setOrientation(LinearLayout.VERTICAL);
    addView(wrapper, defaultLayoutParams());

    header = ContainerView.create(wrapper, context);
    ctaButton = ActionButton.create(wrapper, context, CLICK_ACTION, new ActionListener(overlayCallback));
    footer = ContainerView.create(wrapper, context);

    soundArea = SoundButtonArea.create(
        header,
        context,
        displayScale,
        new SoundListener(overlayCallback)
    );
    closeButton = CloseButton.create(
        header,
        context,
        "adgp_vamp_close.png",
        displayScale,
        Gravity.TOP | Gravity.END,
        new CloseListener(overlayCallback)
    );
    // Stays hidden until updateCtaState makes it visible.
    closeButton.setVisibility(INVISIBLE);
    countDown = CountDownView.create(
        header,
        context,
        vampPlayerAd.isSkippable(),
        displayScale,
        new SkipAdapter(overlayCallback)
    );
    // A null or empty policy label falls back to the default text, and the false flag tells the
    // imark button that the fallback was used.
    final boolean hasPolicyPageLabel = !TextUtils.isEmpty(policyPageLabel);
    imarkButton = ImarkButton.create(footer, context, imarkImageUrl, hasPolicyPageLabel ? policyPageLabel : "Privacy Policy", hasPolicyPageLabel, displayScale, new ImarkAdapter(overlayCallback));

    final String skipTextValue = vampPlayerAd.getSkipText();
    if (!TextUtils.isEmpty(skipTextValue)) {
      skipLabel = OptionalValue.of(CaptionView.create(footer, context, skipTextValue, 5, new CaptionListener(overlayCallback)));
    } else {
      skipLabel = OptionalValue.empty();
    }

    // With overlay info, its own CTA text and description are used only when the ad has store
    // info. Without overlay info, an app-store landing page gets the locale-based pair. Every
    // other case gets empty labels, which means no info caption.
    final AdOverlayInfo overlayInfo = vampPlayerAd.adData.getExtra();

    if (overlayInfo != null) {
      if (vampPlayerAd.storeInfo.isPresent()) {
        labels = new CtaLabels(overlayInfo.getCtaText(), overlayInfo.getDescription());
      } else {
        labels = CtaLabels.empty();
      }
    } else {
      OptionalValue<LandingPage> landingPage = vampPlayerAd.landingPage;
      if (landingPage.isPresent() && (landingPage.get().isAppStore())) {
        labels = CtaLabels.localized();
      } else {
        labels = CtaLabels.empty();
      }
    }

    if (labels.isIncomplete()) {
      infoLabel = OptionalValue.empty();
    } else {
      String initialLabel = labels.textFor(downloadable);
      if (overlayInfo != null) {
        final float scale = computeScale(context, overlayInfo);
        // Padding grows with the computed scale; for example, scale 3.125 gives (int)(5 + 18.75) =
        // 23, while the fallback caption below uses a fixed 5.
        final int basePaddingPx = (int) (5 + (6 * scale));

        CaptionView captionView = CaptionView.create(this, context, initialLabel, basePaddingPx, new CtaListener(overlayCallback));
        captionView.setExpanded(downloadable);
        infoLabel = OptionalValue.of(captionView);
        // Overlay info can make the caption start hidden, but updateCtaState later shows it
        // anyway.
        if (!overlayInfo.isCaptionVisible()) {
          captionView.setVisibility(INVISIBLE);
        }
      } else {
        CaptionView captionView = CaptionView.create(this, context, initialLabel, 5, new CtaFallbackListener(overlayCallback));
        captionView.setExpanded(downloadable);
        infoLabel = OptionalValue.of(captionView);
      }

      // The info caption and the skip caption start out exclusive: when the info caption exists,
      // the skip caption begins hidden.
      if (infoLabel.isPresent()) {
        try {
          skipLabel.getOrThrow().setVisibility(INVISIBLE);
        } catch (OptionalValue.NoValueException ignored) {
        }
      }
    }

    // Paddings are set only for the orientation current at construction; a later change needs
    // another applyOrientation call from outside.
    applyOrientation(getResources().getConfiguration().orientation);
  }

  private static FrameLayout.LayoutParams defaultLayoutParams() {
    FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    return layoutParams;
  }

  // Base scale by overlay type, scaled by the screen's longer side relative to 1920px.
  private static float computeScale(final VAMPPlayerActivity context, final AdOverlayInfo overlayInfo) {
    float baseScale;
    switch (overlayInfo.getType()) {
      case 1:
        baseScale = 1.5F;
        break;
      case 3:
        baseScale = 2.5F;
        break;
      case 4:
        baseScale = 3.0F;
        break;
      case 5:
        baseScale = 3.5F;
        break;
      default:
        baseScale = 2.0F;
        break;
    }

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    if (dm != null) {
      int dmLongSize = dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;
      // Example: type 3 on a 1080 x 2400 screen uses the longer side, 2400, so 2.5 * 2400 / 1920 =
      // 3.125; using the longer side makes the result the same in either orientation.
      baseScale *= dmLongSize / 1920.0F;
    }
    return baseScale;
  }

  public static AdOverlayView create(
      final ViewGroup parent,
      final VAMPPlayerActivity context,
      final String policyPageLabel,
      final String imarkImageUrl,
      final boolean downloadable,
      final VAMPPlayerAd vampPlayerAd,
      final OverlayCallback overlayCallback) {
    AdOverlayView overlayView = new AdOverlayView(
        context,
        policyPageLabel,
        imarkImageUrl,
        downloadable,
        vampPlayerAd,
        overlayCallback
    );
    // The returned view is already attached and fills the parent.
    parent.addView(overlayView, defaultLayoutParams());
    return overlayView;
  }

  // Wraps one fixed sub-view together with its type. The captions and CTA button are not exposed,
  // and a type without a case here yields null.
  public final OverlayPart getPart(final OverlayPartType type) {
    switch (type) {
      case HEADER_VIEW:
        return new OverlayPart(header, type);
      case FOOTER_VIEW:
        return new OverlayPart(footer, type);
      case COUNT_DOWN_VIEW:
        return new OverlayPart(countDown, type);
      case SOUND_BUTTON_AREA:
        return new OverlayPart(soundArea, type);
      case IMARK_BUTTON:
        return new OverlayPart(imarkButton, type);
      case CLOSE_BUTTON:
        return new OverlayPart(closeButton, type);
    }
    return null;
  }

  public final void applyOrientation(final int orientation) {
    final float density = getResources().getDisplayMetrics().density;
    // The header gets no bottom padding and the footer no top padding, so only the outer edges are
    // inset. For example, density 2.0 gives 30 px on every outer edge in portrait, and 30 px sides
    // with 36 px top and bottom in landscape.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      int commonPadding = (int) (15 * density);
      header.setPadding(commonPadding, commonPadding, commonPadding, 0);
      footer.setPadding(commonPadding, 0, commonPadding, commonPadding);
    } else {
      int horizontalPadding = (int) (15 * density);
      int verticalPadding = (int) (18 * density);
      header.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
      footer.setPadding(horizontalPadding, 0, horizontalPadding, verticalPadding);
    }
  }

  // The count text changes on every call; immediate triggers the skip reveal, which CountDownView
  // performs only once.
  public final void updateCountDown(final int count, final boolean immediate) {
    countDown.setCount(count);
    if (immediate) {
      countDown.animateIn();
    }
  }

  // Shows the description when downloadable and the CTA text otherwise, expanding the caption in
  // the downloadable state; does nothing without an info caption.
  public final void updateLabels(final boolean downloadable) {
    try {
      CaptionView captionView = infoLabel.getOrThrow();
      captionView.setText(labels.textFor(downloadable));
      captionView.setExpanded(downloadable);
    } catch (OptionalValue.NoValueException ignored) {
    }
  }

  // Countdown and sound controls hide, and imark and close show. When disabled, the CTA button and
  // skip caption hide. When enabled with an info caption, the CTA becomes an install action; when
  // enabled without one, the skip caption shows. In every case an existing info caption becomes
  // visible, even if overlay info hid it at creation.
  public final void updateCtaState(final boolean enabled) {
    countDown.setVisibility(INVISIBLE);
    soundArea.setVisibility(INVISIBLE);
    imarkButton.setVisibility(VISIBLE);
    closeButton.setVisibility(VISIBLE);
    if (!enabled) {
      ctaButton.setVisibility(INVISIBLE);
      try {
        skipLabel.getOrThrow().setVisibility(INVISIBLE);
      } catch (OptionalValue.NoValueException ignored) {
      }
    } else if (infoLabel.isPresent()) {
      ctaButton.setAction(INSTALL_ACTION);
    } else {
      try {
        skipLabel.getOrThrow().setVisibility(VISIBLE);
      } catch (OptionalValue.NoValueException ignored) {
      }
    }
    try {
      infoLabel.getOrThrow().setVisibility(VISIBLE);
    } catch (OptionalValue.NoValueException ignored) {
    }
  }

  public final void showSoundButton() {
    soundArea.show();
  }

  public final void hideSoundButton() {
    soundArea.hide();
  }

  private static final class CtaLabels {
    private final String ctaText;
    private final String description;

    /**
     * Only an exact match of the default locale against Japanese, with or without the Japan
     * region, selects the Japanese pair; any other locale gets an English pair that uses the same
     * text for both states.
     */
    static CtaLabels localized() {
      boolean japanese = false;
      for (Locale loc : new Locale[] {Locale.JAPANESE, Locale.JAPAN}) {
        if (Locale.getDefault().equals(loc)) {
          japanese = true;
          break;
        }
      }
      if (japanese) {
        return new CtaLabels("入手", "広告の後に移動します");
      } else {
        return new CtaLabels("GET", "GET");
      }
    }

    static CtaLabels empty() {
      return new CtaLabels("", "");
    }

    /**
     * Null texts become empty strings, so textFor never returns null and isIncomplete treats them
     * as missing.
     */
    CtaLabels(String ctaText, String description) {
      this.ctaText = ctaText == null ? "" : ctaText;
      this.description = description == null ? "" : description;
    }

    final String textFor(final boolean downloadable) {
      return downloadable ? description : ctaText;
    }

    /**
     * True when either text is empty; the overlay then creates no info caption at all.
     */
    final boolean isIncomplete() {
      return TextUtils.isEmpty(ctaText) || TextUtils.isEmpty(description);
    }
  }

  // Joins the sound, imark and skip listener contracts with close, sound, finish and imark
  // callbacks into a single listener type.
  interface OverlayListener extends SoundButtonArea.SoundButtonListener,ImarkButton.ImarkListener,CountDownView.SkipListener {

    void onClose();

    void onSound();

    void onFinish();

    void onImark();
  }
}

/*
 * Collects an optional image path, landing page and load listener, then builds the ad content: a
 * web view for the landing page when one can be made, otherwise an image view from the file.
 */
package vamp.overlay;

import android.view.ViewGroup;

import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import app.util.OptionalValue;

public final class AdViewBuilder {

  private OptionalValue<String> imageFilePath = OptionalValue.empty();
  private OptionalValue<LandingPage> landingPage = OptionalValue.empty();
  /**
   * Stays empty until setLandingPage is called; build then substitutes a no-op listener.
   */
  private OptionalValue<WebAdLoader.WebLoadListener> listener = OptionalValue.empty();

  public final OptionalValue<AdContent> build(final ViewGroup parent, final VAMPPlayerActivity context) {
    // Web content is tried first; when it is absent the image view is built from the image file.
    OptionalValue<AdContent> content = WebAdLoader.create(parent, context, landingPage, listener.orElse(new EmptyLoadListener()));
    return OptionalValue.of(content.isPresent() ? content.get() : ImageAdView.create(parent, context, imageFilePath).getNullable());
  }

  public final AdViewBuilder setImageFilePath(final OptionalValue<String> imageFilePath) {
    this.imageFilePath = imageFilePath;
    return this;
  }

  /**
   * The landing page and its listener are always set together.
   */
  public final AdViewBuilder setLandingPage(
      final OptionalValue<LandingPage> landingPage,
      ViewEventListener listener) {
    this.landingPage = landingPage;
    this.listener = OptionalValue.of(listener);
    return this;
  }
}

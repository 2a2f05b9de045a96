package jp.obnotia.vamp.player;

import app.util.OptionalValue;
import vast.VastDocument;

/**
 * A loaded VAST document with the player's settings: its landing page, and the same page again
 * as store info when it is an app store page.
 */
public final class VAMPPlayerAd {

  public final VastDocument adData;
  public final OptionalValue<LandingPage> landingPage;
  public final OptionalValue<LandingPage> storeInfo;
  private final boolean skippable;
  private final String skipText;

  public VAMPPlayerAd(final VastDocument adData, final boolean skippable, final String skipText) {
    this.adData = adData;
    this.skippable = skippable;
    this.skipText = skipText;
    OptionalValue<LandingPage> page;
    try {
      // A click url that is empty, unparsable or without scheme leaves both pages empty instead of
      // failing the ad.
      page = OptionalValue.of(new LandingPage(adData.getClickUrl()));
    } catch (LandingPage.CanNotInstantiateException e) {
      page = OptionalValue.empty();
    }
    landingPage = page;
    // storeInfo is either the same page as landingPage or empty.
    storeInfo = page.isPresent() && page.get().isAppStore() ? page : OptionalValue.<LandingPage>empty();
  }

  public final boolean isSkippable() {
    return skippable;
  }

  public final String getSkipText() {
    return skipText;
  }
}

/*
 * Validates a click url and sorts it by scheme. The constructor rejects an empty, unparsable or
 * scheme-less url, and isAppStore then uses the stored URI to tell store links apart.
 */
package jp.obnotia.vamp.player;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Where a click leads: a web page, a market: link or an app store page on the web.
 */
public final class LandingPage {

  public final String url;
  public final SchemeType schemeType;
  private final URI uri;

  public LandingPage(final String url) throws CanNotInstantiateException {
    if (TextUtils.isEmpty(url)) {
      throw new CanNotInstantiateException("url is empty.");
    }
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      throw new CanNotInstantiateException(e.getMessage());
    }
    final String scheme = uri.getScheme();
    // A relative url such as "/page" parses but has no scheme, so it is refused here.
    if (scheme == null) {
      throw new CanNotInstantiateException("url has no scheme: " + url);
    }
    this.url = url;
    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
      schemeType = SchemeType.WEB;
    } else if ("market".equalsIgnoreCase(scheme)) {
      schemeType = SchemeType.MARKET;
    } else {
      schemeType = SchemeType.OTHER;
    }
  }

  /**
   * A market: link, or a play store page opened on the web.
   */
  public final boolean isAppStore() {
    if (schemeType == SchemeType.MARKET) {
      return true;
    }
    final String path = uri.getPath();
    return schemeType == SchemeType.WEB && "play.google.com".equalsIgnoreCase(uri.getHost())
        && path != null && path.startsWith("/store");
  }

  public enum SchemeType {
    WEB, MARKET, OTHER
  }

  public static final class CanNotInstantiateException extends Exception {

    CanNotInstantiateException(final String message) {
      super(message);
    }
  }
}

/*
 * Intercepts link navigation inside the landing page web view. Each navigation first clears the
 * title and reports the new URL through the loader's listener. URLs that parse to a non-web scheme
 * go to ExternalAppLauncher and are cancelled in the WebView. Web URLs, unparsable ones and failed
 * launches fall back to default WebView handling. The request-based and string-based overloads do
 * the same work for the two callback forms WebView may call.
 */
package vamp.overlay;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.obnotia.vamp.player.ExternalAppLauncher;
import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import logging.Log;

final class LandingPageWebViewClient extends WebViewClient {
  final WebAdLoader loader;
  final Context context;

  LandingPageWebViewClient(WebAdLoader loader, VAMPPlayerActivity activity) {
    this.loader = loader;
    this.context = activity;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
    final String url = request.getUrl().toString();
    // Clearing the title here lets TitleWebChromeClient fill in the new page's title once it
    // arrives.
    loader.listener.onTitle("");
    loader.listener.onUrl(url);
    boolean overridden = false;
    try {
      LandingPage landingPage = new LandingPage(url);
      if (landingPage.schemeType != LandingPage.SchemeType.WEB) {
        ExternalAppLauncher.launch(context, landingPage);
        overridden = true;
      }
    } catch (LandingPage.CanNotInstantiateException | ExternalAppLauncher.NotLaunchException e) {
      // Failures are logged but not rethrown, so the URL is left to the WebView.
      Log.warning(e.toString());
    }
    if (overridden) {
      return true;
    } else {
      return super.shouldOverrideUrlLoading(view, request);
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    loader.listener.onTitle("");
    loader.listener.onUrl(url);
    boolean overridden = false;
    try {
      LandingPage landingPage = new LandingPage(url);
      if (landingPage.schemeType != LandingPage.SchemeType.WEB) {
        ExternalAppLauncher.launch(context, landingPage);
        overridden = true;
      }
    } catch (LandingPage.CanNotInstantiateException | ExternalAppLauncher.NotLaunchException e) {
      Log.warning(e.toString());
    }
    if (overridden) {
      return true;
    } else {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}

/*
 * Forwards each page title the web view receives to the loader's listener, after the default
 * handling has run.
 */
package vamp.overlay;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TitleWebChromeClient extends WebChromeClient {
  final WebAdLoader loader;

  TitleWebChromeClient(WebAdLoader loader) {
    this.loader = loader;
  }

  @Override
  public final void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    loader.listener.onTitle(title);
  }
}

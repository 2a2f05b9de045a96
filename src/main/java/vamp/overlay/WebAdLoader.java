/*
 * Wraps a WebView as ad content. create returns empty when there is no landing page. Otherwise it
 * builds the view, starts loading the landing page url and adds the view to fill the parent. Page
 * and title events go through a WebViewClient and a WebChromeClient, each given this loader. show,
 * hide and destroy all act on the one WebView, and getWebView always returns a value.
 */
package vamp.overlay;

import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.util.OptionalValue;
import jp.obnotia.vamp.player.LandingPage;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * Web end card: a WebView that loads the landing page and reports titles and urls to its
 * listener.
 */
final class WebAdLoader implements AdContent {

  final WebLoadListener listener;
  private final WebView webView;

  private WebAdLoader(
      final VAMPPlayerActivity context,
      final LandingPage landingPage,
      final WebLoadListener listener) {
    this.listener = listener;
    webView = new WebView(context);
    // JavaScript is enabled before the first load, so the landing page's scripts can run.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new LandingPageWebViewClient(this, context));
    webView.setWebChromeClient(new TitleWebChromeClient(this));
    // Loading starts in the constructor, before create adds the view to its parent.
    webView.loadUrl(landingPage.url);
  }

  /**
   * Empty when there is no landing page.
   */
  static OptionalValue<AdContent> create(
      final ViewGroup parent,
      final VAMPPlayerActivity context,
      final OptionalValue<LandingPage> landingPage,
      final WebLoadListener listener) {
    if (landingPage.isEmpty()) {
      return OptionalValue.empty();
    }
    WebAdLoader loader = new WebAdLoader(context, landingPage.get(), listener);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    // Only the WebView is added to the parent, because the loader itself is not a view.
    parent.addView(loader.webView, layoutParams);
    return OptionalValue.of(loader);
  }

  @Override
  public final OptionalValue<WebView> getWebView() {
    return OptionalValue.of(webView);
  }

  @Override
  public final void show() {
    webView.setVisibility(WebView.VISIBLE);
  }

  @Override
  public final void hide() {
    // INVISIBLE keeps the WebView laid out and its page loaded.
    webView.setVisibility(WebView.INVISIBLE);
  }

  @Override
  public final void destroy() {
    webView.destroy();
  }

  public interface WebLoadListener {

    void onFinished();

    void onProgress(int progress);

    void onTitle(String title);

    void onUrl(String url);
  }
}

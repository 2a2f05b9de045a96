/*
 * Common handle for ad content views: an optional WebView, visibility toggles and teardown.
 */
package vamp.overlay;

import android.webkit.WebView;

import app.util.OptionalValue;

public interface AdContent {

  OptionalValue<WebView> getWebView();

  void show();

  void hide();

  void destroy();
}

package vamp.overlay;

import android.view.View;

/**
 * Forwards a click on the CTA caption built from the localized texts to the overlay callback.
 */
final class CtaFallbackListener implements View.OnClickListener {

  final OverlayCallback callback;

  CtaFallbackListener(final OverlayCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(final View v) {
    // This calls the same onCaption as CtaListener, so the callback cannot tell which caption was
    // clicked.
    callback.onCaption();
  }
}

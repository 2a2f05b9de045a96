package vamp.overlay;

import android.view.View;

/**
 * Forwards a click on the CTA caption built from the overlay info to the overlay callback.
 */
final class CtaListener implements View.OnClickListener {

  final OverlayCallback callback;

  CtaListener(final OverlayCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(final View v) {
    // This shares onCaption with CtaFallbackListener and passes no caption detail.
    callback.onCaption();
  }
}

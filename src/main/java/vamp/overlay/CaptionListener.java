package vamp.overlay;

import android.view.View;

/**
 * Forwards a click on the skip caption to the overlay callback.
 */
final class CaptionListener implements View.OnClickListener {

  final OverlayCallback callback;

  CaptionListener(final OverlayCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(final View v) {
    // The clicked view is not passed on; the callback only learns of the click.
    callback.onCaption();
  }
}

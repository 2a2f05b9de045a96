package vamp.overlay;

import android.view.View;

/**
 * Forwards a click on the close button to the overlay callback.
 */
final class CloseListener implements View.OnClickListener {

  final OverlayCallback callback;

  CloseListener(final OverlayCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(final View v) {
    // Every click reaches onClose, whichever view it came from.
    callback.onClose();
  }
}

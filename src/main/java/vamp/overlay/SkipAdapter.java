package vamp.overlay;

/**
 * Forwards a skip button click to the overlay callback.
 */
final class SkipAdapter implements CountDownView.SkipListener {

  final OverlayCallback callback;

  SkipAdapter(final OverlayCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onSkip() {
    // Every skip click reaches onSkip, and repeated clicks are not filtered here.
    callback.onSkip();
  }
}

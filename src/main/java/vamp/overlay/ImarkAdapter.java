package vamp.overlay;

/**
 * Forwards an imark (policy) button click to the overlay callback.
 */
final class ImarkAdapter implements ImarkButton.ImarkListener {

  final OverlayCallback callback;

  ImarkAdapter(final OverlayCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onImark() {
    // Each imark click reaches onImark, and no state is kept here.
    callback.onImark();
  }
}

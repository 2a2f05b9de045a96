package vamp.overlay;

/**
 * Forwards a sound button click to the overlay callback.
 */
final class SoundListener implements SoundButtonArea.SoundButtonListener {

  final OverlayCallback callback;

  SoundListener(final OverlayCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onSound() {
    // No mute state is passed on; the button's look is kept in SoundButtonArea.
    callback.onSound();
  }
}

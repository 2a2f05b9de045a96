package vamp.overlay;

/**
 * Forwards a click on the CTA area, with its current action, to the overlay callback.
 */
final class ActionListener {

  final OverlayCallback callback;

  ActionListener(final OverlayCallback callback) {
    this.callback = callback;
  }

  /**
   * Passes on the action as it was at the moment of the click.
   */
  final void onAction(final ActionButton.ActionType action) {
    callback.onAction(action);
  }
}

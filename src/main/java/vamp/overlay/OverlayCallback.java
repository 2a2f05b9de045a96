package vamp.overlay;

/**
 * What the player does for each overlay control.
 */
public interface OverlayCallback {

  void onClose();

  void onSound();

  void onSkip();

  void onImark();

  void onAction(ActionButton.ActionType action);

  /**
   * Both CTA listeners call this, whichever caption was clicked.
   */
  void onCaption();
}

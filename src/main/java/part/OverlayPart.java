/*
 * Pairs an overlay view with the enum value naming its role, such as the header, the count-down or
 * the close button.
 */
package part;

import android.view.View;

/**
 * One named view of the player's overlay.
 */
public final class OverlayPart {

  public final View view;
  public final OverlayPartType type;

  public OverlayPart(final View view, final OverlayPartType type) {
    this.view = view;
    this.type = type;
  }

  public enum OverlayPartType {
    HEADER_VIEW, FOOTER_VIEW, COUNT_DOWN_VIEW, SOUND_BUTTON_AREA, IMARK_BUTTON, CLOSE_BUTTON
  }
}

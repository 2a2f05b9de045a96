package vamp.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * Transparent clickable area between header and footer; a click reports the current action.
 */
public final class ActionButton extends View {

  /**
   * Not final: setAction replaces it while the button stays in place.
   */
  private ActionType action;

  private ActionButton(
      final VAMPPlayerActivity context,
      final ActionType action,
      final ActionListener actionListener) {
    super(context);
    this.action = action;
    setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(final View v) {
        // The field is read at click time, so a later setAction takes effect without a new
        // listener.
        actionListener.onAction(ActionButton.this.action);
      }
    });
  }

  static ActionButton create(
      final ViewGroup parent,
      final VAMPPlayerActivity context,
      final ActionType action,
      final ActionListener actionListener) {
    ActionButton actionButton = new ActionButton(context, action, actionListener);
    // The weight lets the area fill what header and footer leave.
    parent.addView(actionButton, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
    return actionButton;
  }

  /**
   * Changes what the next click reports. The view and its listener stay the same.
   */
  final void setAction(final ActionType action) {
    this.action = action;
  }

  /**
   * What a click on the area means, e.g. "click" during playback or "install" at the end.
   */
  public static final class ActionType {

    public final String name;

    /**
     * Package-private, so only this package can create action types.
     */
    ActionType(final String name) {
      this.name = name;
    }

    @Override
    public final String toString() {
      return name;
    }
  }
}

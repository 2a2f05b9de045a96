package vamp.overlay;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * Full-width strip of the overlay (header or footer) that stacks its buttons by gravity.
 */
final class ContainerView extends FrameLayout {

  private ContainerView(final VAMPPlayerActivity context) {
    super(context);
  }

  static ContainerView create(final ViewGroup parent, final VAMPPlayerActivity context) {
    ContainerView containerView = new ContainerView(context);
    // The parent is expected to be a LinearLayout. The strip takes the full width and the height
    // of its tallest child.
    parent.addView(containerView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ));
    return containerView;
  }
}

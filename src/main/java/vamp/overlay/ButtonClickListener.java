/*
 * Forwards every click on its view to the skip adapter's onSkip.
 */
package vamp.overlay;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

  final CountDownView.SkipListener listener;

  ButtonClickListener(SkipAdapter listener) {
    this.listener = listener;
  }

  @Override
  public final void onClick(View v) {
    this.listener.onSkip();
  }
}

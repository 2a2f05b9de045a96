/*
 * Loads a close icon from the app's assets into an ImageView and wires its click to the close
 * listener. It then adds the view to the parent as a square placed by the given gravity.
 */
package vamp.overlay;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import jp.obnotia.vamp.player.VAMPPlayerActivity;
import logging.Log;

/**
 * Close button drawn from the named asset image.
 */
final class CloseButton extends ImageView {

  private CloseButton(
      final VAMPPlayerActivity context,
      final String assetName,
      final CloseListener closeListener) {
    super(context);
    InputStream inputStream = null;
    try {
      inputStream = context.getAssets().open(assetName);
      setImageBitmap(BitmapFactory.decodeStream(inputStream));
    } catch (IOException e) {
      // A missing or unreadable asset is only logged; the button is still added without an image
      // and still gets its click listener.
      Log.warn("close image not found: " + assetName, e);
    } finally {
      if (inputStream != null) {
        // The stream is closed whether or not decoding worked, and an error on close is ignored.
        try {
          inputStream.close();
        } catch (IOException ignored) {
        }
      }
    }
    setOnClickListener(closeListener);
  }

  static CloseButton create(
      final ViewGroup parent,
      final VAMPPlayerActivity context,
      final String assetName,
      final float scale,
      final int gravity,
      final CloseListener closeListener) {
    CloseButton closeButton = new CloseButton(context, assetName, closeListener);
    // The side is 30 times the scale, cut to an int, so a scale of 2.75 gives 82 pixels.
    int baseSize = (int) (30 * scale);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(baseSize, baseSize);
    layoutParams.gravity = gravity;
    parent.addView(closeButton, layoutParams);
    return closeButton;
  }
}

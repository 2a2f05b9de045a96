/*
 * Builds the footer's policy control as a horizontal row of an icon slot and a shadowed white
 * label, added at the bottom start of its parent. The icon starts hidden. create starts an HTTP
 * fetch only for a non-empty url, and the response callback decodes the body, shows the icon and,
 * when hasLabel is false, hides the label. A click anywhere on the row goes to the ImarkListener.
 */
package vamp.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.HttpClients;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.net.ResponseCallback;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import logging.Log;

/**
 * Policy button at the footer's start: the label, and the image from imarkImageUrl when one is
 * given. Without a custom label the image, once loaded, stands in for the default label.
 */
final class ImarkButton extends LinearLayout {

  private final ImageView imageView;
  private final TextView labelView;

  private ImarkButton(
      final VAMPPlayerActivity context,
      final String label,
      final float scale,
      final ImarkListener listener) {
    super(context);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    // The icon side is 20 units times the scale passed in, truncated by the cast: scale 2.0 gives
    // 40 px and scale 1.5 gives 30 px.
    int baseSize = (int) (20 * scale);
    imageView = new ImageView(context);
    // GONE rather than INVISIBLE, so the row reserves no space for the icon until an image has
    // loaded.
    imageView.setVisibility(GONE);
    addView(imageView, new LinearLayout.LayoutParams(baseSize, baseSize));
    labelView = new TextView(context);
    labelView.setText(label);
    labelView.setTextColor(Color.WHITE);
    labelView.setTextSize(12);
    labelView.setShadowLayer(2, 0, 0, Color.BLACK);
    addView(labelView);
    // The listener sits on the whole row, so taps on either the icon or the label reach onImark.
    setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(final View v) {
        listener.onImark();
      }
    });
  }

  static ImarkButton create(
      final ViewGroup parent,
      final VAMPPlayerActivity context,
      final String imarkImageUrl,
      final String label,
      final boolean hasLabel,
      final float scale,
      final ImarkListener listener) {
    ImarkButton imarkButton = new ImarkButton(context, label, scale, listener);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );
    // FrameLayout gravity pins the button to the parent's lower start corner, which is the left in
    // left-to-right layouts.
    layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
    parent.addView(imarkButton, layoutParams);
    // A null or empty url skips the request and leaves the label as the only content.
    if (!TextUtils.isEmpty(imarkImageUrl)) {
      imarkButton.loadImage(imarkImageUrl, hasLabel);
    }
    return imarkButton;
  }

  private void loadImage(final String imarkImageUrl, final boolean hasLabel) {
    HttpClients.getDefaultClient().execute(new HttpRequest(imarkImageUrl), new ResponseCallback() {
      @Override
      public final void onSuccess(final HttpResponse response) {
        // An unsuccessful response, a missing body or bytes that do not decode all give a null
        // bitmap, which leaves the button as it was built.
        Bitmap bitmap = response.isSuccessful() && response.getBody() != null
            ? BitmapFactory.decodeStream(response.getBody().data) : null;
        if (bitmap == null) {
          Log.warn("imark image not loaded: " + response.getStatusCode());
          return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(VISIBLE);
        // With a custom label, the label stays beside the icon.
        if (!hasLabel) {
          labelView.setVisibility(GONE);
        }
      }

      @Override
      public final void onFailure(final String message) {
        // A network failure is only logged, and the label stays visible.
        Log.warn("imark image not loaded: " + message);
      }
    });
  }

  interface ImarkListener {

    void onImark();
  }
}

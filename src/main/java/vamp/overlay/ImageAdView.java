/*
 * Shows a still image from a local file as ad content on a black background. create attaches the
 * view to fill the parent only when the path is non-empty and the file exists. Otherwise the
 * constructor throws, and create returns empty with nothing added. show and hide toggle
 * visibility, and destroy releases the bitmap.
 */
package vamp.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import jp.obnotia.vamp.player.VAMPPlayerActivity;
import logging.Log;
import app.util.OptionalValue;

final class ImageAdView extends ImageView implements AdContent {

  private static final class ImageLoadException extends Exception {

    ImageLoadException(String msg) {
      super(msg);
    }
  }

  private ImageAdView(final VAMPPlayerActivity context, final OptionalValue<String> imageFilePath)
      throws ImageLoadException {
    super(context);
    setBackgroundColor(Color.BLACK);
    // An absent path becomes an empty string and fails the same check as an empty one.
    final String path = imageFilePath.orElse("");
    if (TextUtils.isEmpty(path)) {
      throw new ImageLoadException("imageFilePath is null or empty.");
    }
    File file = new File(path);
    if (!file.exists()) {
      throw new ImageLoadException("The image file is not exist.");
    }
    // Only existence is checked; a file that cannot be decoded leaves the view with no image.
    setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
  }

  static OptionalValue<AdContent> create(final ViewGroup parent, final VAMPPlayerActivity context,
      final OptionalValue<String> imageFilePath) {
    try {
      ImageAdView imageAdView = new ImageAdView(context, imageFilePath);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
      parent.addView(imageAdView, layoutParams);
      return OptionalValue.of(imageAdView);
    } catch (ImageLoadException e) {
      Log.debug();
      return OptionalValue.empty();
    }
  }

  @Override
  public final OptionalValue<WebView> getWebView() {
    // Image content never has a web view.
    return OptionalValue.empty();
  }

  @Override
  public final void show() {
    setVisibility(VISIBLE);
  }

  @Override
  public final void hide() {
    // INVISIBLE keeps the view's layout space.
    setVisibility(INVISIBLE);
  }

  @Override
  public final void destroy() {
    // The drawable is read before it is cleared so its bitmap can be recycled; after destroy the
    // view cannot show the image again.
    Drawable drawable = getDrawable();
    if (drawable instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
    setImageDrawable(null);
  }
}

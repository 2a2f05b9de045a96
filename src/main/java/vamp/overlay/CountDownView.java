/*
 * Draws the countdown badge at the header's top-end corner. The badge holds a square white count
 * text and, for skippable ads, a skip button kept hidden until animateIn reveals it. animateIn
 * runs three 400 ms animations together: it fades the skip button in, widens the count text and
 * adds left padding, so the badge stretches to hold both. All sizes are multiples of the scale
 * passed in, which the overlay supplies as the display density. setCount only changes the number
 * shown.
 */
package vamp.overlay;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.obnotia.vamp.R;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

final class CountDownView extends FrameLayout {

  private final TextView countText;
  private final SkipButton skipView;
  private final float scale;

  private CountDownView(
      final VAMPPlayerActivity context,
      final float scale,
      final boolean isSkipAvailable,
      final SkipAdapter skipAdapter) {
    super(context);
    // Kept for animateIn, which derives its target width and padding from it.
    this.scale = scale;
    setBackgroundResource(R.drawable.jp_obnotia_vamp_count_down_style);

    LinearLayout wrapper = new LinearLayout(context);
    wrapper.setOrientation(LinearLayout.HORIZONTAL);
    wrapper.setLayoutParams(new LinearLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    ));
    addView(wrapper);

    countText = new TextView(context);
    countText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    countText.setTextColor(Color.WHITE);
    // The size unit is scaled pixels, so the digit follows the user's font size while the box
    // stays a fixed multiple of the scale.
    countText.setTextSize(14);
    countText.setGravity(Gravity.CENTER);
    // Example: scale 2.0 gives a 60 x 60 square, which animateIn widens to 90 with 18 left
    // padding.
    int baseSize = (int) (30 * scale);
    countText.setLayoutParams(new FrameLayout.LayoutParams(
        baseSize,
        baseSize
    ));
    wrapper.addView(countText);

    // For ads that cannot be skipped, skipView stays null and animateIn does nothing.
    if (isSkipAvailable) {
      skipView = new SkipButton(context, scale);
      wrapper.addView(skipView);
      skipView.setOnClickListener(new ButtonClickListener(skipAdapter));
      // GONE rather than INVISIBLE, so the row reserves no space for the button until animateIn.
      skipView.setVisibility(GONE);
    } else {
      skipView = null;
    }
  }

  static CountDownView create(
      final ViewGroup parent,
      final VAMPPlayerActivity context,
      final boolean isSkipAvailable,
      final float scale,
      final SkipAdapter skipAdapter) {
    CountDownView countDownView = new CountDownView(
        context,
        scale,
        isSkipAvailable,
        skipAdapter
    );
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );
    layoutParams.gravity = Gravity.TOP | Gravity.END;
    parent.addView(countDownView, layoutParams);
    return countDownView;
  }

  final void animateIn() {
    // The visibility check makes the reveal run only once, because the block ends by setting the
    // button VISIBLE and later calls then skip it.
    if (skipView != null && skipView.getVisibility() != View.VISIBLE) {
      PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha",
          new float[] {0.0F, 1.0F});
      ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(skipView,
          propertyValuesHolder);
      objectAnimator.setDuration(400L);
      objectAnimator.start();

      ValueAnimator widthAnimator = ValueAnimator.ofInt(countText.getLayoutParams().height,
          (int) (45.0 * scale));
      final ViewGroup.LayoutParams params = countText.getLayoutParams();
      widthAnimator.addUpdateListener(
          new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
              // Starts from the square's height and sets the width, stretching the badge sideways
              // from 30 to 45 times the scale over 400 ms.
              params.width = (Integer) widthAnimator.getAnimatedValue();
              countText.setLayoutParams(params);
            }
          });
      widthAnimator.setDuration(400L);
      widthAnimator.start();

      // Left padding animates from its current value to 9 times the scale, shifting the digit
      // right as the badge widens.
      ValueAnimator paddingAnimator = ValueAnimator.ofInt(countText.getPaddingLeft(),
          (int) (9.0 * scale));
      paddingAnimator.addUpdateListener(
          new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
              countText.setPadding(
                  (Integer) paddingAnimator.getAnimatedValue(),
                  0,
                  0,
                  0
              );
            }
          });
      paddingAnimator.setDuration(400L);
      paddingAnimator.start();
      // Made visible at once, while the fade started above raises its alpha from 0 to 1.
      skipView.setVisibility(VISIBLE);
    }
  }

  final void setCount(final int count) {
    // Formats with the default locale, so the digits follow that locale's number formatting.
    countText.setText(String.format(Locale.getDefault(), "%d", count));
  }

  interface SkipListener {

    void onSkip();
  }

  /**
   * Square image of the same base size as the count text, showing the skip asset from the app's
   * assets.
   */
  private final static class SkipButton extends ImageView {

    SkipButton(final VAMPPlayerActivity context, final float scale) {
      super(context);
      int baseSize = (int) (30 * scale);
      setLayoutParams(new FrameLayout.LayoutParams(
          baseSize,
          baseSize
      ));
      InputStream inputStream = null;
      try {
        inputStream = context.getResources()
            .getAssets()
            .open("adgp_vamp_skip.png");
        setImageBitmap(BitmapFactory.decodeStream(inputStream));
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        // The stream is closed whether decoding succeeded or not.
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException closeException) {
            closeException.printStackTrace();
          }
        }
      }
    }
  }
}

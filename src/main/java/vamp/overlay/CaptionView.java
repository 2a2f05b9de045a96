/*
 * Makes the caption a white 14sp text on a translucent black background, with equal padding on all
 * four sides. It is added with wrapped size and bottom-end gravity, and it starts collapsed.
 * setExpanded switches between a single line with a trailing ellipsis and unlimited lines.
 */
package vamp.overlay;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * Clickable caption at the bottom end of its parent. Collapsed it keeps to one line; expanded it
 * shows the whole text.
 */
final class CaptionView extends TextView {

  private CaptionView(
      final VAMPPlayerActivity context,
      final String text,
      final int paddingPx,
      final View.OnClickListener listener) {
    super(context);
    setText(text);
    setTextColor(Color.WHITE);
    setTextSize(14);
    // 0x99 in the alpha byte makes the black 153 of 255 opaque, about 60%.
    setBackgroundColor(0x99000000);
    setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    // The ellipsis shows only while the line limit cuts the text, that is, while the caption is
    // collapsed.
    setEllipsize(TextUtils.TruncateAt.END);
    setExpanded(false);
    setOnClickListener(listener);
  }

  static CaptionView create(
      final ViewGroup parent,
      final VAMPPlayerActivity context,
      final String text,
      final int paddingPx,
      final View.OnClickListener listener) {
    CaptionView captionView = new CaptionView(context, text, paddingPx, listener);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );
    layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
    parent.addView(captionView, layoutParams);
    return captionView;
  }

  final void setExpanded(final boolean expanded) {
    setMaxLines(expanded ? Integer.MAX_VALUE : 1);
  }
}

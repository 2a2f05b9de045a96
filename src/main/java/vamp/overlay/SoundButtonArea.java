/*
 * Creates the header's sound toggle: a 30-unit translucent dark circle holding a speaker glyph,
 * added at the top start of its parent and invisible until show is called. The toggle state is the
 * TextView's selected flag. A click flips the flag, swaps the glyph to match, and only then calls
 * the listener, so the glyph has already changed when the listener runs. hide makes the toggle
 * invisible again but does not reset the flag.
 */
package vamp.overlay;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.obnotia.vamp.player.VAMPPlayerActivity;

/**
 * Sound toggle at the header's start. Hidden until show; each click flips its muted look and
 * tells the listener.
 */
final class SoundButtonArea extends FrameLayout {

  private static final String SOUND_ON = "\uD83D\uDD0A";
  private static final String SOUND_OFF = "\uD83D\uDD07";

  private final TextView button;

  private SoundButtonArea(
      final VAMPPlayerActivity context,
      final float scale,
      final SoundButtonListener listener) {
    super(context);
    button = new TextView(context);
    button.setText(SOUND_ON);
    button.setTextColor(Color.WHITE);
    button.setGravity(Gravity.CENTER);
    GradientDrawable circle = new GradientDrawable();
    circle.setShape(GradientDrawable.OVAL);
    // 0x80000000 is black at half alpha.
    circle.setColor(0x80000000);
    button.setBackground(circle);
    int baseSize = (int) (30 * scale);
    addView(button, new FrameLayout.LayoutParams(baseSize, baseSize));
    button.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(final View v) {
        // Selected means muted: unselected shows SOUND_ON and selected shows SOUND_OFF.
        button.setSelected(!button.isSelected());
        button.setText(button.isSelected() ? SOUND_OFF : SOUND_ON);
        listener.onSound();
      }
    });
    // INVISIBLE rather than GONE keeps the toggle's place in the header layout while it is hidden.
    setVisibility(INVISIBLE);
  }

  static SoundButtonArea create(
      final ViewGroup parent,
      final VAMPPlayerActivity context,
      final float scale,
      final SoundButtonListener listener) {
    SoundButtonArea soundButtonArea = new SoundButtonArea(context, scale, listener);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );
    layoutParams.gravity = Gravity.TOP | Gravity.START;
    parent.addView(soundButtonArea, layoutParams);
    return soundButtonArea;
  }

  final void show() {
    setVisibility(VISIBLE);
  }

  final void hide() {
    setVisibility(INVISIBLE);
  }

  interface SoundButtonListener {

    void onSound();
  }
}

/*
 * Styles a TextView as a round close control whose size comes from the scale argument. It sets no
 * click listener of its own.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The viewer's close button: a white "×" on a dark grey circle, 40 dp.
 */
public final class CloseButton extends TextView {

	public CloseButton(final Context context, final float scale) {
		super(context);
		setText("×");
		setTextColor(Color.WHITE);
		setTextSize(22);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		// 0xCC333333 is dark grey at about 80 percent alpha.
		background.setColor(0xCC333333);
		setBackground(background);
		// Scale turns 40 units into pixels, truncated by the cast: scale 2.5 gives 100 px.
		final int size = (int) (40 * scale);
		setLayoutParams(new FrameLayout.LayoutParams(size, size));
	}
}

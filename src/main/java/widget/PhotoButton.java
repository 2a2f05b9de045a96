package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The viewer's shutter button: a white "Photo" on a red circle with a white ring, 56 dp.
 */
public final class PhotoButton extends TextView {

	public PhotoButton(final Context context, final float scale) {
		super(context);
		setText("Photo");
		setTextColor(Color.WHITE);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(0xFFE53935);
		// The ring is 4 dp wide, so at scale 2 it is 8 px.
		background.setStroke((int) (4 * scale), Color.WHITE);
		setBackground(background);
		// The cast truncates, so at scale 1.5 the button is 84 px square and at 1.33 it is 74 px.
		final int size = (int) (56 * scale);
		setLayoutParams(new FrameLayout.LayoutParams(size, size));
	}
}

package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The viewer's shutter button: a red circle with a white ring, 56 dp.
 */
public final class PhotoButton extends View {

	public PhotoButton(final Context context, final float scale) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(0xFFE53935);
		background.setStroke((int) (4 * scale), Color.WHITE);
		setBackground(background);
		final int size = (int) (56 * scale);
		setLayoutParams(new FrameLayout.LayoutParams(size, size));
	}
}

/*
 * Styles a TextView as a button with a white 16 sp label, padded 24 by 12 dp, on a filled
 * background with 24 dp corners, sized to wrap its content in FrameLayout params. Its own click
 * handler is set once in the constructor and calls whichever ActionClickListener is set at click
 * time. The listener can therefore be set or replaced at any point.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The viewer's detail button: a rounded blue button with the content's label.
 */
public final class ActionButton extends TextView {

	public interface ActionClickListener {
		void onActionClick();
	}

	private ActionClickListener actionClickListener;

	public ActionButton(final Context context, final String label) {
		super(context);
		// The dp sizes below are multiplied by the display density: at density 3.0, the 24 dp
		// padding becomes 72 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		setText(label);
		setTextColor(Color.WHITE);
		setTextSize(16);
		setGravity(Gravity.CENTER);
		setPadding((int) (24 * scale), (int) (12 * scale), (int) (24 * scale), (int) (12 * scale));
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFF1E6FD9);
		background.setCornerRadius(24 * scale);
		setBackground(background);
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, a click does nothing.
				if (actionClickListener != null) {
					actionClickListener.onActionClick();
				}
			}
		});
	}

	public void setActionClickListener(final ActionClickListener listener) {
		this.actionClickListener = listener;
	}
}

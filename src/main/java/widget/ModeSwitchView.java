/*
 * Builds a pill-shaped row of two fixed-size segments. Their labels double as the mode strings, so
 * paint finds the selected segment by comparing each segment's text with mode. A tap goes through
 * select, which ignores the current mode. Otherwise it stores the new mode, repaints and then
 * tells the listener, so getMode already returns the new mode inside the callback.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two segments, "3D" and "AR"; the selected one is white. Starts in "3D"; tapping the other
 * segment changes the mode and tells the listener.
 */
public final class ModeSwitchView extends LinearLayout {

	public interface ModeChangeListener {
		void onModeChanged(String mode);
	}

	/**
	 * Starts as 3D to match the first segment, and only ever holds one of the two segment labels.
	 */
	private String mode = "3D";
	private ModeChangeListener modeChangeListener;

	public ModeSwitchView(final Context context, final float scale) {
		super(context);
		setOrientation(HORIZONTAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC333333);
		background.setCornerRadius(18 * scale);
		setBackground(background);
		for (final String label : new String[]{"3D", "AR"}) {
			TextView segment = new TextView(context);
			segment.setText(label);
			segment.setTextSize(14);
			segment.setGravity(Gravity.CENTER);
			segment.setLayoutParams(new LinearLayout.LayoutParams((int) (56 * scale), (int) (36 * scale)));
			segment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					select(label);
				}
			});
			addView(segment);
		}
		// The first paint runs after both segments are added, because paint walks the children.
		paint(scale);
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public String getMode() {
		return mode;
	}

	public void setModeChangeListener(final ModeChangeListener listener) {
		this.modeChangeListener = listener;
	}

	private void select(final String newMode) {
		// Tapping the segment that is already selected repaints nothing and fires no callback.
		if (newMode.equals(mode)) {
			return;
		}
		mode = newMode;
		// Repaints take the corner radius scale from the display density, not from the
		// constructor's scale argument.
		paint(getResources().getDisplayMetrics().density);
		if (modeChangeListener != null) {
			modeChangeListener.onModeChanged(mode);
		}
	}

	private void paint(final float scale) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView segment = (TextView) getChildAt(i);
			// A segment is selected when its label equals mode: with mode AR, the second segment
			// gets a white background and dark text, and the first turns transparent with white
			// text.
			boolean selected = segment.getText().toString().equals(mode);
			GradientDrawable background = new GradientDrawable();
			background.setColor(selected ? Color.WHITE : Color.TRANSPARENT);
			background.setCornerRadius(18 * scale);
			segment.setBackground(background);
			segment.setTextColor(selected ? 0xFF333333 : Color.WHITE);
		}
	}
}

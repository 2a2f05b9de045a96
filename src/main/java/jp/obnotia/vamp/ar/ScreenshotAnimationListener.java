/*
 * Runs when the photo flash fade ends. It removes the flash overlay, creates a ScreenshotSaver2
 * for the save folder with a ViewerCallback listener, and captures the surface for the current
 * mode.
 */
package jp.obnotia.vamp.ar;

import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;

final class ScreenshotAnimationListener implements Animation.AnimationListener {

	final ARActivity activity;
	final View view;
	final String path;

	ScreenshotAnimationListener(ARActivity activity, View view, String path) {
		this.activity = activity;
		this.view = view;
		this.path = path;
	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		if (activity.rootLayout != null) {
			activity.rootLayout.removeView(view);
		}

		activity.screenshotSaver = new ScreenshotSaver2(path);
		activity.screenshotSaver.setListener(new ViewerCallback(this));

		// In 3D mode the model view's surface is captured; otherwise the AR view's surface is.
		SurfaceView surfaceView = activity.modeSwitch.getMode().equals("3D")
			? activity.model3DView.getSurfaceView()
			: activity.arView.getSurfaceView();
		activity.screenshotSaver.saveScreenshot(surfaceView);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}
}

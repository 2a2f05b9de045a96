package jp.obnotia.vamp.ar;

import android.os.Handler;

import java.io.File;

/**
 * Receives the saved file from ScreenshotSaver2 and posts a ScreenshotSaver to a Handler on the
 * calling thread's Looper.
 */
final class ViewerCallback implements ScreenshotSaver2.ScreenshotListener {

	final ScreenshotAnimationListener animationListener;

	ViewerCallback(ScreenshotAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	@Override
	public final void onSaved(File file) {
		new Handler().post(new ScreenshotSaver(this, file));
	}
}

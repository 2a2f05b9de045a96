/*
 * Takes a thumbnail off the activity's root layout when its animation ends. Start, cancel and
 * repeat do nothing, so a cancelled animation leaves the thumbnail where it is.
 */
package jp.obnotia.vamp.ar;

import android.animation.Animator;
import android.widget.ImageView;

/**
 * Removes the screenshot thumbnail once it has shrunk into the photo button.
 */
final class ThumbnailAnimatorListener implements Animator.AnimatorListener {

	final ARActivity activity;
	final ImageView thumbnail;

	ThumbnailAnimatorListener(ARActivity activity, ImageView thumbnail, ARActivity.ScreenshotSaveListener callback) {
		this.activity = activity;
		this.thumbnail = thumbnail;
	}

	@Override
	public final void onAnimationStart(Animator animation) {

	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		// When the activity has no root layout, nothing is removed.
		if (activity.rootLayout != null) {
			activity.rootLayout.removeView(thumbnail);
		}
	}

	@Override
	public final void onAnimationCancel(Animator animation) {

	}

	@Override
	public final void onAnimationRepeat(Animator animation) {

	}
}

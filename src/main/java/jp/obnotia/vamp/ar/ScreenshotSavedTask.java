package jp.obnotia.vamp.ar;

import java.io.File;

/**
 * Posted to the main looper once a screenshot is written: hands the file to the listener.
 */
final class ScreenshotSavedTask implements Runnable {

	final ViewerCallback callback;
	final File file;

	ScreenshotSavedTask(ViewerCallback callback, File file) {
		this.callback = callback;
		this.file = file;
	}

	@Override
	public final void run() {
		// callback and file are fixed at construction; a null callback throws here.
		callback.onSaved(file);
	}
}

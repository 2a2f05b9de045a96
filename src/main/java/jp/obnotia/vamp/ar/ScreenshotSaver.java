/*
 * Runs after a screenshot has been saved. It shows the animated thumbnail if the file exists;
 * otherwise it logs and shows a failure toast using the application context.
 */
package jp.obnotia.vamp.ar;

import android.content.Context;
import android.widget.Toast;

import logging.Log;

import java.io.File;

final class ScreenshotSaver implements Runnable {

	final ViewerCallback owner;
	final File file;

	ScreenshotSaver(ViewerCallback owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public final void run() {

		// 生成された画像を画面上にサムネイル表示する
		if (file.exists()) {
			ARActivity.showScreenshotThumbnail(owner.animationListener.activity, file, new ARActivity.ScreenshotSaveListener() {

			});
		} else {
			Log.error("File not exists.");
			final Context applicationContext = owner.animationListener.activity.getApplicationContext();
			Toast.makeText(applicationContext, "Failed to save screenshot", Toast.LENGTH_LONG).show();
		}
	}
}

/*
 * Stand-in for ARCore's Session (a device stand-in), with only the members this project calls by
 * reflection. It needs the CAMERA permission to be built and can't be resumed once closed.
 */
package com.google.ar.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class Session {

	private boolean closed;

	/**
	 * @throws SecurityException without the CAMERA permission
	 */
	public Session(Context context) {
		if (context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
				!= PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Camera permission is not granted.");
		}
	}

	public void configure(Config config) {
		checkOpen();
	}

	public void resume() {
		// No camera starts here, unlike ARCore's resume.
		checkOpen();
	}

	public void pause() {
	}

	public void close() {
		closed = true;
	}

	private void checkOpen() {
		if (closed) {
			throw new IllegalStateException("Session is closed.");
		}
	}
}

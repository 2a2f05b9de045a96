/*
 * Stand-in for ARCore's ArCoreApk (a device stand-in), with only the members this project calls
 * by reflection. The device supports ARCore when its package manager reports a camera; ARCore
 * counts as installed when the package manager knows the package "com.google.ar.core".
 */
package com.google.ar.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class ArCoreApk {

	private static final String PACKAGE_NAME = "com.google.ar.core";
	private static final ArCoreApk INSTANCE = new ArCoreApk();

	public enum Availability {
		SUPPORTED_INSTALLED(true),
		SUPPORTED_NOT_INSTALLED(true),
		UNSUPPORTED_DEVICE_NOT_CAPABLE(false);

		private final boolean supported;

		Availability(boolean supported) {
			this.supported = supported;
		}

		/** The stand-in answers at once, so no answer is one still being worked out. */
		public boolean isTransient() {
			return false;
		}

		public boolean isSupported() {
			return supported;
		}
	}

	public enum InstallBehavior { OPTIONAL }

	public enum UserMessageType { FEATURE }

	public enum InstallStatus { INSTALLED, INSTALL_REQUESTED }

	private ArCoreApk() {
	}

	public static ArCoreApk getInstance() {
		return INSTANCE;
	}

	public Availability checkAvailability(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Only a camera is checked here; ARCore itself also requires a supported device model.
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
		}
		try {
			packageManager.getPackageInfo(PACKAGE_NAME, 0);
			return Availability.SUPPORTED_INSTALLED;
		} catch (PackageManager.NameNotFoundException e) {
			return Availability.SUPPORTED_NOT_INSTALLED;
		}
	}

	/**
	 * INSTALLED when ARCore is there; otherwise, if the user asked for it, opens ARCore's store page
	 * and answers INSTALL_REQUESTED.
	 *
	 * @throws UnsupportedOperationException on a device without a camera
	 * @throws IllegalStateException when ARCore is missing and the user did not ask to install it
	 */
	public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
		switch (checkAvailability(activity)) {
			case SUPPORTED_INSTALLED:
				return InstallStatus.INSTALLED;
			case SUPPORTED_NOT_INSTALLED:
				if (!userRequestedInstall) {
					throw new IllegalStateException("ARCore is not installed.");
				}
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
				return InstallStatus.INSTALL_REQUESTED;
			default:
				// Real ARCore throws UnavailableDeviceNotCompatibleException here instead.
				throw new UnsupportedOperationException("This device does not support ARCore.");
		}
	}

	/** As {@link #requestInstall(Activity, boolean)}; the stand-in shows no message of its own. */
	public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall,
			InstallBehavior installBehavior, UserMessageType messageType) {
		return requestInstall(activity, userRequestedInstall);
	}
}

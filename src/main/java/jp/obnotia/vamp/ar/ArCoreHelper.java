/*
 * Calls ARCore through reflection, so callers work with plain booleans and InstallStatus values.
 * isArCoreSupported requires the ARCore and Sceneform classes, Android 8.0 or later, and OpenGL ES
 * 3.0 or later. requestArCoreInstall asks ArCoreApk for an install and maps the result by name;
 * exceptions are rethrown. checkArCoreAvailability rechecks every 200 ms while the answer is
 * transient, then reports isSupported once; any reflection failure reports false.
 */
package jp.obnotia.vamp.ar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import logging.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * ArCoreの起動をサポートするヘルパークラス(リフレクション処理)
 *
 */
public final class ArCoreHelper {

	/**
	 * UNKNOWN is returned when the install result name is neither INSTALL_REQUESTED nor INSTALLED.
	 */
	public enum InstallStatus {
		INSTALL_REQUESTED, INSTALLED, UNKNOWN
	}

	public static boolean isArCoreSupported(Activity activity) {

		boolean supported = false;
		try {
			Class.forName("com.google.ar.core.Session");
			Class.forName("com.google.ar.sceneform.Node");
			supported = true;
		} catch (ClassNotFoundException e) {
			Log.info("ARCore not found.");
			return false;
		}

		if (supported) {
			// required: android v8.0(API level 26) 以上
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				Log.info("Sceneform requires Android Oreo or later.");
				return false;
			}
		}

		if (supported) {
			// required: OpenGL ES3.0 以上
			ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			// The version string is parsed as a number: "3.2" passes, while "2.0" fails.
			double version = Double.parseDouble(manager.getDeviceConfigurationInfo().getGlEsVersion());
			if (version < 3.0) {
				Log.info("Sceneform requires OpenGL ES 3.0 or later.");
				return false;
			}
		}

		return true;
	}

	public static InstallStatus requestArCoreInstall(Activity activity, boolean userRequestedInstall) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		try {
			Class<?> arCoreApkClazz = Class.forName("com.google.ar.core.ArCoreApk");
			Class<?> installBehaviorClazz = Class.forName("com.google.ar.core.ArCoreApk$InstallBehavior");
			Class<?> userMessageTypeClazz = Class.forName("com.google.ar.core.ArCoreApk$UserMessageType");

			// getInstance is static, so the receiver passed to invoke is ignored.
			Object arcoreApkObj = arCoreApkClazz.getMethod("getInstance").invoke(arCoreApkClazz);

			Object installBehavior = null;
			// Enum constants are matched by name, ignoring case.
			for (final Object enumValue : installBehaviorClazz.getEnumConstants()) {
				if (enumValue.toString().toUpperCase(Locale.ROOT).equals("OPTIONAL")) {
					installBehavior = enumValue;
					break;
				}
			}
			Object messageType = null;
			for (final Object enumValue : userMessageTypeClazz.getEnumConstants()) {
				if (enumValue.toString().toUpperCase(Locale.ROOT).equals("FEATURE")) {
					messageType = enumValue;
					break;
				}
			}

			Object returnValue;
			// If either constant is missing, the two-argument requestInstall overload is used
			// instead.
			if (installBehavior != null && messageType != null) {
				returnValue = arCoreApkClazz
					.getMethod("requestInstall", Activity.class, Boolean.TYPE, installBehaviorClazz, userMessageTypeClazz)
					.invoke(arcoreApkObj, activity, userRequestedInstall, installBehavior, messageType);
			} else {
				returnValue = arCoreApkClazz
					.getMethod("requestInstall", Activity.class, Boolean.TYPE)
					.invoke(arcoreApkObj, activity, userRequestedInstall);
				Log.debug();
			}

			// The result is matched by its name, so for example an INSTALLED enum value maps to
			// InstallStatus.INSTALLED.
			if (returnValue.toString().toUpperCase(Locale.ROOT).equals("INSTALL_REQUESTED")) {
				return InstallStatus.INSTALL_REQUESTED;
			}
			if (returnValue.toString().toUpperCase(Locale.ROOT).equals("INSTALLED")) {
				return InstallStatus.INSTALLED;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.debug();
			// Rethrown after printing, so startArSession catches it and sets sessionInitFailed.
			// Java's precise-rethrow rule lets this compile against the narrower throws clause.
			throw e;
		}

		return InstallStatus.UNKNOWN;
	}

	// ArCore Availability callback

	public interface AvailabilityCallback {
		void onAvailabilityResult(boolean result);
	}

	/**
	 * The callback may be null; then the check still runs but reports nothing.
	 */
	public static void checkArCoreAvailability(final AvailabilityCallback callback, final Context context) {
		try {
			// classes
			Class<?> coreClass = Class.forName("com.google.ar.core.ArCoreApk");
			Class<?> availabilityClass = Class.forName("com.google.ar.core.ArCoreApk$Availability");
			// methods
			Method getInstanceMethod = coreClass.getMethod("getInstance");
			Object coreInstance = getInstanceMethod.invoke(null);
			Method checkAvailabilityMethod = coreClass.getMethod("checkAvailability", android.content.Context.class);
			Object resultValue = checkAvailabilityMethod.invoke(coreInstance, context);
			// Check transient state
			Method isTransientMethod = availabilityClass.getMethod("isTransient");
			// isTransient and isSupported are read from the returned Availability value by
			// reflection.
			boolean isTransient = (boolean)isTransientMethod.invoke(resultValue);
			// A transient result schedules a recheck in 200 ms, and the callback waits for its
			// answer. new Handler() needs a Looper thread.
			if (isTransient) {
				// After a delay, check again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						checkArCoreAvailability(callback, context);
					}
				}, 200);
				return;
			}
			Method isSupportedMethod = availabilityClass.getMethod("isSupported");
			boolean isSupported = (boolean)isSupportedMethod.invoke(resultValue);

			if (callback != null) {
				// Non-transient results reach the callback exactly once per call chain.
				callback.onAvailabilityResult(isSupported);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onAvailabilityResult(false);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onAvailabilityResult(false);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onAvailabilityResult(false);
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onAvailabilityResult(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onAvailabilityResult(false);
			}
		}
	}
}

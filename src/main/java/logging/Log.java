/*
 * Static facade over android.util.Log. Each method maps to one Android level (d, e, i, v or w)
 * with the fixed tag, and the short names e, w and warning only forward to error and warn.
 * String.valueOf turns a null message into the text "null" rather than failing.
 */
package logging;

/**
 * The SDK's log: every message goes to {@link android.util.Log} under one tag.
 */
public final class Log {

    static final String TAG = "VAMP";

    private Log() {
    }

    /**
     * With no message, the log line is the caller's class and method name, found by caller().
     */
    public static void debug() {
        android.util.Log.d(TAG, caller());
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable tr) {
        android.util.Log.e(TAG, String.valueOf(message), tr);
    }

    public static void e(String message) {
        error(message);
    }

    public static void info(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void verbose(String message) {
        android.util.Log.v(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, String.valueOf(message));
    }

    public static void warn(String message, Throwable tr) {
        android.util.Log.w(TAG, String.valueOf(message), tr);
    }

    public static void warning(String message) {
        warn(message);
    }

    public static void w(String message) {
        warn(message);
    }

    public static void trace() {
        android.util.Log.v(TAG, caller());
    }

    public static void separator() {
        android.util.Log.d(TAG, "----------------------------------------");
    }

    /** The class and method that called debug() or trace(). */
    private static String caller() {
        // The stack runs caller(), then debug() or trace(), then their caller at index 2; a
        // shorter stack falls back to its last entry.
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        final StackTraceElement element = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return element.getClassName() + "." + element.getMethodName();
    }
}

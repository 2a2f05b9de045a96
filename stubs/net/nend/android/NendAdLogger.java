/* Stand-in for the nend ad service SDK (net.nend.android): only the members the mediation adapter calls. */
package net.nend.android;

import android.util.Log;

/**
 * The SDK's log switch: DEBUG writes the SDK's messages to the log, OFF (the default) writes none.
 */
public final class NendAdLogger {

    public enum LogLevel {
        DEBUG, OFF
    }

    private static volatile LogLevel logLevel = LogLevel.OFF;

    private NendAdLogger() {
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    static void d(String message) {
        if (logLevel == LogLevel.DEBUG) {
            Log.d("nend", message);
        }
    }
}
